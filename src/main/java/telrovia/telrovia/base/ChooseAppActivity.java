/*
 * Lists the apps that have a home-screen launcher entry, other than this app, in a grid sorted by
 * label, and opens the chosen app. The activity only sets its layout and places AppPickerFragment.
 * The fragment queries the package manager and builds one AppInfo per matching activity. It hands
 * the sorted list to AppListAdapter and narrows the grid as text is typed into the filter field. A
 * tap launches the app through FileUtils.launchApp and then finishes the activity.
 */
package telrovia.telrovia.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import telrovia.telrovia.R;
import telrovia.telrovia.adapter.SelectableBaseAdapter;
import telrovia.telrovia.fileutil.FileUtils;
import telrovia.telrovia.views.MyEditText;

public class ChooseAppActivity extends AppConfig {

    /**
     * All querying, sorting and click handling happens inside the fragment; replaceFragment is
     * inherited from AppConfig.
     */
    private void loadApps() {
        replaceFragment(new AppPickerFragment());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the fragment is placed.
        setContentView(R.layout.activity_choose_app);
        loadApps();
    }

    /**
     * Data for one grid cell. packageName has no getter, so the fragment's click listener reads
     * the private field directly, which the enclosing class is allowed to do.
     */
    static class AppInfo {

        private String label;

        private Drawable icon;

        private String packageName;

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public void setPackageName(String s) {
            packageName = s;
        }

    }

    /**
     * Grid adapter for AppInfo rows; getLabel gives the base class each item's label text.
     */
    static class AppListAdapter extends SelectableBaseAdapter<AppInfo> {

        protected LayoutInflater inflater;

        public AppListAdapter(Activity activity) {
            super(activity, R.layout.row_app);
            inflater = LayoutInflater.from(activity);
        }

        @Override
        protected String getLabel(AppInfo item) {
            return item.getLabel();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row view is inflated only when there is no recycled view. The holder stored as
            // the view's tag keeps the child lookups to one per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_app, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getItem returns Object; the items are the AppInfo list passed to setItems.
            AppInfo item = (AppInfo) getItem(position);
            holder.image.setImageDrawable(item.getIcon());
            holder.title.setText("");
            holder.title.setText(item.getLabel());
            return convertView;
        }

        protected class ViewHolder {

            TextView title;

            ImageView image;

        }

    }

    public static class AppPickerFragment extends BaseFolderFragment {

        private GridView gridView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_choose_app, null);
            gridView = (GridView) v.findViewById(R.id.grid);

            // MAIN plus LAUNCHER matches activities that appear in the launcher. An app with two
            // launcher activities yields two entries and two cells.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            PackageManager pm = getActivity().getPackageManager();
            List<ResolveInfo> activitiesResolveInfo = getActivity()
                    .getPackageManager().queryIntentActivities(intent, 0);
            List<AppInfo> appInfo = new ArrayList<>();
            String ownName = getActivity().getApplicationContext()
                    .getPackageName();
            for (ResolveInfo ri : activitiesResolveInfo) {

                String name = ri.activityInfo.packageName;

                // Entries from this app's own package are skipped, so the picker never offers
                // itself.
                if (!ownName.equals(name)) {
                    AppInfo li = new AppInfo();
                    li.setIcon(ri.loadIcon(pm));
                    li.setLabel(ri.loadLabel(pm).toString());
                    li.setPackageName(name);
                    appInfo.add(li);
                }
            }

            final AppListAdapter adapter = new AppListAdapter(getActivity());

            // Sorting ignores case, so labels "alpha", "Beta", "camera" keep that order, where a
            // case-sensitive sort would put "Beta" first.
            Collections.sort(appInfo, new Comparator<AppInfo>() {

                @Override
                public int compare(AppInfo lhs, AppInfo rhs) {
                    return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
                }

            });

            // The list is sorted before it reaches the adapter, so the grid shows it in label
            // order.
            adapter.setItems(appInfo);

            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Activity activity = getActivity();
                    // The item is read through the adapter at the tapped position, so it is the
                    // app shown in that cell.
                    FileUtils.launchApp(activity, ((AppInfo) parent.getItemAtPosition(position)).packageName);
                    // Finishing after the launch means going back from the launched app does not
                    // return to the picker.
                    activity.finish();
                }
            });

            MyEditText filter = (MyEditText) v
                    .findViewById(R.id.filter);
            filter.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Each change filters on the whole current text, not only the characters just
                    // typed.
                    adapter.getFilter().filter(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            return v;
        }

    }

}
