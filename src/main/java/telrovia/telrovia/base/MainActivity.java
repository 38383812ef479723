/*
 * Main screen that opens one content fragment chosen by the stored "MDATA" preference: video
 * categories, music or folders. It starts SetupService, and it registers a storage receiver that
 * stops playback when storage is shared over USB. It also loads a banner ad and an interstitial
 * whose closing finishes the activity. Back presses go to the current fragment first.
 */
package telrovia.telrovia.base;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import telrovia.telrovia.R;
import telrovia.telrovia.folders.MainFoldersFragment;
import telrovia.telrovia.music.MusicFragment;
import telrovia.telrovia.player_music.MyPlayerService;
import telrovia.telrovia.service.SetupService;
import telrovia.telrovia.videolist.VideoCategoryFragment;

public class MainActivity extends PlayerBarActivity {

    /**
     * Of the actions the filter registers, only MEDIA_SHARED does anything: it sends the stop
     * action to MyPlayerService.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) { // now mount
            } else if (action.equals(Intent.ACTION_MEDIA_SHARED)) { // using usb
                // mode
                startService(new Intent(context, MyPlayerService.class)
                        .setAction("telrovia.telrovia.player.stop"));
                Log.i("mSDCardReceiver", "SD Card unmounted");
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                // start scan
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            }
        }
    };
    private AdView adView;
    private InterstitialAd interstitialAd;
    private Handler handler = new Handler();
    SharedPreferences preferences;

    /**
     * If a MainFoldersFragment consumes Back, nothing happens. Any other BaseFragment that
     * consumes it returns early as well. A non-BaseFragment or an unconsumed press clears the
     * handler's queue. Every press that is not consumed finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Fragment fr = getFragmentManager().findFragmentById(R.id.main);
        if (fr instanceof MainFoldersFragment) {
            if (((BaseFragment) fr).handlesBackPress()) {
                return;
            }
        } else if (!(fr instanceof BaseFragment)
                || !((BaseFragment) fr).handlesBackPress()) {
            handler.removeCallbacksAndMessages(null);
        } else {
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are loaded first because the fragment choice below reads them.
        preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The static playerBarVisible flag picks the layout, which is set before super.onCreate.
        setContentView(AppConfig.playerBarVisible ? R.layout.activity_main_player_bar_visible
                : R.layout.activity_main);
        super.onCreate(savedInstanceState);


        startService(new Intent(this, SetupService.class));

        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_MOUNTED);
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction(Intent.ACTION_MEDIA_SHARED);
        f.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Storage broadcasts carry a file: data URI, and a filter with no data scheme would not
        // match them.
        f.addDataScheme("file");
        // The highest priority a receiver can request.
        f.setPriority(Integer.MAX_VALUE);
        registerReceiver(mediaReceiver, f);

        // A missing key reads as 1, giving the video screen. A stored value outside 1 to 3 places
        // no fragment.
        if (preferences.getInt("MDATA",1)==1) {
            replaceFragment(new VideoCategoryFragment());
        }

        if (preferences.getInt("MDATA",1)==2) {
            replaceFragment(new MusicFragment());
        }

        if (preferences.getInt("MDATA",1)==3) {
            replaceFragment(new MainFoldersFragment());
        }

        adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // Create ad request.
        AdRequest interstitialRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(interstitialRequest);

        // Set the AdListener.
        interstitialAd.setAdListener(new AdListener() {
            // Closing the interstitial ends the activity.
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate before the base class tears down.
        unregisterReceiver(mediaReceiver);
        super.onDestroy();
    }

}
