package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.entities;

import android.net.Uri;

/** One saved video: its file name and its location. */
public class vdatainfo {

    /**
     * There is no equals or hashCode, so lists match a vdatainfo only by identity.
     */
    public String videoName;
    public Uri videoURL;

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoURL(Uri videoURL) {
        this.videoURL = videoURL;
    }
}
