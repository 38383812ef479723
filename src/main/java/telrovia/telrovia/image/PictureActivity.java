/*
 * Reads the item and its MediaType2 from the intent, then picks how to load the picture by type. A
 * music item's cover comes from the app ImageLoader by artist and album id, and a video's frame is
 * loaded into the view by ImageLoader. Any other item with a path is loaded from its file with
 * Picasso. Without an item, the activity finishes before any layout is set.
 */
package telrovia.telrovia.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import telrovia.telrovia.R;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.util.ImageLoader;

/**
 * Shows the picture of one item over the whole screen: a song's cover or a video's frame. A tap
 * or Back closes it.
 */
public class PictureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        MediaItem track = (MediaItem) getIntent().getParcelableExtra("EXTRA_TRACK");
        // A missing type is null and falls through to the file branch below.
        MediaType2 type = (MediaType2) getIntent().getSerializableExtra("EXTRA_TYPE");
        if (track == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_picture);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageLoader imageLoader = MyApp.getInstance().getImageLoader();
        if (type == MediaType2.MUSIC) {
            Bitmap cover = imageLoader.loadCover(track.getArtist(), track.getAlbumId());
            // Without a cover the view stays empty until the user closes it.
            if (cover != null) {
                image.setImageBitmap(cover);
            }
        } else if (type == MediaType2.VIDEO) {
            imageLoader.loadVideoThumbnail(track.getPath(), image);
        } else if (track.getPath() != null) {
            Picasso.with(this).load(new File(track.getPath())).fit().centerInside().into(image);
        }
    }
}
