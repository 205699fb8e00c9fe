/*
 * Holds the process's USBMonitor and at most one Camera_Server: a connect from the monitor builds
 * a server on the new control block, and a disconnect closes it and sets mServer to null. Screens
 * bind through LocalBinder and get the current server from select. The receiver registered in
 * onCreate takes stills into endoscope2/photos, toggles recording, and announces each change with
 * a "some_unique_name" broadcast. Because the monitor and receiver live as long as the service,
 * both keep working after every screen has gone.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.utils.FileUtils;

import java.io.File;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.R;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view.CamActivity;

/**
 * Runs the camera for the camera screen's clients, and keeps it running once the screen has gone.
 * The notification's photo and video actions are handled here, and the screen is told "rec" or
 * "stop" when a recording is toggled.
 */
public class UVC_Service extends Service {

    /**
     * Only compared, never parsed: the receiver is registered for just these two actions, so
     * anything that isn't the photo action is handled as the video action.
     */
    private static final String ACTION_TAKE_PHOTO = "us.bridarex.endoscopecamera.bridarex.usb.ACTION_CANCEL_NOTIFICATION";
    private static final String ACTION_TAKE_VIDEO = "us.bridarex.endoscopecamera.bridarex.usb.ACTION_UPDATE_NOTIFICATION";

    private final IBinder mBinder = new LocalBinder();
    private USBMonitor mUSBMonitor;
    /**
     * Null from a disconnect until the next connect, and while it is null the receiver does
     * nothing and select returns null.
     */
    private Camera_Server mServer;

    public class LocalBinder extends Binder {
        public UVC_Service getService() {
            return UVC_Service.this;
        }
    }

    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {
        }

        @Override
        public void onDettach(UsbDevice device) {
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            // With createNew false the existing server is kept, along with its callbacks and
            // surfaces; otherwise a new one is built on the new control block.
            if (mServer == null || createNew) {
                mServer = new Camera_Server(ctrlBlock);
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            if (mServer != null) {
                mServer.disconnect();
                mServer = null;
            }
        }

        @Override
        public void onCancel(UsbDevice device) {
        }
    };

    private final BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once into a local so the check and every call below use the same server.
            Camera_Server server = mServer;
            if (server == null) {
                return;
            }
            if (ACTION_TAKE_PHOTO.equals(intent.getAction())) {
                File photos = new File(Environment.getExternalStorageDirectory(), "endoscope2/photos");
                photos.mkdirs();
                // One file per capture, named by the current date and time with a .jpg ending.
                server.captureStill(new File(photos, FileUtils.getDateTimeString() + ".jpg").getPath());
            } else if (server.isRecording()) {
                server.stopRecording();
                sendBroadcast(new Intent("some_unique_name").putExtra("message", "stop"));
            } else {
                server.startRecording();
                // startRecording can fail to open the file, so "rec" goes out only when recording
                // really began and the screen never shows a timer for a recording that isn't
                // running.
                if (server.isRecording()) {
                    sendBroadcast(new Intent("some_unique_name").putExtra("message", "rec"));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CamActivity.CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Registered for the service's whole life, so cameras still connect to a new mServer after
        // the screen that bound the service has gone.
        mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
        mUSBMonitor.register();
        IntentFilter filter = new IntentFilter(ACTION_TAKE_PHOTO);
        filter.addAction(ACTION_TAKE_VIDEO);
        registerReceiver(mActionReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The server of the given camera; it is connected at once when permission is held. */
    public Camera_Server select(UsbDevice device) {
        // Returns mServer as it stands when requestPermission returns; when no camera has
        // connected yet this is null.
        mUSBMonitor.requestPermission(device);
        return mServer;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed first so no notification action reaches the server while it is
        // torn down, and the monitor is destroyed last, after the camera is closed.
        unregisterReceiver(mActionReceiver);
        if (mServer != null) {
            mServer.disconnect();
        }
        mUSBMonitor.destroy();
        super.onDestroy();
    }
}
