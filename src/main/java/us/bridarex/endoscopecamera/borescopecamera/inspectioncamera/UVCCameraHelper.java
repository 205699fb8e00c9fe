package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view.Camera_Helper;

/** The camera helper under the name main_activity uses; it is written once, as Camera_Helper. */
public class UVCCameraHelper extends Camera_Helper {
}
