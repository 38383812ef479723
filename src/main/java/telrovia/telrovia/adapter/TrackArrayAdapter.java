/*
 * Lists MediaItem tracks as numbered rows with title, artist and album art. The art is loaded
 * through Picasso from a URL that AlbumArtHelper builds from the artist and album ID. Rows are
 * recycled with a view holder stored in the view's tag. The row whose ID matches the app's current
 * tag gets the drop-shadow background. The adapter starts empty, so callers add the items.
 */
package telrovia.telrovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import telrovia.telrovia.R;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.app.ThemeManager;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.utils.AlbumArtHelper;

public class TrackArrayAdapter extends ArrayAdapter<MediaItem> {

    protected LayoutInflater inflater;
    protected MyApp app;
    private Context context;
    private int layoutId = R.layout.row_list_track;


    public TrackArrayAdapter(Context context) {
        // Resource id 0 is passed because getView inflates layoutId itself and never uses
        // ArrayAdapter's default row.
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
        app = MyApp.getInstance();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackViewHolder viewHolder;
        View view;
        // Only a new view is inflated and searched for its children. A recycled view brings its
        // holder back from its tag, so the tag must never be replaced on these rows.
        if (convertView == null) {
            view = inflater.inflate(layoutId, parent, false);

            viewHolder = new TrackViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.desc = (TextView) view.findViewById(R.id.desc);
            viewHolder.number = (TextView) view.findViewById(R.id.number);
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (TrackViewHolder) view.getTag();
        }

        MediaItem item = getItem(position);
        // Numbers are one-based: position 0 shows "1.".
        viewHolder.number.setText((position + 1) + ".");
        viewHolder.title.setText(item.getTitle());
        viewHolder.title.setTextColor(ThemeManager.blackColor);
        viewHolder.desc.setText(item.getArtist());

        String albumArtUrl = AlbumArtHelper.getAlbumArtUrl(item.getArtist(), item.getAlbumId());
        Picasso.with(context).load(albumArtUrl).into(viewHolder.image);


        // Both branches set the background, because a recycled row may still carry the highlight
        // from another track.
        if (app.isCurrentTag(item.getId())) {
            view.setBackgroundResource(R.drawable.drop_shadow_row);
        } else {
            view.setBackgroundResource(R.color.white);
        }

        return view;
    }

    private static class TrackViewHolder {
        private TextView title;
        private TextView desc;
        private TextView number;
        private ImageView image;
    }
}
