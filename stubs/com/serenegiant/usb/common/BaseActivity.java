package com.serenegiant.usb.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the UVC camera library's base activity: tasks delayed onto the UI thread, and
 * camera tasks queued onto a worker thread of their own.
 */
public class BaseActivity extends AppCompatActivity {

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWorkerThread = new HandlerThread(getClass().getSimpleName());
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        mWorkerThread.quitSafely();
        super.onDestroy();
    }

    public final void runOnUiThread(Runnable task, long duration) {
        mUIHandler.postDelayed(task, duration);
    }

    protected final void queueEvent(Runnable task, long delayMillis) {
        mWorkerHandler.postDelayed(task, delayMillis);
    }
}
