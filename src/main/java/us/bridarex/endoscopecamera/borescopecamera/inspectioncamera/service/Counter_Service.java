/*
 * Each start command resets the start time and restarts a one-second tick, which broadcasts
 * BROADCAST_ACTION with the whole seconds elapsed in the "time" extra. Destroying the service
 * removes the tick, so stopping it ends the broadcasts.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

/** The recording timer: while it runs, broadcasts the seconds since it started, each second. */
public class Counter_Service extends Service {

    public static final String BROADCAST_ACTION = "com.javacodegeeks.android.androidtimerexample.MainActivity";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // uptimeMillis pauses while the device is in deep sleep, so that time is not counted;
            // the division floors, e.g. 2999 ms gives 2.
            int seconds = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
            sendBroadcast(new Intent(BROADCAST_ACTION).putExtra("time", seconds));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTime = SystemClock.uptimeMillis();
        // Removing the pending tick first keeps a repeated start from running two ticks at once.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
