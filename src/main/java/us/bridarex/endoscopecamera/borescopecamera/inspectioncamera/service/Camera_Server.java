/*
 * Drives one UVCCamera on the main looper: connect opens it and starts a task that grabs a frame
 * every FRAME_INTERVAL_MS, draws it on each valid surface and, while recording, hands its JPEG to
 * FileUtils. Clients register through connect and hear onConnect and onDisconnect through posts to
 * the main thread. Every public method and drawFrame lock the instance, so a frame is never drawn
 * while a surface is added or removed, the camera is closed, or recording is switched. disconnect
 * undoes connect: it stops recording, ends the frame task, closes the camera and drops the
 * surfaces, while callbacks stay until unregisterCallback.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.serviceclient.ICameraClientCallback;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.utils.FileUtils;

/**
 * One opened camera: its frames go to the added surfaces and, while recording, into a video file
 * in endoscope2/videos (a Motion-JPEG stream: one JPEG a frame); a still capture is a JPEG file.
 */
public class Camera_Server {

    /**
     * At most 10 frames a second; the delay counts from the end of a frame, so the real rate is
     * lower by the time each grab, draw and compress takes.
     */
    private static final long FRAME_INTERVAL_MS = 100;

    private final USBMonitor.UsbControlBlock mCtrlBlock;
    private final UVCCamera mCamera = new UVCCamera();
    private final List<Surface> mSurfaces = new ArrayList<>();
    private final List<ICameraClientCallback> mCallbacks = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True only while FileUtils holds the file that startRecording opened; read and written only
     * under the instance lock.
     */
    private boolean mRecording;

    /**
     * Re-posts itself after each frame, so it runs until disconnect removes it from the handler.
     */
    private final Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            drawFrame();
            mHandler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public Camera_Server(USBMonitor.UsbControlBlock ctrlBlock) {
        mCtrlBlock = ctrlBlock;
    }

    /** Opens the camera if it is closed and tells the callback, on the main thread. */
    public synchronized void connect(final ICameraClientCallback callback) {
        // A connect on an already open camera neither reopens it nor posts a second frame task,
        // which would double the frame rate; it only registers the callback.
        if (!mCamera.isOpened()) {
            mCamera.open(mCtrlBlock);
            mHandler.post(mFrameTask);
        }
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
        // Posted even when the camera was already open, so each client gets onConnect after its
        // own connect.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnect();
            }
        });
    }

    /** Closes the camera; every client is told, on the main thread. */
    public synchronized void disconnect() {
        // Recording stops first so the video file is closed and flushed, and the frame task is
        // removed before the camera closes so no further grab is scheduled on it.
        stopRecording();
        mHandler.removeCallbacks(mFrameTask);
        mCamera.close();
        // Surfaces must be added again after the next connect; the callbacks stay registered and
        // each one is told below.
        mSurfaces.clear();
        for (final ICameraClientCallback each : mCallbacks) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    each.onDisconnect();
                }
            });
        }
    }

    public synchronized void unregisterCallback(ICameraClientCallback callback) {
        mCallbacks.remove(callback);
    }

    public synchronized void addSurface(Surface surface) {
        if (surface != null && !mSurfaces.contains(surface)) {
            mSurfaces.add(surface);
        }
    }

    public synchronized void removeSurface(Surface surface) {
        mSurfaces.remove(surface);
    }

    public synchronized void captureStill(String path) {
        if (!mCamera.isOpened()) {
            return;
        }
        // try-with-resources closes the file even when the write fails; the IOException is printed
        // and not rethrown, so the caller gets no signal.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(jpeg(mCamera.grabFrame()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void startRecording() {
        if (mCamera.isOpened() && !mRecording) {
            // mkdirs' result is not checked; if the folder can't be made, createfile fails and
            // mRecording stays false.
            File dir = new File(Environment.getExternalStorageDirectory(), "endoscope2/videos");
            dir.mkdirs();
            // mRecording becomes true only when createfile opened the file, so callers check
            // isRecording afterwards to learn whether recording began.
            mRecording = FileUtils.createfile(new File(dir, com.serenegiant.utils.FileUtils.getDateTimeString() + ".mjpeg").getPath());
        }
    }

    public synchronized void stopRecording() {
        if (mRecording) {
            mRecording = false;
            FileUtils.releaseFile();
        }
    }

    public synchronized boolean isRecording() {
        return mRecording;
    }

    /**
     * The value read back after the set is returned, so the caller sees what the camera now holds
     * rather than what was asked for.
     */
    public synchronized int setValue(int what, int value) {
        mCamera.setValue(what, value);
        return mCamera.getValue(what);
    }

    /** Takes effect the next time the camera is connected. */
    public synchronized void resize(int width, int height) {
        mCamera.setPreviewSize(width, height);
    }

    public synchronized List<String> resl() {
        List<String> sizes = new ArrayList<>();
        // Each size becomes WIDTHxHEIGHT in the order the camera reports them, e.g. width 1280 and
        // height 720 give "1280x720".
        for (Size size : mCamera.getSupportedSizeList()) {
            sizes.add(size.width + "x" + size.height);
        }
        return sizes;
    }

    private synchronized void drawFrame() {
        if (!mCamera.isOpened()) {
            return;
        }
        Bitmap frame = mCamera.grabFrame();
        for (Surface surface : mSurfaces) {
            // An invalid surface is skipped but stays in the list until removeSurface.
            if (surface.isValid()) {
                Canvas canvas = surface.lockCanvas(null);
                // A null source rect and the clip bounds as destination stretch the whole frame
                // over the canvas without keeping its aspect ratio, e.g. a 640x480 frame on a
                // 1080x1920 canvas is scaled by 1.6875 across and 4 down.
                canvas.drawBitmap(frame, null, canvas.getClipBounds(), null);
                surface.unlockCanvasAndPost(canvas);
            }
        }
        if (mRecording) {
            // Each frame is written as its own complete JPEG, back to back with the previous one,
            // so the file is a plain run of JPEGs with no container around them.
            FileUtils.putFileStream(jpeg(frame));
        }
    }

    private static byte[] jpeg(Bitmap frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 out of 100, the same for stills and video frames.
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
