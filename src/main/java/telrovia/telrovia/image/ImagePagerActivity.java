/*
 * onCreate reads the photo list and flags from the intent and finishes at once when there is
 * nothing to show. Otherwise it sets up a ViewPager whose adapter builds one ImageView per page
 * and loads its file with Picasso. showPageInfo keeps the title and "n / total" labels in step
 * with the selected page, both on each page change and for the first page. The menu button opens
 * MenuFileActivity for the image on screen.
 */
package telrovia.telrovia.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import telrovia.telrovia.R;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType2;
import telrovia.telrovia.submenu.MenuFileActivity;

/**
 * Pages through EXTRA_PHOTOS from EXTRA_POSITION, showing each image with its title and position.
 * EXTRA_IS_FILES tells whether the images come from the files lists, whose menu treats every
 * file alike, or from an image list.
 */
public class ImagePagerActivity extends Activity {
    private ArrayList<MediaItem> photos;
    private boolean isFiles;
    private ViewPager pager;
    private TextView titleView, positionView;

    /** The item's title, or the image's file name when it has none. */
    public static String pageTitle(MediaItem item) {
        String title = item.getTitle();
        // For example, an item with no title and the path /sdcard/DCIM/a.jpg gives a.jpg; with no
        // path either, the empty or null title comes back unchanged.
        if (TextUtils.isEmpty(title) && item.getImagePath() != null) {
            title = new File(item.getImagePath()).getName();
        }
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        photos = getIntent().getParcelableArrayListExtra("EXTRA_PHOTOS");
        isFiles = getIntent().getBooleanExtra("EXTRA_IS_FILES", false);
        if (photos == null || photos.isEmpty()) {
            finish();
            return;
        }
        // The start index is clamped into range; for example, 7 with five photos gives 4, and -1
        // gives 0.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("EXTRA_POSITION", 0), photos.size() - 1));

        setContentView(R.layout.activity_image_pager);
        titleView = (TextView) findViewById(R.id.title);
        positionView = (TextView) findViewById(R.id.number);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageInfo(position);
            }
        });
        pager.setCurrentItem(position, false);
        // The labels are set directly because no page change is reported when the start is already
        // the first page.
        showPageInfo(position);

        findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page indexes and photo indexes match one to one, because the adapter builds page
                // n from photos.get(n).
                MediaItem item = photos.get(pager.getCurrentItem());
                // Only the image's id is sent; the type chooses between the menu for all files and
                // the photo menu.
                startActivity(new Intent(ImagePagerActivity.this, MenuFileActivity.class)
                        .putExtra("EXTRA_TRACK", item.getId())
                        .putExtra("EXTRA_TYPE", isFiles ? MediaType2.ALL_TYPES : MediaType2.PHOTO));
            }
        });
    }

    private void showPageInfo(int position) {
        titleView.setText(pageTitle(photos.get(position)));
        positionView.setText((position + 1) + " / " + photos.size());
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView that instantiateItem returned, so this is an
            // identity check.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String path = photos.get(position).getImagePath();
            if (path != null) {
                // fit sizes the picture to the view, so the file is decoded at view size; a null
                // path leaves the page blank.
                Picasso.with(ImagePagerActivity.this).load(new File(path)).fit().centerInside().into(image);
            }
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages the pager releases are removed from the container so their views are not kept.
            container.removeView((View) object);
        }
    }
}
