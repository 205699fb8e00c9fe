/*
 * Bridges the asynchronous bind: select stores the device and connect stores a pending flag, and
 * onServiceConnected replays them in that order so connect finds the server that select fetched.
 * Every other call goes to the current Camera_Server and does nothing, or returns false, 0 or an
 * empty list, while there is none. The methods and both connection callbacks lock the client, so a
 * replay never interleaves with a screen's call. After release the client holds neither service
 * nor server.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.serviceclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.view.Surface;

import java.util.Collections;
import java.util.List;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.service.Camera_Server;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.service.UVC_Service;

/**
 * Binds UVC_Service and works the selected camera through it. A select or connect made before the
 * service is bound is carried out once it is.
 */
public class Camera_Client implements ICameraClient {

    private final Context mContext;
    private final ICameraClientCallback mListener;
    private UVC_Service mService;
    private UsbDevice mDevice;
    private Camera_Server mServer;
    /**
     * Set by connect when there was no server yet and cleared by disconnect; only
     * onServiceConnected acts on it.
     */
    private boolean mConnectPending;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (Camera_Client.this) {
                mService = ((UVC_Service.LocalBinder) binder).getService();
                if (mDevice != null) {
                    // select runs before connect because connect needs the server that select
                    // fetches from the service.
                    select(mDevice);
                }
                if (mConnectPending) {
                    connect();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (Camera_Client.this) {
                mService = null;
                // mDevice and mConnectPending are kept, so when the system binds the service again
                // onServiceConnected replays them.
                mServer = null;
            }
        }
    };

    public Camera_Client(Context context, ICameraClientCallback listener) {
        mContext = context;
        mListener = listener;
        // The result is kept so release unbinds only a bind that was made; unbindService throws
        // IllegalArgumentException for a connection that isn't bound.
        mBound = context.bindService(new Intent(context, UVC_Service.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public synchronized void select(UsbDevice device) {
        mDevice = device;
        if (mService != null) {
            mServer = mService.select(device);
        }
    }

    @Override
    public synchronized void connect() {
        // With no server the connect is remembered rather than dropped; with one it connects now
        // and clears any earlier pending flag.
        mConnectPending = mServer == null;
        if (mServer != null) {
            mServer.connect(mListener);
        }
    }

    @Override
    public synchronized void disconnect() {
        mConnectPending = false;
        if (mServer != null) {
            // This closes the camera for every client of the server, not only this one; release,
            // by contrast, only removes this client's listener.
            mServer.disconnect();
        }
    }

    @Override
    public synchronized void release() {
        if (mServer != null) {
            mServer.unregisterCallback(mListener);
        }
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mService = null;
        mServer = null;
    }

    @Override
    public synchronized void addSurface(Surface surface, boolean isRecordable) {
        if (mServer != null) {
            mServer.addSurface(surface);
        }
    }

    @Override
    public synchronized void removeSurface(Surface surface) {
        if (mServer != null) {
            mServer.removeSurface(surface);
        }
    }

    @Override
    public synchronized void captureStill(String path) {
        if (mServer != null) {
            mServer.captureStill(path);
        }
    }

    @Override
    public synchronized void startRecording() {
        if (mServer != null) {
            mServer.startRecording();
        }
    }

    @Override
    public synchronized void stopRecording() {
        if (mServer != null) {
            mServer.stopRecording();
        }
    }

    @Override
    public synchronized boolean isRecording() {
        return mServer != null && mServer.isRecording();
    }

    @Override
    public synchronized int setValue(int what, int value) {
        // 0 is returned when there is no server, so a caller can't tell that apart from a camera
        // that really reads back 0.
        return mServer != null ? mServer.setValue(what, value) : 0;
    }

    @Override
    public synchronized void resize(int width, int height) {
        if (mServer != null) {
            mServer.resize(width, height);
        }
    }

    @Override
    public synchronized List<String> resl() {
        // Collections.emptyList is immutable, so a caller that wants to add to the result must
        // copy it first.
        return mServer != null ? mServer.resl() : Collections.<String>emptyList();
    }
}
