package com.serenegiant.usb;

/** Stand-in for the UVC camera library's camera picker: only the type its parent implements. */
public class CameraDialog {

    public interface CameraDialogParent {

        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
