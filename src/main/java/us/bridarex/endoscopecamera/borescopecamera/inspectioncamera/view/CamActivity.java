/*
 * Hosts a USB camera preview screen. It watches for an attached camera through Camera_Helper and
 * asks for permission, and on connection it builds a Camera_Client that draws into the view, takes
 * stills and records video. The floating buttons stay disabled until the client reports onConnect,
 * and are disabled again on pause, detach and destroy. Recording state is read back from the
 * client; each start or stop also starts or stops Counter_Service, posts a notification, and shows
 * the broadcast timer as m:ss. A popup of six seek bars pushes image settings through
 * setModelValue and saves each one in default shared preferences, and a resolution dialog rebuilds
 * the client at a new size.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.BaseActivity;
import com.serenegiant.usb.common.UVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.utils.FileUtils;

import java.io.File;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.R;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.service.Camera_Server;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.service.Counter_Service;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.service.UVC_Service;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.serviceclient.Camera_Client;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.serviceclient.ICameraClient;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.serviceclient.ICameraClientCallback;

/**
 * Acts as the CameraDialog parent by handing out the helper's USBMonitor. It implements the
 * surface callbacks of CameraViewInterface with empty bodies, so the surface is attached and
 * detached through the client in onConnect, onResume and onPause instead.
 */
public class CamActivity extends  BaseActivity implements  CameraDialog.CameraDialogParent,CameraViewInterface.Callback{
    Camera_Server cameraServer;
    private static final String TAG = "Debug";
    /**
     * Tap counter for the contra button. 0 means the settings popup is closed, and the first tap
     * makes it 1 and opens the popup. A second tap makes it 2, dismisses the popup and resets it
     * to 0. The popup's close button also resets it to 0, so the next tap opens the popup again.
     */
    int click=0;
    private LinearLayout linear;
    private LinearLayout liner;
    private Button close;
    private Button reset;
    private PopupWindow pwindo;
    private RelativeLayout RelativeLayout1;
    private PopupWindow popupWindow;
    private LinearLayout llayout_brightness;
    private LinearLayout llayout_contrast;
    private LinearLayout llayout_hue;
    private LinearLayout llayout_saturation;
    private LinearLayout llayout_gamma;
    private LinearLayout llayout_sharpness;
    private LinearLayout buttonsl;
    private int contrast;
    private int brightness;
    private int saturation;
    private int hue;
    private int sharpness;
    private int gamma;
    /**
     * Set on the first attach and cleared on detach, so a run of attach events asks for USB
     * permission only once until the device goes away.
     */
    private boolean isRequest;
    /**
     * True after a successful onConnectDev and false after a failed one.
     */
    private boolean isPreview;
    Runnable runnable;
    private static final boolean DEBUG = true;
    int delay = 500;

    Handler handler = new Handler();
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    public  static final  String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    private static final int PREVIEW_MODE = 1;
    private USBMonitor mUSBMonitor;
    private static final String ACTION_TAKE_PHOTO ="us.bridarex.endoscopecamera.bridarex.usb.ACTION_CANCEL_NOTIFICATION";
    private IntentFilter intentFilter;
    private static final String ACTION_TAKE_VIDEO ="us.bridarex.endoscopecamera.bridarex.usb.ACTION_UPDATE_NOTIFICATION";
    private static final String ACTION_EXIT ="us.bridarex.endoscopecamera.bridarex.usb.ACTION_EXIT";
    public  final static  String CHANNEL_ID ="ForegroundServiceChann";
    Intent intentt;
    private static final int NOTIFICATION = R.string.app_name;
    private NotificationManager mNotificationManager;
    private FloatingActionButton fab1;
    private FloatingActionButton fab2;
    private FloatingActionButton fab3;
    private FloatingActionButton contra;
    private FloatingActionButton resol;
    private FloatingActionMenu menuRed;
    private FloatingActionMenu menubleu;
    private  TextView texv;
    private  String shared;
    private  String  video;
    private boolean isSubView;
    private SurfaceView mCameraViewSub;
    private View mContrastButton, mBrightnessButton;
    UVCCameraHandler mCameraHandler;
    private SeekBar mSettingSeekbar;
    private Camera_Helper mCameraHelper;
    /**
     * The client that talks to the camera. It is null until a connection succeeds and is set back
     * to null on detach and destroy. The resolution dialog replaces it with a new instance, so
     * code running on other threads re-reads the field instead of keeping a copy.
     */
    private ICameraClient mCameraClient;
    private AlertDialog mDialog,limdialog;
    // UI
    private ToggleButton mPreviewButton;
    private ToggleButton mCameraButton;
    private ImageButton mCaptureButton;
    private ImageButton mStillCaptureButton;
    private ImageButton mRecordButton;
    private SeekBar mSeekBrightness;
    private SeekBar mSeekContrast;
    private SeekBar mSeekSharpness;
    private SeekBar mSeekSaturation;
    private SeekBar mSeekHue;
    private SeekBar mSeekGamma;
    private Toolbar toolbar;
    private View mResetButton,mToolsLayout,mValueLayout;
    private CameraViewInterface mUVCCameraView;
    /**
     * Control ids passed to setModelValue for brightness and contrast. The popup uses them next to
     * the four literal ids for the other settings.
     */
    public static final int MODE_BRIGHTNESS = 0x80000001;
    public static final int MODE_CONTRAST = 0x80000002;
    private AppCompatActivity mActivity;
    private String message;
    protected static final int SETTINGS_HIDE_DELAY_MS = 2500;
    public View mTextureView;
    private CameraViewInterface mCameraView;
    private static int DEFAULT_WIDTH = 640;
    private static int DEFAULT_HEIGHT = 480;

    /**
     * Builds the screen. It makes sure the photo and video folders exist under external storage,
     * wires the floating buttons to the shared click listener and starts USB monitoring through
     * the singleton helper. The camera is not opened here; that waits for the attach, permission
     * and connect callbacks in listener.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentmain);
        // The photos and videos folders are created up front because the capture and record paths
        // below write straight into them. mkdirs also creates the parent endoscope2 folder when it
        // is missing.
        File fi=new File(Environment.getExternalStorageDirectory()+File.separator+"endoscope2/photos");
        if(!fi.exists())
        {
            fi.mkdirs();
        }
        File f=new File(Environment.getExternalStorageDirectory()+File.separator+"endoscope2/videos");
        if(!f.exists())
        {
            f.mkdirs();
        }
        menuRed = findViewById(R.id.menu_red);
        menubleu = findViewById(R.id.menu_bleu);
        fab1 = findViewById(R.id.fab1);
        fab2 = findViewById(R.id.fab2);
        fab3 = findViewById(R.id.fab3);
        contra = findViewById(R.id.contra);
        resol = findViewById(R.id.resol);
        texv=findViewById(R.id.texv);
        mSeekBrightness=findViewById(R.id.seekbar_brightness);
        mSeekContrast=findViewById(R.id.seekbar_contrast);
        RelativeLayout1=findViewById(R.id.RelativeLayout1);
        // Every camera action starts disabled, and enablebut turns them on only once a client
        // exists and has connected.
        fab1.setEnabled(false);
        fab2.setEnabled(false);
        fab3.setEnabled(false);
        contra.setEnabled(false);
        resol.setEnabled(false);
        menuRed.setClosedOnTouchOutside(true);
        menubleu.setClosedOnTouchOutside(true);
        fab1.setOnClickListener(clickListener);
        fab2.setOnClickListener(clickListener);
        fab3.setOnClickListener(clickListener);
        contra.setOnClickListener(clickListener);
        resol.setOnClickListener(clickListener);
        // Both fields hold the same view: one typed as CameraViewInterface, whose getSurface feeds
        // the client, and one as a plain View.
        mUVCCameraView = findViewById(R.id.camera_view1);
        mTextureView = findViewById(R.id.camera_view1);

        // initUSBMonitor is given listener, so attach, detach and connect events from the helper
        // drive the connection flow below. registerUSB in onStart has to run after this call.
        mCameraHelper = Camera_Helper.getInstance();
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, listener);
        mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

    }
    /**
     * Forwards a control id and value to the client and returns the client's result. It returns 0
     * without doing anything when no client is connected, so the popup can be opened safely before
     * a camera is present.
     */
    public int setModelValue(final int what, final int value) {
        return mCameraClient != null ? mCameraClient.setValue(what, value) : 0;
    }
    /**
     * Posts the notification shown while recording. Its content intent reopens this activity, and
     * its two actions broadcast ACTION_TAKE_PHOTO and ACTION_TAKE_VIDEO.
     */
    private void updateNotification() {

        BitmapFactory.decodeResource(getResources(),R.drawable.camera);
        // Both notification builders use R.string.app_name as the request code and the
        // notification id, so each post replaces the last one instead of adding a second
        // notification.
        PendingIntent if1 = PendingIntent.getActivity(this, R.string.app_name,
                new Intent(this, CamActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent p1 = PendingIntent.getBroadcast(this, R.string.app_name,
                new Intent(ACTION_TAKE_PHOTO), PendingIntent.FLAG_UPDATE_CURRENT);
        // Unlike the idle notification, this video action is FLAG_ONE_SHOT, so its PendingIntent
        // can be sent only once.
        PendingIntent p2 = PendingIntent.getBroadcast(this, R.string.app_name,
                new Intent(ACTION_TAKE_VIDEO), PendingIntent.FLAG_ONE_SHOT);
        Notification notification = new NotificationCompat.Builder(this,CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.takevideo)
                .setContentIntent(if1)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .addAction(R.drawable.ic_camera_alt_black_24dp,getString(R.string.learn_more),p1)
                .addAction(R.drawable.ic_videocam_black_24dp,getString(R.string.stop),p2)
                .build();
        // The same id as sendNotification, so this replaces the idle notification.
        mNotificationManager.notify(R.string.app_name, notification);


    }
    /**
     * Posts the notification used when not recording. It has the same reopen intent and broadcast
     * actions as updateNotification, but a different icon and video label, and both actions use
     * FLAG_UPDATE_CURRENT.
     */
    public void sendNotification() {
        PendingIntent if1=PendingIntent.getActivity(this,R.string.app_name,
                new Intent(this,CamActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent p1= PendingIntent.getBroadcast(this,R.string.app_name,
                new Intent(ACTION_TAKE_PHOTO),PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent p2= PendingIntent.getBroadcast(this,R.string.app_name,
                new Intent(ACTION_TAKE_VIDEO),PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification=new NotificationCompat.Builder(this,CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_frame_circle)
                .setContentIntent(if1)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .addAction(R.drawable.ic_camera_alt_black_24dp,getString(R.string.learn_more),p1)
                .addAction(R.drawable.ic_videocam_black_24dp,getString(R.string.takevideo),p2);
        // The shared id makes this replace the recording notification posted by
        // updateNotification.
        mNotificationManager.notify(R.string.app_name,notification.build());
    }
    /**
     * This runs on its own thread. Its looper is told to quit before Looper.loop, so the loop
     * returns and the thread ends once the check is done.
     */
    public void check(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }Looper.prepare();
                // Brings the record button, timer text and Counter_Service into line with the
                // client's own recording flag. It does nothing when no client exists.
                if (mCameraClient != null) {
                    if (mCameraClient.isRecording()) {
                        updateNotification();
                        // The second argument is a delay in milliseconds. 0 posts the changes to
                        // the UI thread at once.
                        CamActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fab2.setImageResource(R.drawable.ic_videocam_off_black_24dp);
                                texv.setVisibility(View.VISIBLE);
                            }
                        }, 0);
                        // Counter_Service is started together with recording and stopped with it.
                        // The elapsed time it broadcasts reaches updateUI through
                        // broadcastReceiver.
                        intentt = new Intent(CamActivity.this, Counter_Service.class);
                        startService(intentt);
                    }else {
                        CamActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fab2.setImageResource(R.drawable.ic_videocam_black_24dp);
                                texv.setVisibility(View.INVISIBLE);
                            }
                        }, 0);
                        // The stop is wrapped in a try so that a failure while stopping the timer
                        // service does not end this worker thread.
                        try {
                            intentt = new Intent(CamActivity.this, Counter_Service.class);
                            stopService(intentt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }}
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();

    }
    /**
     * Detaches the preview surface from the client so frames stop going to a view that is being
     * hidden, and disables the buttons. The unregister call pairs with the register in onResume,
     * so the two must stay balanced.
     */
    @Override
    public void onPause() {
        if(DEBUG) Log.v(TAG, "onPause:");
        // The client is left connected; only its surface is removed, so onResume can add it back
        // without reconnecting.
        if (mCameraClient != null) {
            mCameraClient.removeSurface(mUVCCameraView.getSurface());
        }
        disablebut();
        unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Reattaches the preview surface and enables the buttons only when a client already exists. It
     * also registers mMessageReceiver for the "some_unique_name" action, which carries the rec and
     * stop messages.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(DEBUG) Log.v(TAG, "onResume:");
        if (mCameraClient != null) {
            mCameraClient.addSurface(mUVCCameraView.getSurface(), false);
            enablebut();
        }registerReceiver(mMessageReceiver,new IntentFilter("some_unique_name"));

    }

    /**
     * Registers the timer receiver and USB monitoring. Both are undone in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Receives the elapsed-time broadcasts handled by updateUI.
        registerReceiver(broadcastReceiver,new IntentFilter("com.javacodegeeks.android.androidtimerexample.MainActivity"));
        if (mCameraHelper != null) {
            mCameraHelper.registerUSB();
        }

    }
    /**
     * Undoes onStart in the same pairing: the receiver is unregistered and USB monitoring stops.
     * The client is not released here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
        }
    }
    /**
     * Callbacks from Camera_Helper that run the connection flow: attach asks for permission,
     * connect builds the client, and detach tears everything down.
     */
    private final Camera_Helper.OnMyDevConnectListener listener = new Camera_Helper.OnMyDevConnectListener() {
        @Override
        public void onAttachDev(UsbDevice device) {
            // Index 0 asks for permission on the first device the helper knows about.
            if (!isRequest) {
                isRequest = true;
                if (mCameraHelper != null) {
                    mCameraHelper.requestPermission(0);
                }
            }
        }
        @Override
        public void onDettachDev(UsbDevice device) {
            // isRequest is cleared here so the next attach asks for permission again.
            if (isRequest) {
                isRequest = false;
                mCameraHelper.closeCamera();
                showShortMsg(device.getDeviceName() + " is out");

            }
            // The client is released and set to null, so queued tasks and later null checks see
            // that no camera is present.
            if (mCameraClient != null) {
                mCameraClient.release();
                mCameraClient = null;
            }
            if (mCameraClient != null) {
                mCameraClient.disconnect();
                mCameraClient.release();
                mCameraClient = null;
            }
            // Buttons go back to disabled until the next successful onConnect.
            disablebut();

        }
        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            // A failed connect leaves mCameraClient as it was and only shows a message.
            if (!isConnected) {
                showShortMsg("fail to connect,please check resolution params");
                isPreview = false;
            } else {
                isPreview = true;

                // Passing mCameraListener means onConnect adds the preview surface and enables the
                // buttons once the connection completes.
                mCameraClient = new Camera_Client(CamActivity.this, mCameraListener);
                // Only the first device in the helper's list is selected, so with several cameras
                // attached only that one is used.
                mCameraClient.select(mCameraHelper.getUsbDeviceList().get(0));
                Log.d("devi",""+mCameraHelper.getUsbDeviceList().get(0));
                mCameraClient.connect();
                showShortMsg("connecting");

            }
        }
        @Override
        public void onDisConnectDev(UsbDevice device) {
            // Only a message is shown here; releasing the client happens in onDettachDev.
            showShortMsg("disconnecting");
        }
    };
    /**
     * Goes through runOnUiThread so the client callback and the worker threads can call it and
     * still change the views on the UI thread.
     */
    private  void enablebut(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fab1.setEnabled(true);
                fab2.setEnabled(true);
                fab3.setEnabled(true);
                contra.setEnabled(true);
                resol.setEnabled(true);
            }
        });
    }
    /**
     * Goes through runOnUiThread like enablebut, so onPause, onDestroy and the detach callback can
     * call it from any thread.
     */
    private  void disablebut(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fab1.setEnabled(false);
                fab2.setEnabled(false);
                fab3.setEnabled(false);
                contra.setEnabled(false);
                resol.setEnabled(false);

            }
        });
    }
    /**
     * Handles the timer broadcasts from Counter_Service. It is registered from onStart to onStop,
     * so the timer text also updates while the activity is visible but paused.
     */
    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * Switches the record button icon and the timer text when a rec or stop message arrives. Any
     * other message value changes nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            message = intent.getStringExtra("message");

            // The resolution button is disabled during recording and enabled again on stop, so the
            // picture size cannot be changed through the dialog while recording.
            if (message.equals("rec")) {
                fab2.setImageResource(R.drawable.ic_videocam_off_black_24dp);
                texv.setVisibility(View.VISIBLE);
                resol.setEnabled(false);
            }else if(message.equals("stop")){
                fab2.setImageResource(R.drawable.ic_videocam_black_24dp);
                texv.setVisibility(View.INVISIBLE);
                resol.setEnabled(true);
            }

        }
    };

    /**
     * Turns a total number of seconds into minutes and zero-padded seconds. For example, time 125
     * gives mins 2 and secs 5, which shows as "2:05". A missing extra counts as 0 and shows
     * "0:00".
     */
    private void updateUI(Intent intent)
    {
        int counter = intent.getIntExtra("time",0);
        Log.d("Hello","Time "+ counter);
        int mins = counter/60;
        int secs = counter%60;
        // %02d pads the seconds to two digits, so 65 seconds shows as 1:05 and not 1:5.
        String timerText = String.valueOf(mins) + ":" + String.format("%02d",secs);
        texv.setText(timerText);
    }
    /**
     * Sends a media-scanner broadcast for one file so that a new photo or video is added to the
     * media store and appears in gallery apps.
     */
    private void scanMedia(String path) {
        Uri uri=Uri.fromFile(new File(path));
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanFileIntent);
    }
    /**
     * Releases the file helper, the USB helper and the client in that order, then disables the
     * buttons. The client field is set to null so any task still queued finds no camera.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.utils.FileUtils.releaseFile();
        if (mCameraHelper != null)
            mCameraHelper.release();
        if (mCameraClient != null) {
            mCameraClient.release();
            mCameraClient = null;
        }
        disablebut();

    }
    private void showShortMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * CameraDialog calls this to get the monitor it uses to list and open USB devices. It relies
     * on the helper created in onCreate.
     */
    @Override
    public USBMonitor getUSBMonitor() {
        return mCameraHelper.getUSBMonitor();
    }
    /**
     * Shows a short toast only when the dialog was canceled; a confirmed result does nothing here.
     */
    @Override
    public void onDialogResult(boolean canceled) {

        if (canceled) {
            showShortMsg("取消操作");
        }
    }
    /**
     * Forwards to the helper, so it needs onCreate to have run first.
     */
    public boolean isCameraOpened() {
        return mCameraHelper.isCameraOpened();
    }
    /**
     * The surface callbacks are left empty because the surface is handed to the client directly in
     * onConnect, onResume and onPause.
     */
    @Override
    public void onSurfaceDestroy(final CameraViewInterface view, final Surface surface) {

    }

    @Override
    public void onSurfaceCreated(final CameraViewInterface view, final Surface surface) {


    }
    @Override
    public void onSurfaceChanged(final CameraViewInterface view, final Surface surface, final int width, final int height) {


    }


    /**
     * Lists the sizes the client reports and rebuilds the client at the chosen one. Choosing an
     * item resizes the current client, queues a teardown of that client, puts a new client in the
     * field at once, and connects the new client on a worker thread after a delay.
     */
    private void showResolutionListDialog() throws RemoteException {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_list, null);
        ListView rlv = rootView.findViewById(R.id.listview_dialog);
        // resl is called on the current client when the dialog opens, so this needs a connected
        // client. The button that opens the dialog is enabled only after onConnect.
        rlv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, mCameraClient.resl()));
        rlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String resolution = (String) parent.getItemAtPosition(position);
                // Items have the form width x height. For example, "1280x720" splits into
                // {"1280","720"}, giving width 1280 and height 720. An item with no "x" yields one
                // part, skips the rebuild, and only closes the dialog.
                String[] tempArr = resolution.split("x");
                if (tempArr != null && tempArr.length >= 2) {
                    int width = Integer.parseInt(tempArr[0]);
                    int height = Integer.parseInt(tempArr[1]);
                    // The resize is sent to the old client before it is replaced.
                    mCameraClient.resize(width, height);

                    // The old client's teardown is queued to run later, and a new client is
                    // assigned straight after, so the task holds on to the old client.
                    final ICameraClient oldClient = mCameraClient;
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (oldClient != null) {
                                oldClient.disconnect();
                                oldClient.release();
                                oldClient.removeSurface(mUVCCameraView.getSurface());
                            }
                        }
                    }, 0);

                    // The field now holds the new, unconnected client, so taps that arrive before
                    // the reconnect below finishes act on a client that has no connection yet.
                    mCameraClient = new Camera_Client(CamActivity.this, mCameraListener);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The new client is connected only after this 500 ms sleep, which
                                // runs after the old client's teardown was queued.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Re-reads the field after the sleep, because a detach during the wait
                            // may already have set it to null.
                            if (mCameraClient != null) {
                                mCameraClient.select(mCameraHelper.getUsbDeviceList().get(0));
                                mCameraClient.connect();
                            }

                        }
                    }).start();


                }
                // Runs for both valid and malformed items, so the dialog always closes after a
                // tap.
                mDialog.dismiss();
            }
        });
        builder.setView(rootView);
        mDialog = builder.create();
        mDialog.show();
    }
    /**
     * One listener for all five floating buttons, told apart by view id. Capture and record work
     * is queued as events instead of running on the UI thread.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.contra:
                    menubleu.close(true);
                    // The counter opens the popup on the first tap and closes it on the second,
                    // resetting it so the cycle repeats.
                    click++;
                    if(click==1) {
                        showPopup();
                    }
                    else if(click==2)
                    {
                        popupWindow.dismiss();
                        click=0;
                    }
                    break;

                // Still capture. The file name comes from the current date and time, so each
                // capture gets its own file in the photos folder. The file is then passed to the
                // media scanner.
                case R.id.fab1:
                    if (DEBUG) Log.v(TAG, "onClick:still capture");
                    if (mCameraClient != null) {
                        queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                // A detach may clear the client before this task runs.
                                if (mCameraClient == null) return;
                                // This local shadows the field of the same name; the path is built
                                // fresh for each capture.
                                String shared = Environment.getExternalStorageDirectory() + File.separator
                                        + "endoscope2/photos" + File.separator + FileUtils.getDateTimeString() + ".jpg";

                                mCameraClient.captureStill(shared);
                                // The scan is requested straight after captureStill returns.
                                scanMedia(shared);
                                Toast.makeText(CamActivity.this, "save:" + shared, Toast.LENGTH_SHORT).show();
                            }
                        }, 0);

                    }break;
                // Record toggle. Stopping also stops Counter_Service and puts back the idle
                // notification. Starting posts the recording notification and starts
                // Counter_Service, whose broadcasts drive the timer text.
                case R.id.fab2:
                    if (DEBUG) Log.v(TAG, "onClick:record");
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // One button toggles recording. The current state comes from the
                            // client, not from a local flag. A detach may clear the client before
                            // this task runs.
                            if (mCameraClient == null) return;
                            // The branch is chosen from the client's recording state when the task
                            // runs, not when the button was tapped.
                            if (mCameraClient.isRecording()) {
                                mCameraClient.stopRecording();
                                try {
                                    intentt = new Intent(CamActivity.this, Counter_Service.class);
                                    stopService(intentt);
                                }catch (Exception e)
                                {  e.printStackTrace();
                                }

                                // Replaces the recording notification with the idle one, which has
                                // the same id.
                                sendNotification();
                                String video=Environment.getExternalStorageDirectory() + File.separator
                                        + "endoscope2/videos" + File.separator + FileUtils.getDateTimeString() + ".mp4";
                                scanMedia(video);
                                Toast.makeText(CamActivity.this, "save:" + video, Toast.LENGTH_SHORT).show();
                                CamActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        fab2.setImageResource(R.drawable.ic_videocam_black_24dp);
                                    }
                                }, 0);


                            }else {
                                // After startRecording, the recording notification and the timer
                                // service are started whatever the call returned.
                                if (mCameraClient != null) {
                                    mCameraClient.startRecording();
                                }updateNotification();
                                // Starts the elapsed-time counter whose broadcasts update the
                                // timer text through updateUI.
                                intentt=new Intent(CamActivity.this, Counter_Service.class);
                                startService(intentt);
                                String video=Environment.getExternalStorageDirectory() + File.separator
                                        + "endoscope2/videos" + File.separator + FileUtils.getDateTimeString() + ".mp4";

                                Toast.makeText(CamActivity.this, "recording...", Toast.LENGTH_SHORT).show();
                                CamActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fab2.setImageResource(R.drawable.ic_videocam_off_black_24dp);
                                    }
                                }, 0);
                            }
                        }

                    }, 0);
                    break;
                // Makes sure a client exists and selects the first listed device, then sends the
                // task to the back and finishes the activity. No connect call is made on this
                // path.
                case R.id.fab3:
                    if (DEBUG) Log.v(TAG, "onClick:start");
                    if(mCameraClient==null)
                    { mCameraClient = new Camera_Client(CamActivity.this, mCameraListener);

                    }mCameraClient.select(mCameraHelper.getUsbDeviceList().get(0));
                    // moveTaskToBack runs before finish, so the whole task goes to the background
                    // instead of showing the screen behind it.
                    moveTaskToBack(true);
                    finish();
                    break;

                // RemoteException thrown while building the resolution list is caught here and
                // only printed, so the tap then has no visible result.
                case R.id.resol:
                    try {
                        showResolutionListDialog();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };
    /**
     * Connection callbacks for every Camera_Client created in this activity. The field is final,
     * so each client rebuilt by the resolution dialog reports to the same handler.
     */
    private final ICameraClientCallback mCameraListener = new ICameraClientCallback() {

        @Override
        public void onConnect() {
            if (DEBUG) Log.v(TAG, "onConnect:");
            // The preview surface is attached only after the connection completes, which is why
            // onConnectDev and the resolution dialog add no surface themselves.
            mCameraClient.addSurface(mUVCCameraView.getSurface(), false);
            enablebut();
            // UVC_Service is started on each successful connect, including each reconnect after a
            // resolution change.
            Intent intent = new Intent(CamActivity.this, UVC_Service.class);
            startService(intent);
        }

        // Only logs; the client is released in the detach callback and onDestroy, not here.
        @Override
        public void onDisconnect() {
            if (DEBUG) Log.v(TAG, "onDisconnect:");
        }
    };
    /**
     * Builds and shows the image-settings popup. Saved values are loaded and sent to the camera
     * first, then the listeners are attached so that each drag sends a new value and saves it. A
     * new popup and new seek bar views are made on every open, replacing those from the last one.
     */
    private void showPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View Layout = inflater.inflate(R.layout.setting_dialog,null);
        mSeekBrightness=Layout.findViewById(R.id.seekbar_brightness);
        mSeekContrast=Layout.findViewById(R.id.seekbar_contrast);
        mSeekHue=Layout.findViewById(R.id.seekbar_hue);
        mSeekSaturation=Layout.findViewById(R.id.seekbar_saturation);
        mSeekSharpness=Layout.findViewById(R.id.seekbar_sharpness);
        mSeekGamma=Layout.findViewById(R.id.seekbar_gamma);

        llayout_brightness=Layout.findViewById(R.id.llayout_brightness);
        llayout_contrast=Layout.findViewById(R.id.llayout_contrast);
        llayout_hue=Layout.findViewById(R.id.llayout_hue);
        llayout_saturation=Layout.findViewById(R.id.llayout_saturation);
        llayout_sharpness=Layout.findViewById(R.id.llayout_sharpness);
        llayout_gamma=Layout.findViewById(R.id.llayout_gamma);

        liner=Layout.findViewById(R.id.liner);
        buttonsl=Layout.findViewById(R.id.buttons);
        close=Layout.findViewById(R.id.close);
        reset=Layout.findViewById(R.id.reset);
        // The popup is full width and as tall as its content, centered over the root layout.
        popupWindow = new PopupWindow(Layout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(RelativeLayout1, Gravity.CENTER,0,0);

        // The second argument is the value used when nothing is saved yet. For example, on a first
        // run contrast comes back as 55 and gamma as 58, the same numbers the reset button
        // applies.
        contrast = PreferenceManager.getDefaultSharedPreferences(CamActivity.this).getInt("contrast",55);
        brightness = PreferenceManager.getDefaultSharedPreferences(CamActivity.this).getInt("brightness",53);
        hue = PreferenceManager.getDefaultSharedPreferences(CamActivity.this).getInt("hue",53);
        saturation = PreferenceManager.getDefaultSharedPreferences(CamActivity.this).getInt("saturation",32);
        sharpness = PreferenceManager.getDefaultSharedPreferences(CamActivity.this).getInt("sharpness",32);
        gamma = PreferenceManager.getDefaultSharedPreferences(CamActivity.this).getInt("gamma",58);
        // These setProgress calls come before any change listener is attached, so they only move
        // the bars. That is why the values are also sent to the camera explicitly below.
        mSeekContrast.setProgress(contrast);
        mSeekBrightness.setProgress(brightness);
        mSeekHue.setProgress(hue);
        mSeekSaturation.setProgress(saturation);
        mSeekSharpness.setProgress(sharpness);
        mSeekGamma.setProgress(gamma);
        // hue, saturation, sharpness and gamma control ids
        setModelValue(MODE_CONTRAST, contrast);
        setModelValue(MODE_BRIGHTNESS, brightness);
        setModelValue(0x80000004,hue);
        setModelValue(0x80000008,saturation);
        setModelValue(0x80000010,sharpness);
        setModelValue(0x80000020,gamma);
        // Closing resets the tap counter so the next contra tap opens the popup again instead of
        // trying to close it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                click=0;
            }
        });
        // Restores the same defaults used when loading preferences. Because the listeners are
        // already attached when this runs, each setProgress call also fires onProgressChanged,
        // which sends the value again and saves it as the new preference.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setModelValue(MODE_CONTRAST, 55);
                setModelValue(MODE_BRIGHTNESS,53);
                setModelValue(0x80000004,53);
                setModelValue(0x80000008, 32);
                setModelValue(0x80000010,32);
                setModelValue(0x80000020,58);
                mSeekContrast.setProgress(55);
                mSeekBrightness.setProgress(53);
                mSeekHue.setProgress(53);
                mSeekSaturation.setProgress(32);
                mSeekSharpness.setProgress(32);
                mSeekGamma.setProgress(58);
            }
        });
        // Each bar runs from 0 to 100, and the value is passed to setModelValue unchanged.
        mSeekBrightness.setMax(100);
        mSeekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
                // Runs for every change, including setProgress calls made in code. Each value goes
                // to the camera at once and is saved with apply, which writes to disk in the
                // background.
                setModelValue(MODE_BRIGHTNESS, progress);
                PreferenceManager.getDefaultSharedPreferences(CamActivity.this).edit().putInt("brightness",progress).apply();
            }

            // While the user drags, every other row and the button bar are hidden and the
            // container turns transparent. Only the active row keeps a black background, so most
            // of the preview shows through.
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                llayout_contrast.setVisibility(View.INVISIBLE);
                llayout_hue.setVisibility(View.INVISIBLE);
                llayout_saturation.setVisibility(View.INVISIBLE);
                llayout_sharpness.setVisibility(View.INVISIBLE);
                llayout_gamma.setVisibility(View.INVISIBLE);
                buttonsl.setVisibility(View.INVISIBLE);
                liner.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                llayout_brightness.setBackgroundColor(getResources().getColor(R.color.black));
            }

            // Restores the layout that start tracking changed: all rows and buttons visible, a
            // black container, and a transparent active row.
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                llayout_contrast.setVisibility(View.VISIBLE);
                llayout_hue.setVisibility(View.VISIBLE);
                llayout_saturation.setVisibility(View.VISIBLE);
                llayout_sharpness.setVisibility(View.VISIBLE);
                llayout_gamma.setVisibility(View.VISIBLE);
                buttonsl.setVisibility(View.VISIBLE);
                liner.setBackgroundColor(getResources().getColor(R.color.black));
                llayout_brightness.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        });
        // Contrast follows the same pattern as brightness: 0 to 100, sent and saved on each
        // change, with the other rows hidden while dragging.
        mSeekContrast.setMax(100);
        mSeekContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
                setModelValue(MODE_CONTRAST, progress);
                PreferenceManager.getDefaultSharedPreferences(CamActivity.this).edit().putInt("contrast" ,progress).apply();
            }
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                llayout_brightness.setVisibility(View.INVISIBLE);
                llayout_hue.setVisibility(View.INVISIBLE);
                llayout_saturation.setVisibility(View.INVISIBLE);
                llayout_sharpness.setVisibility(View.INVISIBLE);
                llayout_gamma.setVisibility(View.INVISIBLE);
                buttonsl.setVisibility(View.INVISIBLE);
                liner.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                llayout_contrast.setBackgroundColor(getResources().getColor(R.color.black));
            }
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                llayout_brightness.setVisibility(View.VISIBLE);
                llayout_hue.setVisibility(View.VISIBLE);
                llayout_saturation.setVisibility(View.VISIBLE);
                llayout_sharpness.setVisibility(View.VISIBLE);
                llayout_gamma.setVisibility(View.VISIBLE);
                buttonsl.setVisibility(View.VISIBLE);
                liner.setBackgroundColor(getResources().getColor(R.color.black));
                llayout_contrast.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }});
        // Hue uses id 0x80000004 and the "hue" preference key, with the same hide-and-restore
        // behavior.
        mSeekHue.setMax(100);
        mSeekHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
                setModelValue(0x80000004, progress);
                PreferenceManager.getDefaultSharedPreferences(CamActivity.this).edit().putInt("hue",progress).apply();
            }
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                llayout_brightness.setVisibility(View.INVISIBLE);
                llayout_contrast.setVisibility(View.INVISIBLE);
                llayout_saturation.setVisibility(View.INVISIBLE);
                llayout_sharpness.setVisibility(View.INVISIBLE);
                llayout_gamma.setVisibility(View.INVISIBLE);
                buttonsl.setVisibility(View.INVISIBLE);
                liner.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                llayout_hue.setBackgroundColor(getResources().getColor(R.color.black));
            }
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                llayout_brightness.setVisibility(View.VISIBLE);
                llayout_contrast.setVisibility(View.VISIBLE);
                llayout_saturation.setVisibility(View.VISIBLE);
                llayout_sharpness.setVisibility(View.VISIBLE);
                llayout_gamma.setVisibility(View.VISIBLE);
                buttonsl.setVisibility(View.VISIBLE);
                liner.setBackgroundColor(getResources().getColor(R.color.black));
                llayout_hue.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        });
        // Saturation uses id 0x80000008 and the "saturation" key, in the same pattern.
        mSeekSaturation.setMax(100);
        mSeekSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
                setModelValue(0x80000008, progress);
                PreferenceManager.getDefaultSharedPreferences(CamActivity.this).edit().putInt("saturation",progress).apply();
            }
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                llayout_brightness.setVisibility(View.INVISIBLE);
                llayout_contrast.setVisibility(View.INVISIBLE);
                llayout_hue.setVisibility(View.INVISIBLE);
                llayout_sharpness.setVisibility(View.INVISIBLE);
                llayout_gamma.setVisibility(View.INVISIBLE);
                buttonsl.setVisibility(View.INVISIBLE);
                liner.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                llayout_saturation.setBackgroundColor(getResources().getColor(R.color.black));
            }
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                llayout_brightness.setVisibility(View.VISIBLE);
                llayout_contrast.setVisibility(View.VISIBLE);
                llayout_hue.setVisibility(View.VISIBLE);
                llayout_sharpness.setVisibility(View.VISIBLE);
                llayout_gamma.setVisibility(View.VISIBLE);
                buttonsl.setVisibility(View.VISIBLE);
                liner.setBackgroundColor(getResources().getColor(R.color.black));
                llayout_saturation.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        });
        // Sharpness uses id 0x80000010 and the "sharpness" key, in the same pattern.
        mSeekSharpness.setMax(100);
        mSeekSharpness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
                setModelValue(0x80000010, progress);
                PreferenceManager.getDefaultSharedPreferences(CamActivity.this).edit().putInt("sharpness",progress).apply();
            }
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                llayout_brightness.setVisibility(View.INVISIBLE);
                llayout_contrast.setVisibility(View.INVISIBLE);
                llayout_hue.setVisibility(View.INVISIBLE);
                llayout_saturation.setVisibility(View.INVISIBLE);
                llayout_gamma.setVisibility(View.INVISIBLE);
                buttonsl.setVisibility(View.INVISIBLE);
                liner.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                llayout_sharpness.setBackgroundColor(getResources().getColor(R.color.black));
            }
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                llayout_brightness.setVisibility(View.VISIBLE);
                llayout_contrast.setVisibility(View.VISIBLE);
                llayout_hue.setVisibility(View.VISIBLE);
                llayout_saturation.setVisibility(View.VISIBLE);
                llayout_gamma.setVisibility(View.VISIBLE);
                buttonsl.setVisibility(View.VISIBLE);
                liner.setBackgroundColor(getResources().getColor(R.color.black));
                llayout_sharpness.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        });
        // Gamma uses id 0x80000020 and the "gamma" key, in the same pattern.
        mSeekGamma.setMax(100);
        mSeekGamma.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
                setModelValue(0x80000020, progress);
                PreferenceManager.getDefaultSharedPreferences(CamActivity.this).edit().putInt("gamma",progress).apply();
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                llayout_brightness.setVisibility(View.INVISIBLE);
                llayout_contrast.setVisibility(View.INVISIBLE);
                llayout_hue.setVisibility(View.INVISIBLE);
                llayout_saturation.setVisibility(View.INVISIBLE);
                llayout_sharpness.setVisibility(View.INVISIBLE);
                buttonsl.setVisibility(View.INVISIBLE);
                liner.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                llayout_gamma.setBackgroundColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                llayout_brightness.setVisibility(View.VISIBLE);
                llayout_contrast.setVisibility(View.VISIBLE);
                llayout_hue.setVisibility(View.VISIBLE);
                llayout_saturation.setVisibility(View.VISIBLE);
                llayout_sharpness.setVisibility(View.VISIBLE);
                buttonsl.setVisibility(View.VISIBLE);
                liner.setBackgroundColor(getResources().getColor(R.color.black));
                llayout_gamma.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        });
    }
    /**
     * Takes a layout but has an empty body, so calling it changes nothing.
     */
    public void start(final LinearLayout linear) {
    }
}
