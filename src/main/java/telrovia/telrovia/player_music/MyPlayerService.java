/*
 * Runs the application's MusicPlayer inside a foreground service. Its notification mirrors the
 * current track and offers transport buttons whose PendingIntents return to onStartCommand as
 * actions. Player events pass through listenerRelay, which updates the notification and forwards
 * them to whichever callback was set most recently. A 10-second handler loop and each handled
 * command repost the notification and broadcast widget and list-row updates, and a ringing or
 * active call pauses playback. The static instance is set at the end of onCreate and cleared at
 * the start of onDestroy.
 */
package telrovia.telrovia.player_music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.concurrent.TimeUnit;

import telrovia.telrovia.R;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.base.MainActivity;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.util.ImageLoader;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.layout.TracksListActivity;
import telrovia.telrovia.views.PlayerWidget;
import telrovia.telrovia.views.PlayerWidgetNew;

public class MyPlayerService extends Service{

    private TelephonyManager telephonyManager;

    private PhoneStateListener phoneStateListener;
    private ImageLoader imageLoader;
    private MusicPlayer player;

    private MyApp app;

    private Handler handler;

    /**
     * Starts as the app's current track listener and is replaced by setCallback; it may be null,
     * so each relay method checks it.
     */
    private MusicTrack callback;

    /**
     * Static so other components can reach the service without binding, since onBind returns null.
     */
    public static MyPlayerService instance;

    private NotificationManager notificationManager = null;

    /**
     * Ignores the context and returns the static instance, which is null while the service is not
     * set up.
     */
    public static MyPlayerService getInstance(Context ctx) {
        return instance;
    }

    /**
     * Uses broadcastRow false because a periodic tick does not mean the playing row changed;
     * sendWidgetUpdate still sends its own row broadcast.
     */
    private Runnable widgetUpdater = new Runnable() {
        public void run() {
            refreshNotification(false);
            Log.i("updateWidget()", "updateWidget()");
            // repeat
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
        }
    };

    /**
     * Sets the queue's own repeat flag; the repeat action changes the play mode separately, so the
     * two are updated together there.
     */
    private void setRepeat(boolean on) {
        getPlayer().getPlayQueue().setRepeat(on);
    }

    /**
     * Shuffles only when turning on, then skips to index 0 so playback starts from the first track
     * of the new order, if the callback allows it.
     */
    private void reshufflePlaylist(boolean on) {
        PlaybackState playlist = getPlayer().getPlayQueue();
        if (on && playlist != null) {
            playlist.shuffle();
            getPlayer().skipTo(0);
        }
    }

    /**
     * MyApp calls this whenever an activity registers its listener, so the relay always forwards
     * to the activity resumed last rather than to the one present in onCreate.
     */
    public void setCallback(MusicTrack callback) {
        this.callback = callback;
    }

    public static boolean isRunning() {

        return instance != null;
    }

    /**
     * The builder is non-null only when there is no player or no queue, and then a blank
     * notification is returned without being posted. With a queue but no current track, a blank
     * one is also returned unposted. Only the track case notifies, updates widgets and optionally
     * broadcasts the row.
     */
    private Notification refreshNotification(boolean broadcastRow) {
        MusicPlayer player = getPlayer();
        NotificationCompat.Builder builder = player == null ? new NotificationCompat.Builder(this) :
                (player.getPlayQueue() == null ? new NotificationCompat.Builder(this) : null);

        if (builder != null)
            return builder.build();

        final MediaItem track = player.getPlayQueue().getCurrentTrack();
        if (track != null) {
            Notification notification = buildNotification(track);
            if (notificationManager != null && notification != null)
                notificationManager.notify(9123, notification);
            sendWidgetUpdate();
            // sendWidgetUpdate has already sent ACTION_UPDATE_PLAYING_ROW, so with broadcastRow
            // true the receivers get it twice.
            if (broadcastRow) sendBroadcast(new Intent("ACTION_UPDATE_PLAYING_ROW"));
            return notification;
        }

        return new NotificationCompat.Builder(this).build();
    }


    /**
     * Sends APPWIDGET_UPDATE to both widget providers with an ID array holding only 0, followed by
     * the playing-row broadcast.
     */
    private void sendWidgetUpdate() {
        Intent intent = new Intent(MyPlayerService.this,
                PlayerWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        Intent newWidgetIntent = new Intent(MyPlayerService.this,
                PlayerWidgetNew.class);

        newWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = new int[]{0};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        newWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        MyPlayerService.this.sendBroadcast(intent);
        MyPlayerService.this.sendBroadcast(newWidgetIntent);
        MyPlayerService.this.sendBroadcast(new Intent("ACTION_UPDATE_PLAYING_ROW"));
    }

    /**
     * Default icons are set before the null check, so even a null track yields a filled-in layout.
     * Text, cover, click handlers and state icons are added only for a real track.
     */
    public Notification buildNotification(MediaItem track) {
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.notify_player);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);


        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContent(contentView);

        contentView.setImageViewResource(R.id.play, ThemeManager.playIcon);
        contentView.setImageViewResource(R.id.next, ThemeManager.nextIcon);
        contentView.setImageViewResource(R.id.prev, ThemeManager.prevIcon);
        contentView.setImageViewResource(R.id.playlist, ThemeManager.playlistIcon);
        contentView.setImageViewResource(R.id.stop, ThemeManager.stopIcon);
        contentView.setImageViewResource(R.id.shuffle, ThemeManager.shuffleIcon);
        contentView.setImageViewResource(R.id.repeat, ThemeManager.repeatIcon);


        if (track != null) {

            contentView.setTextViewText(R.id.title, track.getArtist() + " - "
                    + track.getTitle());

            contentView.setTextViewText(R.id.time,
                    FileUtils.formatTimeString(track.getDuration()));


            contentView.setImageViewBitmap(R.id.image,
                    imageLoader.loadCover(track.getArtist(), track.getAlbumId()));

            // Every PendingIntent here uses request code 0. They stay distinct because their
            // intents differ in action or target component, which Intent.filterEquals compares.
            Intent controlIntent = new Intent(this, MyPlayerService.class);
            controlIntent.setAction("telrovia.telrovia.player.shuffle");
            PendingIntent shufflePendingIntent = PendingIntent.getService(this, 0, controlIntent, PendingIntent.FLAG_IMMUTABLE);
            contentView.setOnClickPendingIntent(R.id.shuffle, shufflePendingIntent);

            controlIntent = new Intent(this, MyPlayerService.class);
            controlIntent.setAction("telrovia.telrovia.player.repeat");
            PendingIntent repeatPendingIntent = PendingIntent.getService(this, 0, controlIntent, PendingIntent.FLAG_IMMUTABLE);
            contentView.setOnClickPendingIntent(R.id.repeat, repeatPendingIntent);

            controlIntent = new Intent(this, MyPlayerService.class);
            controlIntent.setAction("telrovia.telrovia.player.stop");
            PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, controlIntent, PendingIntent.FLAG_IMMUTABLE);
            contentView.setOnClickPendingIntent(R.id.stop, stopPendingIntent);

            Intent prevIntent = new Intent(this, MyPlayerService.class);
            prevIntent.setAction("telrovia.telrovia.player.prev");
            PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_IMMUTABLE);
            contentView.setOnClickPendingIntent(R.id.prev, prevPendingIntent);

            Intent nextIntent = new Intent(this, MyPlayerService.class);
            nextIntent.setAction("telrovia.telrovia.player.next");
            PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE);
            contentView.setOnClickPendingIntent(R.id.next, nextPendingIntent);


            // The play button reuses the next intent object with a new action, so it sends
            // toggle_play to this service.
            nextIntent.setAction("telrovia.telrovia.player.toggle_play");
            PendingIntent playPendingIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE);
            contentView.setOnClickPendingIntent(R.id.play, playPendingIntent);

            // The playlist button opens TracksListActivity, and tapping the cover starts
            // MainActivity as a launcher entry.
            Intent resultIntent = new Intent(this, TracksListActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);

            contentView.setOnClickPendingIntent(R.id.playlist, resultPendingIntent);

            Intent resultIntentPlayer = new Intent(this, MainActivity.class);
            resultIntentPlayer.setAction(Intent.ACTION_MAIN);
            resultIntentPlayer.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent resultPendingIntentPlayer = PendingIntent.getActivity(this, 0, resultIntentPlayer, PendingIntent.FLAG_IMMUTABLE);

            contentView.setOnClickPendingIntent(R.id.image, resultPendingIntentPlayer);


            // isPlaying is false during preparation, so the play icon shows until playback
            // actually begins.
            contentView.setImageViewResource(R.id.play, getPlayer().isPlaying() ? ThemeManager.pauseIcon : ThemeManager.playIcon);
            // Overrides the default icons set above: each of shuffle and repeat lights up when the
            // mode includes it, e.g. SHUFFLE_AND_REPEAT lights both.
            switch (getPlayer().getPlayMode()) {
                case NORMAL:
                    contentView.setImageViewResource(R.id.shuffle, ThemeManager.shuffleIcon);
                    contentView.setImageViewResource(R.id.repeat,  ThemeManager.repeatIcon);
                    break;
                case REPEAT:
                    contentView.setImageViewResource(R.id.shuffle, ThemeManager.shuffleIcon);
                    contentView.setImageViewResource(R.id.repeat,  ThemeManager.repeatActiveIcon);
                    break;
                case SHUFFLE:
                    contentView.setImageViewResource(R.id.shuffle, ThemeManager.shuffleActiveIcon);
                    contentView.setImageViewResource(R.id.repeat,  ThemeManager.repeatIcon);
                    break;
                case SHUFFLE_AND_REPEAT:
                    contentView.setImageViewResource(R.id.shuffle, ThemeManager.shuffleActiveIcon);
                    contentView.setImageViewResource(R.id.repeat,  ThemeManager.repeatActiveIcon);
                    break;
            }


        }
        return builder.build();
    }

    public MusicPlayer getPlayer() {
        return player;
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    /**
     * The player belongs to the application and outlives this service. Attaching listenerRelay
     * routes its events through the service while it exists; listenerRelay is a field initializer,
     * so it is already built when onCreate runs.
     */
    @Override
    public void onCreate() {
        Log.i("PlayerService", "Player Service onCreate");
        handler = new Handler();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        app = MyApp.getInstance();
        player = app.getMusicPlayer();

        callback = app.getCurrentTrack();



        player.setListener(listenerRelay);
        imageLoader = app.getImageLoader();

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Any non-idle state, ringing or off-hook, pauses playback; returning to idle does not
        // resume it.
        phoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                Log.i("PlayerService", "PlayerService::onCallStateChanged");
                // Pause playback while a call is ringing or active
                if (state != TelephonyManager.CALL_STATE_IDLE && player != null) {
                    player.pause();
                }
            }
        };
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);


        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        handler.postDelayed(widgetUpdater,
                TimeUnit.SECONDS.toMillis(10));
        // Published only after the player, listener and telephony hooks are in place, so isRunning
        // turns true for a ready service.
        instance = this;
    }

    /**
     * The single listener given to the player. Each method forwards to callback when one is
     * present, and onTrackStarted and onStopped also keep the notification in step.
     */
    private MusicTrack listenerRelay = new MusicTrack() {
        @Override
        public void onPaused() {
            if (callback != null)
                callback.onPaused();

        }

        @Override
        public void onProgress(int progress) {
            if (callback != null) {
                callback.onProgress(progress);
            }

        }

        @Override
        public void onTrackStarted(MediaItem item) {
            // Stores the track's tag in the app before forwarding, then reposts the notification
            // with a row broadcast.
            app.setCurrentTag(item.getTag());
            if (callback != null) {
                callback.onTrackStarted(item);
            }
            refreshNotification(true);
        }

        @Override
        public void onError() {
            if (callback != null) {
                callback.onError();
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (callback != null) {
                callback.onBufferingUpdate(percent);
            }
        }

        @Override
        public boolean onStarted() {
            // With no callback playback is allowed; otherwise the callback can veto it, and
            // resumeCurrent then plays nothing.
            return callback == null || callback.onStarted();
        }

        @Override
        public void onStopped() {
            // Cancels the same id that refreshNotification posts and startForeground uses.
            notificationManager.cancel( 9123);
            if (callback != null) {
                callback.onStopped();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cleared first so isRunning turns false before teardown begins.
        instance = null;
        Log.i("PlayerService", "Player Service onDestroy");
        handler.removeCallbacks(widgetUpdater);
        // stop runs while listenerRelay is still attached, so onStopped cancels the notification
        // and reaches the callback; detaching first would skip both.
        player.stop();
        // The application's player outlives this service, so it must not keep calling the relay.
        player.setListener(null);
        player = null;
        // LISTEN_NONE unregisters the call-state listener added in onCreate.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        super.onStartCommand(intent, flags, startId);

        // Without an intent or an action the service returns early and does not call
        // startForeground.
        if (intent == null)
            return START_NOT_STICKY;
        String action = intent.getAction();
        if (action == null)
            return START_NOT_STICKY;

        Log.i("PlayerService", "Player Service onStart - " + action);

        // Pauses rather than releases the player, removes the notification and asks to stop;
        // stopSelfResult stops only if startId is the latest start request. It returns before
        // startForeground, so the notification is not posted again.
        if (action.equals("telrovia.telrovia.player.stop")) {
            player.pause();
            notificationManager.cancel(9123);
            sendWidgetUpdate();
            stopSelfResult(startId);
            return START_NOT_STICKY;
        } else if (action.equals("telrovia.telrovia.player.toggle_play")) {

            Log.i("PlayerService", "PLAYER ACTION_TOGGLE_PLAYBACK");

            // Because isPlaying is false during preparation, a toggle in that window calls
            // resumeCurrent instead of pause.
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.resumeCurrent();
            }
        } else if (action.equals("telrovia.telrovia.player.play")) {
            Log.i("PlayerService", "ACTION_PLAY");
            player.resumeCurrent();
        } else if (action.equals("telrovia.telrovia.player.pause")) {
            Log.i("PlayerService", "ACTION_PAUSE");
            player.pause();
        } else if (action.equals("telrovia.telrovia.player.next")) {
            Log.i("PlayerService", "ACTION_NEXT");
            player.playNext(false);
        } else if (action.equals("telrovia.telrovia.player.prev")) {
            Log.i("PlayerService", "ACTION_PREV");
            player.playPrevious(false);
        } else if (action.equals("telrovia.telrovia.player.skip_to")) {
            Log.i("PlayerService", "ACTION_SKIP_TO");
            // A missing EXTRA_INDEX means index 0.
            int index = intent.getIntExtra("EXTRA_INDEX", 0);
            getPlayer().skipTo(index);
        }else if (action.equals("telrovia.telrovia.player.shuffle")) {
            Log.i("PlayerService", "ACTION_SHUFFLE");
            // Toggles shuffle while keeping the repeat half of the mode; only turning shuffle on
            // reshuffles and restarts at index 0.
            switch (getPlayer().getPlayMode()) {
                case NORMAL:
                    getPlayer().setPlayMode(PlaybackState.PlayMode.SHUFFLE);
                    reshufflePlaylist(true);
                    break;
                case REPEAT:
                    getPlayer().setPlayMode(PlaybackState.PlayMode.SHUFFLE_AND_REPEAT);
                    reshufflePlaylist(true);
                    break;
                case SHUFFLE:
                    getPlayer().setPlayMode(PlaybackState.PlayMode.NORMAL);
                    break;
                case SHUFFLE_AND_REPEAT:
                    getPlayer().setPlayMode(PlaybackState.PlayMode.REPEAT);
                    break;
            }
            sendBroadcast(new Intent("ACTION_UPDATE_PLAYER_BAR"));
        } else if (action.equals("telrovia.telrovia.player.repeat")) {
            Log.i("PlayerService", "ACTION_REPEAT");
            // Toggles repeat while keeping the shuffle half of the mode, and sets the queue's
            // repeat flag to match.
            switch (getPlayer().getPlayMode()) {
                case NORMAL:
                    setRepeat(true);
                    getPlayer().setPlayMode(PlaybackState.PlayMode.REPEAT);
                    break;
                case REPEAT:
                    setRepeat(false);
                    getPlayer().setPlayMode(PlaybackState.PlayMode.NORMAL);
                    break;
                case SHUFFLE:
                    setRepeat(true);
                    getPlayer().setPlayMode(PlaybackState.PlayMode.SHUFFLE_AND_REPEAT);
                    break;
                case SHUFFLE_AND_REPEAT:
                    setRepeat(false);
                    getPlayer().setPlayMode(PlaybackState.PlayMode.SHUFFLE);
                    break;
            }
            sendBroadcast(new Intent("ACTION_UPDATE_PLAYER_BAR"));
        }
        // Every handled action and any unrecognised one ends here. The notification is refreshed
        // with a row broadcast and the service is promoted under the shared id; if
        // refreshNotification returns a blank notification, that blank one is shown.
        startForeground( 9123, refreshNotification(true));
        return START_NOT_STICKY;
    }

}
