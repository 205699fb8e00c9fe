package com.serenegiant.usb.widget;

import android.view.Surface;

/** Stand-in for the UVC camera library's camera view type: a view with a surface to preview on. */
public interface CameraViewInterface {

    interface Callback {

        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }

    Surface getSurface();
}
