/*
 * Binds each vdatainfo of videolist to an inflated video_item row. The row's name is the video's
 * name, and its thumbnail comes from decoding the file at the video's URI path. The background
 * color shows whether that same object is in selected_videos. Both lists are held as given rather
 * than copied, so whoever changes them must then notify the adapter.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.R;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.entities.vdatainfo;

/** The saved videos' grid: each video's name and, where its first frame decodes, a thumbnail. */
public class fragmenttwoadap extends RecyclerView.Adapter<fragmenttwoadap.ViewHolder> {

    private final Context mContext;
    public ArrayList<vdatainfo> videolist;
    /**
     * Membership is tested with contains, and vdatainfo has no equals of its own, so a video
     * counts as selected only when this very object is in the list, not another one with the same
     * name and URI.
     */
    public ArrayList<vdatainfo> selected_videos = new ArrayList<>();

    public fragmenttwoadap(Context context, ArrayList<vdatainfo> videolist) {
        mContext = context;
        this.videolist = videolist;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            name = itemView.findViewById(R.id.name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        vdatainfo video = videolist.get(position);
        holder.name.setText(video.videoName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes every fourth pixel in each direction, so a 640x480 image
        // becomes 160x120 and takes a sixteenth of the memory.
        options.inSampleSize = 4;
        // decodeFile gives null for a file it can't read or decode as an image, and that picks the
        // takevideo placeholder below; the decode runs again every time a row is bound.
        Bitmap frame = BitmapFactory.decodeFile(video.videoURL.getPath(), options);
        if (frame != null) {
            holder.thumbnail.setImageBitmap(frame);
        } else {
            holder.thumbnail.setImageResource(R.drawable.takevideo);
        }
        // Both colors are set on every bind because holders are reused: without the white branch,
        // a row that once showed a selected video would keep that color for another video.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,
                selected_videos.contains(video) ? R.color.selected : R.color.white));
    }

    @Override
    public int getItemCount() {
        return videolist.size();
    }
}
