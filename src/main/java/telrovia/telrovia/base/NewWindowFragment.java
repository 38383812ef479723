/*
 * Hosts one child list, either songs or images, for the genre, artist or album of a track, and
 * lets the user bookmark that page. newInstance stores the page type and track as arguments;
 * onCreate reads them back, and onCreateView uses them to pick the child and title and then posts
 * a bookmark check. The bookmark flow is a chain of nested objects, each holding the one before
 * it: BookmarkCheckTask attaches a BookmarkClickListener, whose dialog runs
 * BookmarkConfirmListener. That listener starts a thread running AddBookmarkTask, which posts
 * HideButtonTask back to the handler, and each step reaches the fragment through this chain.
 */
package telrovia.telrovia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import telrovia.telrovia.R;
import telrovia.telrovia.db.MediaDbUtils;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.model.MediaType;
import telrovia.telrovia.image.ArtistImagesFragment;
import telrovia.telrovia.music.AlbumSongsFragment;
import telrovia.telrovia.music.ArtistSongsFragment;
import telrovia.telrovia.music.TagSongsFragment;

public class NewWindowFragment extends BaseFragment {
    MediaType page;
    ImageButton bookmarkButton;
    /**
     * Used as the page title and placed inside the bookmark dialog message; it is reset to empty
     * each time the view is created.
     */
    String subtitle = "";
    /**
     * The no-argument constructor binds to the looper of the thread that builds the fragment, and
     * the worker thread uses this handler to return its result.
     */
    Handler uiHandler = new Handler();
    MediaItem track;
    private TextView titleView;
    /**
     * Created once per instance so that onDestroy removes exactly the runnable that onCreateView
     * posted.
     */
    private Runnable bookmarkCheck = new BookmarkCheckTask(this);

    private void setTitleText(String str) {
        titleView.setText(str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // These keys must match the ones newInstance writes, because both values come only from
        // the arguments.
        track = (MediaItem) bundle.getParcelable("EXTRA_TRACK");
        page = (MediaType) bundle.getSerializable("EXTRA_PAGE");
    }

    /**
     * Passing values through the arguments Bundle rather than a constructor lets the framework
     * recreate the fragment with the same page and track.
     */
    public static NewWindowFragment newInstance(final MediaType page, final MediaItem track) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PAGE", page);
        args.putParcelable("EXTRA_TRACK", track);
        final NewWindowFragment fragment = new NewWindowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before super.onCreateView, which inflates layoutId.
        layoutId = R.layout.fragment_main_new_window;
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // menuButton is inherited; it starts with the like icon, which the switch below replaces
        // per page type, and a click finishes the whole activity.
        menuButton = (ImageButton) view.findViewById(R.id.menuButton);
        titleView = (TextView) view.findViewById(R.id.logo);
        menuButton.setImageResource(R.drawable.ic_like);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                activity.finish();
            }
        });
        BaseMediaFragment fragment = null;
        subtitle = "";
        // No page, or a page value outside these four cases, leaves fragment null, so no child is
        // shown and the title keeps its layout text.
        if (page != null) switch (page) {
            // For example, a track with genre "Jazz" gives the title "Jazz" and a TagSongsFragment
            // queried with "Jazz".
            case MEDIA_GENRE:
                menuButton.setImageResource(R.drawable.ic_genre);
                fragment = TagSongsFragment.withQuery(track.getGenre());
                subtitle = track.getGenre();
                break;
            case MEDIA_ARTIST:
                menuButton.setImageResource(R.drawable.ic_artist);
                subtitle = track.getArtist();
                fragment = ArtistSongsFragment.newInstance(track.getArtistId(),track.getArtist());
                break;
            case MEDIA_ALBUM:
                menuButton.setImageResource(R.drawable.ic_album);
                subtitle = track.getAlbum();
                fragment = AlbumSongsFragment.newInstance(track.getAlbumId(),track.getAlbum());
                break;
            // Uses the same album id and name as MEDIA_ALBUM but hands them to the image fragment
            // instead.
            case IMAGES_ALBUM:
                menuButton.setImageResource(R.drawable.ic_album);
                subtitle = track.getAlbum();
                fragment = ArtistImagesFragment.newInstance(track.getAlbumId(),track.getAlbum());
                break;
        }

        // The title is only changed when a child fragment was chosen.
        if (fragment != null) {
            setTitleText(subtitle);
            showFragment(fragment);
        }
        bookmarkButton = (ImageButton) view.findViewById(R.id.bookmarkButton);
        // bookmarkButton must be assigned before this post, because the queued check reads it when
        // the handler runs it later.
        uiHandler.post(bookmarkCheck);
        return view;
    }

    @Override
    public void onDestroy() {
        // Removes the check if it is still queued, so it cannot run after the fragment is
        // destroyed.
        uiHandler.removeCallbacks(bookmarkCheck);
        super.onDestroy();
    }

    /**
     * No extra work is done when the page finishes loading.
     */
    @Override
    public void onPageLoaded() {
    }

    // Stores the bookmark on a background thread once the user confirms.
    static class BookmarkConfirmListener implements DialogInterface.OnClickListener {
        final NewWindowFragment.BookmarkClickListener clickListener;
        final Activity activity;
        BookmarkConfirmListener(NewWindowFragment.BookmarkClickListener clickListener,
                                Activity activity) {
            this.clickListener = clickListener;
            this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // The database write runs on a new thread so the dialog click does not block the UI
            // thread.
            Thread thread = new Thread(new NewWindowFragment.AddBookmarkTask(this));
            thread.start();
        }
    }

    static class AddBookmarkTask implements Runnable {
        final NewWindowFragment.BookmarkConfirmListener confirmListener;
        AddBookmarkTask(NewWindowFragment.BookmarkConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
        }
        @Override
        public void run() {
            // The activity serves as context, and the page and track come from the fragment
            // reached through the listener chain; the boolean result decides whether the button is
            // hidden.
            boolean success = MediaDbUtils.addFolderFavorite(confirmListener.activity,
                    confirmListener.clickListener.task.fragment.page,
                    confirmListener.clickListener.task.fragment.track);
            // Posting to the fragment's handler moves the view change off the worker thread.
            confirmListener.clickListener.task.fragment.uiHandler.post(new NewWindowFragment.HideButtonTask(this, success));
        }
    }

    static class HideButtonTask implements Runnable {
        final NewWindowFragment.AddBookmarkTask addTask;
        final boolean added;
        HideButtonTask(NewWindowFragment.AddBookmarkTask addTask, boolean added) {
            this.addTask = addTask;
            this.added = added;
        }
        @Override
        public void run() {
            // When the write fails the button stays visible, so the user can try again.
            if (added) {
                if (addTask.confirmListener.clickListener.task.fragment.bookmarkButton != null) {
                    addTask.confirmListener.clickListener.task.fragment.bookmarkButton
                            .setVisibility(View.GONE);
                }
            }
        }
    }

    static class BookmarkClickListener implements View.OnClickListener {
        final NewWindowFragment.BookmarkCheckTask task;
        BookmarkClickListener(NewWindowFragment.BookmarkCheckTask task) {
            this.task = task;
        }
        @Override
        public void onClick(final View v) {
            // getActivity returns null once the fragment is detached, and then the click does
            // nothing.
            final Activity activity = task.fragment.getActivity();
            if (activity != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                // The message is the bookmark text, then the subtitle, then " ?"; with subtitle
                // "Jazz" it ends in "Jazz ?".
                final StringBuilder str = new StringBuilder();
                str.append(activity.getString(R.string.add_to_bookmark_msg));
                str.append(task.fragment.subtitle);
                str.append(" ?");
                alert.setTitle(R.string.add_to_bookmark_title);
                alert.setMessage(str.toString());
                // Passing this listener and the activity lets AddBookmarkTask reach the fragment
                // through task.fragment and use the activity as database context.
                alert.setPositiveButton(R.string.ok,
                        new NewWindowFragment.BookmarkConfirmListener(this, activity));
                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
            }
        }
    }

    // Shows the bookmark button when this page is not bookmarked yet.
    static class BookmarkCheckTask implements Runnable {
        final NewWindowFragment fragment;
        BookmarkCheckTask(NewWindowFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public void run() {
            try {
                // The click listener is attached only when the page is not bookmarked; otherwise
                // the button keeps whatever visibility the layout gives it.
                if (!MediaDbUtils.hasFolderFavorite(fragment.getActivity(),
                        fragment.page, fragment.track) && fragment.bookmarkButton != null) {
                    fragment.bookmarkButton.setVisibility(View.VISIBLE);
                    fragment.bookmarkButton
                            .setOnClickListener(new NewWindowFragment.BookmarkClickListener(this));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
