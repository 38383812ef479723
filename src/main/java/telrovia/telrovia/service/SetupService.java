package telrovia.telrovia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.loader.AlbumLoader;

/**
 * Refreshes MyApp's cache of video id to folder name after the media changed, then stops.
 */
public class SetupService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The album load runs off the main thread, on which onStartCommand is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> names = AlbumLoader.load(SetupService.this);
                // Before MyApp's own first load has finished, getCache hands out a throwaway
                // map; that first load then brings the names itself.
                HashMap<String, String> cache = MyApp.getInstance().getCache();
                // Cleared and refilled under the map's lock, so readers that lock it too never see
                // it half filled.
                synchronized (cache) {
                    cache.clear();
                    cache.putAll(names);
                }
                // Stops only if no newer start request has come in meanwhile.
                stopSelf(startId);
            }
        }).start();
        // Not restarted if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
