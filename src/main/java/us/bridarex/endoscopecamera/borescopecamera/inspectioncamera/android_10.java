package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view.CamActivity;

/** The camera screen that main_activity opens on API 29 and up: the same screen as CamActivity. */
public class android_10 extends CamActivity {
}
