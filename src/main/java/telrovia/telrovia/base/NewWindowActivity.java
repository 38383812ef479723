/*
 * Secondary screen that hosts a NewWindowFragment built from the launching intent's "EXTRA_PAGE"
 * media type and "EXTRA_TRACK" item, and lets that fragment handle Back before the default
 * behaviour.
 */
package telrovia.telrovia.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import telrovia.telrovia.R;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType;

public class NewWindowActivity extends PlayerBarActivity {

    /**
     * Back closes the screen only when the current fragment does not handle it.
     */
    @Override
    public void onBackPressed() {
        Fragment fr = getFragmentManager().findFragmentById(R.id.main);

        if (fr instanceof BaseFragment){
            if (((BaseFragment) fr).handlesBackPress()){
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppConfig.playerBarVisible ? R.layout.activity_main_player_bar_visible : R.layout.activity_main);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra gives null, which is passed on to newInstance as is.
        MediaItem track = (MediaItem) intent.getParcelableExtra("EXTRA_TRACK");
        MediaType type = (MediaType)intent.getSerializableExtra("EXTRA_PAGE");
        replaceFragment(NewWindowFragment.newInstance(type, track));
    }

}
