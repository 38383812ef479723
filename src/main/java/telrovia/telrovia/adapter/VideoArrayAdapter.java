/*
 * Shows video MediaItems as rows with a title and a thumbnail loaded by file path through the
 * app's ImageLoader. The row at selectedPosition also shows a play icon. The constructor adds the
 * given items, and rows are recycled with a view holder kept in the view's tag.
 */
package telrovia.telrovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import telrovia.telrovia.R;
import telrovia.telrovia.app.MyApp;
import telrovia.telrovia.model.MediaItem;
import telrovia.telrovia.util.ImageLoader;

public class VideoArrayAdapter extends ArrayAdapter<MediaItem> {

    protected LayoutInflater inflater;
    protected MyApp app;
    private int layoutId = R.layout.row_track_list_video;
    /**
     * The field starts at 0, so the first row shows the play icon until a caller sets another
     * position.
     */
    private int selectedPosition;
    private ImageLoader imageLoader;

    public VideoArrayAdapter(Context context, ArrayList<MediaItem> content) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        app = MyApp.getInstance();
        imageLoader = app.getImageLoader();
        addAll(content);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Nothing is refreshed here, so visible rows change their play icon only when getView runs for
     * them again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder viewHolder;
        View view;
        if (convertView == null) {
            view = inflater.inflate(layoutId, parent, false);

            viewHolder = new VideoViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.playIcon = (ImageView) view.findViewById(R.id.play);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (VideoViewHolder) view.getTag();
        }

        MediaItem item = getItem(position);
        viewHolder.title.setText(item.getTitle());
        imageLoader.loadVideoThumbnail(item.getPath(), viewHolder.image);

        // Visibility is set in both branches so a recycled row does not keep the icon from its
        // previous position.
        if (getSelectedPosition() == position) {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playIcon.setVisibility(View.GONE);
        }


        return view;
    }

    private static class VideoViewHolder {
        private TextView title;
        private ImageView image;
        private ImageView playIcon;
    }
}
