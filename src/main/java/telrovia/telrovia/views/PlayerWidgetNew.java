/*
 * Draws a second player widget layout from the music service's current state, following the same
 * flow as the other widget provider. onUpdate reads the current track and player from the service
 * when one exists and calls updateViews. A static enabled flag gates each redraw. This layout
 * wires stop, previous, next, play/pause, playlist and artwork taps, and the result is sent to all
 * instances of this provider.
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

public class PlayerWidgetNew extends AppWidgetProvider {

	/**
	 * A fresh process starts with false, so nothing is drawn until onEnabled or onUpdate runs.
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
		// A null service leaves item and player null, and the widget then shows the prompt. A
		// present service is assumed to return a non-null player.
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
		enabled = true;
		updateViews(context, appWidgetManager, item, player);
	}

	/**
	 * Rebuilds the whole layout on each call. item chooses between the track display and the
	 * prompt, and player refines the icons. The method returns early while enabled is false.
	 */
	public static void updateViews(Context context, AppWidgetManager appWidgetManager, MediaItem item, MusicPlayer player) {
		if (!enabled) {
			return;
		}
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_player_new);
		// Defaults are set here for five buttons. Play is overwritten below when a player is
		// given.
		remoteViews.setImageViewResource(R.id.play, ThemeManager.playIcon);
		remoteViews.setImageViewResource(R.id.next, ThemeManager.nextIcon);
		remoteViews.setImageViewResource(R.id.prev, ThemeManager.prevIcon);
		remoteViews.setImageViewResource(R.id.playlist, ThemeManager.playlistIcon);
		remoteViews.setImageViewResource(R.id.stop, ThemeManager.stopIcon);
		// With no current track, the controls bar is hidden and the title shows the prompt string.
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
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, buttonIntent, PendingIntent.FLAG_IMMUTABLE);
		remoteViews.setOnClickPendingIntent(R.id.image, pendingIntent);
		// Every service pending intent uses request code 0. They stay separate only because their
		// action strings differ.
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
		remoteViews.setOnClickPendingIntent(R.id.playlist, PendingIntent.getActivity(context, 0, new Intent(context, TracksListActivity.class), PendingIntent.FLAG_IMMUTABLE));
		if (player != null) {
			// Play turns into the pause icon while the player is playing.
			remoteViews.setImageViewResource(R.id.play, player.isPlaying() ? ThemeManager.pauseIcon : ThemeManager.playIcon);
			// The shuffle and repeat images are set only here, when a player is present. For
			// example, REPEAT shows the normal shuffle icon beside the active repeat icon.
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
		// Targets this provider's ComponentName, so all placed instances receive the same views.
		appWidgetManager.updateAppWidget(new ComponentName(context, PlayerWidgetNew.class), remoteViews);
	}
}
