/*
 * In Camera_Client each call goes to the service's current camera. select names the device,
 * connect then reaches it, and release ends this client's use without closing the camera for
 * others.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.serviceclient;

import android.hardware.usb.UsbDevice;
import android.view.Surface;

import java.util.List;

/** A screen's handle on the camera that UVC_Service runs. */
public interface ICameraClient {
    void select(UsbDevice device);

    void connect();

    void disconnect();

    void release();

    void addSurface(Surface surface, boolean isRecordable);

    void removeSurface(Surface surface);

    void captureStill(String path);

    void startRecording();

    void stopRecording();

    boolean isRecording();

    int setValue(int what, int value);

    void resize(int width, int height);

    List<String> resl();
}
