/*
 * Lists the entries of a fixed external-storage folder as a two-column grid, with a banner ad
 * added above it, and lets the user select entries and delete their files. onCreateView fills
 * videos and hands it to the adapter, and a touch listener routes taps and long presses into
 * multi_select. videos, multiselect_lis, isMultiSelect and mActionMode are shared by the touch
 * listener and the action mode callback. The long press must start the action mode before the
 * first toggle, and onDestroyActionMode resets that state for the next selection. refreshAdapter
 * copies both lists into the adapter so it can draw the selection.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.R;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.adapter.fragmenttwoadap;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.entities.vdatainfo;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.utils.RecyclerItemClickListener;

/**
 * Lists the video files in the endoscope2/videos folder of external storage as a two-column grid. A
 * long press starts multi-select, and the contextual action mode can then delete the selected
 * files.
 */
public class TwoFragment extends Fragment {

    TextView empty2;
    fragmenttwoadap adapter;
    public ArrayList<vdatainfo> videos = new ArrayList<>();
    SharedPreferences spd;
    AdView mAdView4;

    /**
     * Holds the same objects that are in videos, matched with contains and remove, so the delete
     * step can take them out of videos.
     */
    ArrayList<vdatainfo> multiselect_lis = new ArrayList<>();
    /**
     * True from the first long press until the action mode is destroyed; while true, a plain tap
     * toggles selection instead of doing nothing.
     */
    boolean isMultiSelect = false;
    Menu context_menu;

    /**
     * Non-null only while the contextual action mode is on screen; multi_select and the delete
     * step check it.
     */
    public ActionMode mActionMode;

    public TwoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two, container, false);
        // The "item2" flag is written to this file once the folder yields at least one entry.
        spd = getActivity().getSharedPreferences("ad", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        // Defaults to an empty string when no "banner" unit id has been stored.
        String ad_unitIds = sharedPreferences.getString("banner", "");
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
        AdView mAdView = new AdView(getActivity());
        // Kept in a field so onPause, onResume and onDestroy can forward the lifecycle to the ad.
        mAdView4 = mAdView;
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(ad_unitIds);
        LinearLayout adContainer = view.findViewById(R.id.li);
        adContainer.addView(mAdView);
        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);

        empty2 = view.findViewById(R.id.empty_view2);
        RecyclerView rec_view = view.findViewById(R.id.your_play_list2);

        GridLayoutManager gm = new GridLayoutManager(getContext(), 2);
        rec_view.setLayoutManager(gm);
        rec_view.setHasFixedSize(true);


        File parentFile = new File(Environment.getExternalStorageDirectory() + File.separator + "endoscope2/videos");
        // The fragment can outlive its view, so a rebuilt view lists the folder afresh.
        videos.clear();

        if (parentFile.exists()) {

            File[] listFile;
            int i;
            // listFiles returns null when the path cannot be read as a directory, so the null
            // check skips the loop instead of throwing. Each entry becomes an item, with no filter
            // on file type.
            listFile = parentFile.listFiles();
            if (listFile != null) {
                for (i = 0; i < listFile.length; i++) {
                    File file = listFile[i];
                    vdatainfo videoinfo = new vdatainfo();
                    videoinfo.setVideoName(file.getName());
                    videoinfo.setVideoURL(Uri.fromFile(file));
                    // Inserting at index 0 reverses the order listFiles gave: a, b, c become c, b,
                    // a in the grid.
                    videos.add(0, videoinfo);

                }
            }
        }

        adapter = new fragmenttwoadap(getActivity(), videos);
        rec_view.setAdapter(adapter);

        // The empty view is only ever shown here, never hidden, so it relies on the layout's
        // starting visibility.
        if (adapter.getItemCount() == 0) {
            empty2.setVisibility(View.VISIBLE);
        } else {
            spd.edit().putBoolean("item2", true).apply();

        }

        rec_view.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rec_view, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (isMultiSelect)
                    multi_select(position);

            }

            @Override
            public void onItemLongClick(View view, int position) {

                // Only the first long press creates a fresh selection and starts the action mode;
                // later long presses just toggle like a tap.
                if (!isMultiSelect) {
                    multiselect_lis = new ArrayList<vdatainfo>();
                    isMultiSelect = true;


                    if (mActionMode == null) {
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                    }
                }
                // Runs after startActionMode so mActionMode is set; if startActionMode returned
                // null, multi_select does nothing.
                multi_select(position);

            }
        }));
        return view;
    }

    /**
     * Toggles the item at position, which must be a valid index into videos. It does nothing
     * unless an action mode is active.
     */
    public void multi_select(int position) {
        if (mActionMode != null) {
            if (multiselect_lis.contains(videos.get(position)))
                multiselect_lis.remove(videos.get(position));
            else
                multiselect_lis.add(videos.get(position));

            // With three items selected the title reads "3"; removing the last one clears it.
            if (multiselect_lis.size() > 0)
                mActionMode.setTitle("" + multiselect_lis.size());
            else
                mActionMode.setTitle("");

            refreshAdapter();

        }
    }

    /**
     * Rebinds the whole grid from the fragment's current lists rather than updating single rows.
     */
    public void refreshAdapter() {
        adapter.selected_videos = multiselect_lis;
        adapter.videolist = videos;
        adapter.notifyDataSetChanged();
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select, menu);
            context_menu = menu;
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was left unchanged.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    if (multiselect_lis.size() > 0) {

                        // Entries leave videos before any file is touched, so the list drops them
                        // even if a file later fails to delete.
                        for (int i = 0; i < multiselect_lis.size(); i++)
                            videos.remove(multiselect_lis.get(i));
                        for (int k = 0; k < multiselect_lis.size(); k++) {
                            // The path comes back out of the file URI built in onCreateView.
                            String path = multiselect_lis.get(k).videoURL.getPath();
                            File fdelete = new File(path);
                            // A file already gone is skipped silently; each remaining file gets
                            // its own toast.
                            if (fdelete.exists()) {


                                if (fdelete.delete()) {
                                    // After a successful delete, the media scanner is told about
                                    // the path so other apps stop listing it.
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(fdelete));
                                    getActivity().sendBroadcast(intent);
                                    Toast.makeText(getContext(), "the file was deleted", Toast.LENGTH_LONG).show();

                                } else {
                                    Toast.makeText(getContext(), "the file not deleted", Toast.LENGTH_LONG).show();
                                }

                            }
                        }

                        adapter.notifyDataSetChanged();

                        // Finishing the mode runs onDestroyActionMode, which clears the selection
                        // and redraws the grid.
                        if (mActionMode != null)
                            mActionMode.finish();

                    }
                    // The delete click is reported as handled even when nothing was selected.
                    return true;

                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            isMultiSelect = false;
            // A new list replaces the old one, so the adapter no longer shares the finished
            // selection.
            multiselect_lis = new ArrayList<vdatainfo>();
            refreshAdapter();
        }
    };


    @Override
    public void onPause() {
        // The null checks cover a fragment whose view was never built, which leaves the ad field
        // unset.
        if (mAdView4 != null) {
            mAdView4.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView4 != null) {
            mAdView4.resume();
        }

    }

    @Override
    public void onDestroy() {
        if (mAdView4 != null) {
            mAdView4.destroy();
        }
        super.onDestroy();
    }

}
