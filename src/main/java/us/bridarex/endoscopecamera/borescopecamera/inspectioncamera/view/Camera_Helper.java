/*
 * A process-wide singleton from getInstance that builds a USBMonitor for an activity and forwards
 * attach, detach, connect and disconnect to one OnMyDevConnectListener. On connect it keeps the
 * control block and reports whether it holds a connection; isCameraOpened, closeCamera and
 * getSupportedPreviewSizes all use that block. Calls go initUSBMonitor, registerUSB,
 * requestPermission, and at the end unregisterUSB and release. Before initUSBMonitor, registerUSB,
 * unregisterUSB and requestPermission do nothing, and getUsbDeviceList and getUSBMonitor return
 * null.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.util.List;

/**
 * Watches the USB cameras for the camera screen: attach, detach, permission and connect are passed
 * on to its listener. The preview itself runs through Camera_Client and UVC_Service.
 */
public class Camera_Helper {

    /**
     * Every getInstance caller shares this one object, so a later initUSBMonitor replaces the
     * monitor and listener for all of them.
     */
    private static Camera_Helper mCameraHelper;
    private USBMonitor mUSBMonitor;
    private USBMonitor.UsbControlBlock mCtrlBlock;
    private OnMyDevConnectListener mListener;

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    /**
     * Protected so subclasses can exist; getInstance itself always builds a plain Camera_Helper.
     */
    protected Camera_Helper() {
    }

    public static synchronized Camera_Helper getInstance() {
        if (mCameraHelper == null) {
            mCameraHelper = new Camera_Helper();
        }
        return mCameraHelper;
    }

    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        // Closes the block left from an earlier monitor, so the new one starts with isCameraOpened
        // false.
        closeCamera();
        mListener = listener;
        mUSBMonitor = new USBMonitor(activity, new USBMonitor.OnDeviceConnectListener() {
            @Override
            public void onAttach(UsbDevice device) {
                mListener.onAttachDev(device);
            }

            @Override
            public void onDettach(UsbDevice device) {
                mListener.onDettachDev(device);
            }

            @Override
            public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
                mCtrlBlock = ctrlBlock;
                // The block is stored before the listener runs, so the listener can already call
                // isCameraOpened or getSupportedPreviewSizes.
                mListener.onConnectDev(device, ctrlBlock.getConnection() != null);
            }

            @Override
            public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
                mListener.onDisConnectDev(device);
            }

            @Override
            public void onCancel(UsbDevice device) {
            }
        });
    }

    public void registerUSB() {
        if (mUSBMonitor != null) {
            mUSBMonitor.register();
        }
    }

    public void unregisterUSB() {
        if (mUSBMonitor != null) {
            mUSBMonitor.unregister();
        }
    }

    public void requestPermission(int index) {
        List<UsbDevice> devices = getUsbDeviceList();
        // No monitor yet, or an index at or past the end of the list, is ignored.
        if (devices != null && index < devices.size()) {
            mUSBMonitor.requestPermission(devices.get(index));
        }
    }

    public List<UsbDevice> getUsbDeviceList() {
        return mUSBMonitor == null ? null : mUSBMonitor.getDeviceList();
    }

    public void closeCamera() {
        // Setting the block to null makes isCameraOpened false even though the monitor still
        // watches the device.
        if (mCtrlBlock != null) {
            mCtrlBlock.close();
            mCtrlBlock = null;
        }
    }

    public boolean isCameraOpened() {
        return mCtrlBlock != null;
    }

    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    public void release() {
        // After release, only a new initUSBMonitor makes the helper usable again.
        closeCamera();
        if (mUSBMonitor != null) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
    }

    public List<Size> getSupportedPreviewSizes() {
        // Returns null, not an empty list, when no camera has connected, so callers check for it.
        if (mCtrlBlock == null) {
            return null;
        }
        UVCCamera camera = new UVCCamera();
        camera.open(mCtrlBlock);
        return camera.getSupportedSizeList();
    }
}
