package com.serenegiant.usb.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Stand-in for the UVC camera library's preview view: a TextureView on a texture of its own,
 * whose surface the camera draws its frames on.
 */
public class UVCCameraTextureView extends TextureView implements CameraViewInterface {

    private final Surface mSurface;

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceTexture texture = new SurfaceTexture(false);
        setSurfaceTexture(texture);
        mSurface = new Surface(texture);
    }

    @Override
    public Surface getSurface() {
        return mSurface;
    }
}
