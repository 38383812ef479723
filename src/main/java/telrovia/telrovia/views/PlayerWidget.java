/*
 * Draws a home-screen player widget from the music service's current state. onUpdate reads the
 * current track and player from the service, if one exists, and passes them to updateViews.
 * updateViews builds the whole layout each time: themed button icons, title, subtitle and artwork,
 * or a prompt when nothing is queued, and pending intents that send control actions to the player
 * service. A static enabled flag gates every redraw, and the result is pushed to all instances of
 * this provider at once.
 */
package telrovia.telrovia.views;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import telrovia.telrovia.R;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.layout.TracksListActivity;
import telrovia.telrovia.player_music.MyPlayerService;
import telrovia.telrovia.player_music.MusicPlayer;
import telrovia.telrovia.player_music.PlaybackState;

public class PlayerWidget extends AppWidgetProvider {

	/**
	 * Gate for updateViews. It is static, so a fresh process starts with false until the system
	 * calls onEnabled or onUpdate.
	 */
	private static boolean enabled = false;

	@Override
	public void onDisabled(Context context) {
		enabled = false;
	}

	@Override
	public void onEnabled(Context context) {
		enabled = true;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The service may be null, and then the widget is drawn with no track and no player. When
		// it exists, its player is assumed to be non-null.
		MyPlayerService service = MyPlayerService.getInstance(context);
		MediaItem item = null;
		MusicPlayer player = null;
		if (service != null) {
			player = service.getPlayer();
			PlaybackState state = player.getPlayQueue();
			if (state != null) {
				item = state.getCurrentTrack();
			}
		}
		// Setting the flag here as well as in onEnabled means an update is enough to let
		// updateViews draw.
		enabled = true;
		updateViews(context, appWidgetManager, item, player);
	}

	/**
	 * Rebuilds the full RemoteViews from scratch on each call. item selects between the track
	 * display and the prompt, and player only adjusts the play, shuffle and repeat icons. Returns
	 * without drawing while enabled is false.
	 */
	public static void updateViews(Context context, AppWidgetManager appWidgetManager, MediaItem item, MusicPlayer player) {
		if (!enabled) {
			return;
		}
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_player);
		// Default icons come first so the buttons have images even when player is null; the player
		// block below may overwrite play, shuffle and repeat.
		remoteViews.setImageViewResource(R.id.play, ThemeManager.playIcon);
		remoteViews.setImageViewResource(R.id.next, ThemeManager.nextIcon);
		remoteViews.setImageViewResource(R.id.prev, ThemeManager.prevIcon);
		remoteViews.setImageViewResource(R.id.playlist, ThemeManager.playlistIcon);
		remoteViews.setImageViewResource(R.id.stop, ThemeManager.stopIcon);
		remoteViews.setImageViewResource(R.id.shuffle, ThemeManager.shuffleIcon);
		remoteViews.setImageViewResource(R.id.repeat, ThemeManager.repeatIcon);
		// With no track, the controls bar is hidden and the title shows the prompt string instead.
		if (item == null) {
			remoteViews.setViewVisibility(R.id.title, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.playerBarControlls, View.GONE);
			remoteViews.setTextViewText(R.id.title, context.getText(R.string.choose_songs));
		} else {
			remoteViews.setViewVisibility(R.id.playerBarControlls, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.title, View.VISIBLE);
			remoteViews.setTextViewText(R.id.title, item.getTitle());
			remoteViews.setTextViewText(R.id.desc, item.getSubtitle());
			// Artwork is looked up by the subtitle together with the album id.
			remoteViews.setImageViewBitmap(R.id.image, MyApp.getInstance().getImageLoader().getArtwork(item.getSubtitle(), item.getAlbumId()));
		}
		Intent buttonIntent = new Intent(context, MainActivity.class);
		buttonIntent.setAction(Intent.ACTION_MAIN);
		buttonIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Tapping the artwork opens the launcher activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, buttonIntent, PendingIntent.FLAG_IMMUTABLE);
		remoteViews.setOnClickPendingIntent(R.id.image, pendingIntent);
		Intent shuffleIntent = new Intent(context, MyPlayerService.class);
		// All the service intents use request code 0. They stay separate pending intents only
		// because each carries a different action string.
		shuffleIntent.setAction("telrovia.telrovia.player.shuffle");
		remoteViews.setOnClickPendingIntent(R.id.shuffle, PendingIntent.getService(context, 0, shuffleIntent, PendingIntent.FLAG_IMMUTABLE));
		Intent repeatIntent = new Intent(context, MyPlayerService.class);
		repeatIntent.setAction("telrovia.telrovia.player.repeat");
		remoteViews.setOnClickPendingIntent(R.id.repeat, PendingIntent.getService(context, 0, repeatIntent, PendingIntent.FLAG_IMMUTABLE));
		Intent stopIntent = new Intent(context, MyPlayerService.class);
		stopIntent.setAction("telrovia.telrovia.player.stop");
		remoteViews.setOnClickPendingIntent(R.id.stop, PendingIntent.getService(context, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE));
		Intent prevIntent = new Intent(context, MyPlayerService.class);
		prevIntent.setAction("telrovia.telrovia.player.prev");
		remoteViews.setOnClickPendingIntent(R.id.prev, PendingIntent.getService(context, 0, prevIntent, PendingIntent.FLAG_IMMUTABLE));
		Intent nextIntent = new Intent(context, MyPlayerService.class);
		nextIntent.setAction("telrovia.telrovia.player.next");
		remoteViews.setOnClickPendingIntent(R.id.next, PendingIntent.getService(context, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE));
		// The same intent is reused for the play/pause button with a different action
		nextIntent.setAction("telrovia.telrovia.player.toggle_play");
		remoteViews.setOnClickPendingIntent(R.id.play, PendingIntent.getService(context, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE));
		// The playlist button opens the track list activity rather than sending an action to the
		// service.
		remoteViews.setOnClickPendingIntent(R.id.playlist, PendingIntent.getActivity(context, 0, new Intent(context, TracksListActivity.class), PendingIntent.FLAG_IMMUTABLE));
		if (player != null) {
			// The play button shows the pause icon while playing and the play icon otherwise.
			remoteViews.setImageViewResource(R.id.play, player.isPlaying() ? ThemeManager.pauseIcon : ThemeManager.playIcon);
			// Each play mode sets both icons. For example, SHUFFLE shows the active shuffle icon
			// and the normal repeat icon, and SHUFFLE_AND_REPEAT shows both active.
			switch (player.getPlayMode()) {
				case NORMAL:
					remoteViews.setImageViewResource(R.id.shuffle, ThemeManager.shuffleIcon);
					remoteViews.setImageViewResource(R.id.repeat, ThemeManager.repeatIcon);
					break;
				case REPEAT:
					remoteViews.setImageViewResource(R.id.shuffle, ThemeManager.shuffleIcon);
					remoteViews.setImageViewResource(R.id.repeat, ThemeManager.repeatActiveIcon);
					break;
				case SHUFFLE:
					remoteViews.setImageViewResource(R.id.shuffle, ThemeManager.shuffleActiveIcon);
					remoteViews.setImageViewResource(R.id.repeat, ThemeManager.repeatIcon);
					break;
				case SHUFFLE_AND_REPEAT:
					remoteViews.setImageViewResource(R.id.shuffle, ThemeManager.shuffleActiveIcon);
					remoteViews.setImageViewResource(R.id.repeat, ThemeManager.repeatActiveIcon);
					break;
			}
		}
		// The update targets the provider's ComponentName rather than the appWidgetIds passed to
		// onUpdate, so every placed instance gets the same views.
		appWidgetManager.updateAppWidget(new ComponentName(context, PlayerWidget.class), remoteViews);
	}
}
