package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.serviceclient;

/** Told when the selected camera has been connected or disconnected by the camera service. */
public interface ICameraClientCallback {
    /**
     * Called on the main thread once per connect call, even when the camera is already open.
     */
    void onConnect();

    void onDisconnect();
}
