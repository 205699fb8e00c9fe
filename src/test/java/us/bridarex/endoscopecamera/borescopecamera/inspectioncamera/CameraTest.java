/*
 * Runs the camera screen android_10 end to end under Robolectric with native graphics. Each test
 * starts from a USB camera with permission, a UVC_Service created and bound by hand, and the
 * screen set up. Tests press the screen's buttons or send USB and notification broadcasts. They
 * then check which buttons are enabled, the photo and video files written under endoscope2, the
 * notifications, and the messages sent to the screen. Camera work runs on the screen's worker
 * looper, so after each click idleWorkers runs those loopers and then the main one.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.serenegiant.usb.USBMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.service.Counter_Service;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.service.UVC_Service;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view.CamActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /**
     * The same strings as UVC_Service's private constants, repeated here because they aren't
     * visible; the two must change together.
     */
    private static final String ACTION_TAKE_PHOTO = "us.bridarex.endoscopecamera.bridarex.usb.ACTION_CANCEL_NOTIFICATION";
    private static final String ACTION_TAKE_VIDEO = "us.bridarex.endoscopecamera.bridarex.usb.ACTION_UPDATE_NOTIFICATION";

    private final Application app = RuntimeEnvironment.getApplication();
    private final File photos = new File(Environment.getExternalStorageDirectory(), "endoscope2/photos");
    private final File videos = new File(Environment.getExternalStorageDirectory(), "endoscope2/videos");
    private UsbDevice camera;
    private ActivityController<android_10> controller;
    private android_10 screen;

    /** The host's part: a USB camera with permission, and the camera service that Android would create. */
    @Before
    public void attachCameraAndOpenTheScreen() {
        // The serial reader answers "1" to any package that asks for the device's serial.
        camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 239, 2, 1, "maker", "endoscope",
                "1.0", new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // true grants permission up front, so the monitor can connect to the camera with no
        // permission step.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(camera, true);
        UVC_Service service = Robolectric.buildService(UVC_Service.class).create().get();
        // The test builds the service itself and gives its binder to every bindService for
        // UVC_Service, so the screen's Camera_Client gets this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UVC_Service.class), service.onBind(null));
        // setup runs create, start, postCreate, resume and visible, so the screen is resumed and
        // visible before any test step.
        controller = Robolectric.buildActivity(android_10.class).setup();
        screen = controller.get();
        // Runs the tasks that setup posted to the main looper, such as the connect callbacks, so
        // tests begin with the camera connected.
        idle(0);
    }

    private static void idle(long millis) {
        // The main looper is paused, so idleFor moves its clock on by millis and runs every task
        // due by then, including delayed ones such as frame and timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the camera tasks queued on the screen's worker thread, then the UI tasks they post. */
    private static void idleWorkers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only loopers of live threads other than main are run, and a thread that has ended is
            // skipped.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        idle(0);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idleWorkers();
    }

    private Bitmap capture() {
        // Old photos are deleted first so the single file left after the click is this capture.
        for (File old : photos.listFiles()) {
            old.delete();
        }
        click(R.id.fab1);
        File[] saved = photos.listFiles();
        // Exactly one file shows that the click wrote one still.
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    private List<String> messagesToScreen() {
        List<String> messages = new ArrayList<>();
        // The list holds broadcasts in the order they were sent, so the messages keep the order
        // the service sent them.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("some_unique_name".equals(broadcast.getAction())) {
                messages.add(broadcast.getStringExtra("message"));
            }
        }
        return messages;
    }

    @Test
    public void attachedCameraConnectsAndDetachDisablesTheButtons() {
        // These five buttons must be enabled while the camera is connected and disabled after the
        // detach, so the check runs both ways.
        for (int id : new int[] {R.id.fab1, R.id.fab2, R.id.fab3, R.id.contra, R.id.resol}) {
            assertTrue(screen.findViewById(id).isEnabled());
        }
        assertTrue(screen.isCameraOpened());

        // The device leaves the shadow UsbManager before the detach broadcast so the monitor's
        // device list agrees with the broadcast.
        shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(camera);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle(0);
        assertFalse(screen.isCameraOpened());
        for (int id : new int[] {R.id.fab1, R.id.fab2, R.id.fab3, R.id.contra, R.id.resol}) {
            assertFalse(screen.findViewById(id).isEnabled());
        }
    }

    @Test
    public void pluggedInCameraConnectsOnceThePermissionIsGranted() {
        UsbManager usb = app.getSystemService(UsbManager.class);
        shadowOf(usb).removeUsbDevice(camera);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        // false: the camera is attached again without permission, so it must not connect and fab1
        // stays disabled.
        shadowOf(usb).addOrUpdateUsbDevice(camera, false);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle(0);
        assertFalse(screen.findViewById(R.id.fab1).isEnabled());

        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        // The permission is marked as held first, then the monitor's own permission broadcast is
        // sent with EXTRA_PERMISSION_GRANTED true, as it would arrive when the grant is made.
        app.sendBroadcast(new Intent(USBMonitor.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, camera)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle(0);
        assertTrue(screen.findViewById(R.id.fab1).isEnabled());
        // A 640-wide capture shows that frames flow again after the grant.
        assertEquals(640, capture().getWidth());
    }

    @Test
    public void stillCaptureSavesAJpegOfTheFrame() {
        Bitmap photo = capture();
        // 640 by 480 is the frame size in effect at setup; the resolution test changes it.
        assertEquals(640, photo.getWidth());
        assertEquals(480, photo.getHeight());
    }

    @Test
    public void recordingWritesTheVideoShowsTheTimerAndPostsNotifications() throws Exception {
        click(R.id.fab2);
        // Intents for other started services are skipped until the one for Counter_Service comes
        // up.
        Intent timer = shadowOf(app).getNextStartedService();
        while (!timer.getComponent().getClassName().equals(Counter_Service.class.getName())) {
            timer = shadowOf(app).getNextStartedService();
        }
        assertEquals(Counter_Service.class.getName(), timer.getComponent().getClassName());
        // Robolectric does not run started services itself, so the timer is built from the
        // captured intent and given its start command here.
        Robolectric.buildService(Counter_Service.class, timer).create().startCommand(0, 1);
        // Two seconds on the main clock give two timer ticks, and the screen shows the count 2 as
        // "0:02".
        idle(2000);
        assertEquals("0:02", ((TextView) screen.findViewById(R.id.texv)).getText().toString());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification is looked up by the app_name string id.
        Notification recording = shadowOf(notifications).getNotification(R.string.app_name);
        assertEquals(CamActivity.CHANNEL_ID, recording.getChannelId());
        // actions[1] is the video action: it reads "Stop" while recording and "Video" again after
        // the second fab2 click.
        assertEquals("Stop", recording.actions[1].title.toString());

        click(R.id.fab2);
        assertEquals("Video", shadowOf(notifications).getNotification(R.string.app_name).actions[1].title.toString());
        File[] saved = videos.listFiles();
        assertEquals(1, saved.length);
        byte[] video = Files.readAllBytes(saved[0].toPath());
        // More than 1000 bytes that start with FF D8, the JPEG start-of-image marker, show that
        // compressed frames reached the file.
        assertTrue(video.length > 1000);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {video[0], video[1]});
    }

    @Test
    public void cameraTasksLeftQueuedByADetachKeepTheWorkerAlive() {
        Looper worker = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The worker thread is named after the screen class; if more than one looper matches,
            // the last is taken.
            if (looper.getThread().getName().equals(android_10.class.getSimpleName())) {
                worker = looper;
            }
        }
        // Pausing the worker holds the capture and record tasks in its queue until after the
        // detach, so they run only once the camera has gone.
        shadowOf(worker).pause();
        screen.findViewById(R.id.fab1).performClick();
        screen.findViewById(R.id.fab2).performClick();
        shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(camera);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle(0);
        shadowOf(worker).unPause();
        idleWorkers();
        // The worker thread must survive running those stale tasks.
        assertTrue(worker.getThread().isAlive());
    }

    @Test
    public void notificationActionsWorkAndTellTheScreenEvenWhenItIsGone() {
        // The video action goes straight to the service, which starts recording; the screen reacts
        // to "rec" by showing the timer text and disabling resol.
        app.sendBroadcast(new Intent(ACTION_TAKE_VIDEO));
        idle(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.texv).getVisibility());
        assertFalse(screen.findViewById(R.id.resol).isEnabled());
        app.sendBroadcast(new Intent(ACTION_TAKE_VIDEO));
        idle(0);
        // The second action stops recording, the timer text is hidden again, and exactly one video
        // file is left.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.texv).getVisibility());
        assertEquals(1, videos.listFiles().length);

        // fab3 finishes the screen, and after destroying it the photo and video actions are sent
        // with no screen left.
        click(R.id.fab3);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent(ACTION_TAKE_PHOTO));
        app.sendBroadcast(new Intent(ACTION_TAKE_VIDEO));
        idle(0);
        assertEquals(1, photos.listFiles().length);
        // "rec" and "stop" come from the first pair of actions, and the last "rec" from the video
        // action sent after the screen was destroyed.
        assertEquals(List.of("rec", "stop", "rec"), messagesToScreen());
    }

    @Test
    public void settingsSlidersReachTheCameraAndThePrefs() {
        // contra opens the settings popup, where moving each slider writes its pref and sets the
        // camera.
        click(R.id.contra);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((SeekBar) popup.getContentView().findViewById(R.id.seekbar_brightness)).setProgress(20);
        ((SeekBar) popup.getContentView().findViewById(R.id.seekbar_gamma)).setProgress(70);
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(app).getInt("brightness", -1));
        assertEquals(70, PreferenceManager.getDefaultSharedPreferences(app).getInt("gamma", -1));
        // A pixel near the top right of a new capture must have red within 3 of 51, which shows
        // the slider values reached the frames.
        assertEquals(51, Color.red(capture().getPixel(600, 10)), 3);

        // reset writes 53 for brightness and 58 for gamma to the prefs.
        popup.getContentView().findViewById(R.id.reset).performClick();
        assertEquals(53, PreferenceManager.getDefaultSharedPreferences(app).getInt("brightness", -1));
        assertEquals(58, PreferenceManager.getDefaultSharedPreferences(app).getInt("gamma", -1));
        popup.getContentView().findViewById(R.id.close).performClick();
        assertFalse(popup.isShowing());

        // Reopening shows the reset brightness, and the second contra click closes the popup, so
        // the button toggles it.
        click(R.id.contra);
        PopupWindow again = shadowOf(app).getLatestPopupWindow();
        assertEquals(53, ((SeekBar) again.getContentView().findViewById(R.id.seekbar_brightness)).getProgress());
        click(R.id.contra);
        assertFalse(again.isShowing());
    }

    @Test
    public void resolutionPickResizesAndReconnects() throws Exception {
        click(R.id.resol);
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog);
        // The dialog lists the test camera's three sizes, with 1280x720 in second place.
        assertEquals(3, sizes.getAdapter().getCount());
        assertEquals("1280x720", sizes.getAdapter().getItem(1));
        // Picking item 1 resizes and reconnects; the test runs the workers, waits a real second,
        // and idles the main looper until fab1 is enabled again.
        sizes.performItemClick(null, 1, 1);
        idleWorkers();
        Thread.sleep(1000);
        idle(0);
        assertTrue(screen.findViewById(R.id.fab1).isEnabled());
        Bitmap photo = capture();
        // A 1280 by 720 capture shows that the new size took effect on the reconnect, as
        // Camera_Server.resize requires.
        assertEquals(1280, photo.getWidth());
        assertEquals(720, photo.getHeight());
    }
}
