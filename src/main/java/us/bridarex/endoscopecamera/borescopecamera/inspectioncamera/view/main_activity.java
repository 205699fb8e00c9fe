/*
 * Runs the app's home screen: a timed splash overlay, a floating menu and four buttons that lead
 * to the camera, the gallery, a rating dialog and a shop screen. onCreate reads first-run flags,
 * may start the intro screen for a result, creates photo and video folders on external storage,
 * and subscribes to Firebase values whose callbacks fill the ad and link fields and copy them into
 * default preferences. Camera and gallery taps go through ShowAd or ShowAd2, which show a loaded
 * interstitial and open the target once it closes, or open the target at once when none is ready.
 * onResume may rename a hidden folder, sends its files to the media scanner and reloads the native
 * ad, while Back asks for confirmation and also opens a rating dialog.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.ads.nativetemplates2.TemplateView2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.FirebaseApp;
import com.serenegiant.usb.Size;
import com.shashank.sony2.fancygifdialoglib.FancyGifDialog2;
import com.shashank.sony2.fancygifdialoglib.FancyGifDialogListener2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.R;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.UVCCameraHelper;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.android_10;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.serviceclient.ICameraClient;

/**
 * The activity is itself the click listener for the four main buttons; the floating menu items use
 * the separate clickListener field instead.
 */
public class main_activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Result code handled in onActivityResult: an OK result stores the returned account name and
     * passes pendingMessage to send.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Request code for the intro screen started from onCreate; its result decides whether the
     * first-start flag is cleared or this activity finishes.
     */
    public static final int REQUEST_CODE_INTRO = 2;
    private ProgressBar progressBarSplash;
    private RelativeLayout mainlayout_Splash;
    /**
     * Each reference gets its own listener in onCreate; nativeRef is read once per call_native_ad.
     */
    private Firebase interRef,nativeRef,rateTitleRef,linkRef,amazonRef;
    Firebase mRef4;
    private AlertDialog mDialog;
    /**
     * These stay null until the matching Firebase callback first answers; ShowAd, ShowAd2 and
     * ShowAd3 use admobAdUnit being non-null as the sign that the interstitial objects exist.
     */
    String nativeAdUnit,admobAdUnit, bannerAdUnit;
    private Button amazo;
    String amazonLink;
    public Button bcam ,bgall,otgb;
    LinearLayout ln;
    private FloatingActionMenu menuRed;
    private FloatingActionButton fab1,fab2,fab3,fab4,fab5;
    public ProgressBar circularProgressBar;
    /**
     * package_name feeds the share text, the store link in the rating dialogs and the subject and
     * body built in send.
     */
    String  pendingMessage; String zoom_text;String package_name = "us.bridarex.endoscopecamera.borescopecamera.inspectioncamera"; boolean doubleBackToExitPressedOnce = false;
    String accountName;RelativeLayout relaexit;
    private Firebase bannerRef;
    /**
     * prefs holds the firstrun flag; sp is the "ad" preference file whose "item2" flag picks the
     * rating dialog in onBackPressed.
     */
    SharedPreferences prefs,sp,sp2;
    String link,rateTitle,accountName2;
    private String title,messag2;
    private static final String ACTION_USB_PERMISSION = "us.bridarex.endoscopecamera.bridarex.usb.USB_PERMISSION";

    /**
     * Three interstitials share one unit id so the camera, gallery and OTG-success flows each keep
     * their own loaded ad and listener.
     */
    InterstitialAd mInterstitialAd,mInterstitialAd2,mInterstitialAd3;
    LinearLayout relativeLayout1;
    /**
     * folder holds the "folder" preference string, compared with "yes" in onResume.
     */
    private String folder,existValue;
    private Animation mShakeAnimation;

    private UVCCameraHelper mCameraHelper;
    /**
     * Released and cleared only from the Yes button of the exit dialog, and only when non-null.
     */
    private ICameraClient mCameraClient;
    /**
     * Key in default preferences; a missing value reads as true, meaning the intro still has to be
     * completed.
     */
    public static final String PREF_KEY_FIRST_START = "com.heinrichreimersoftware.materialintro.demo.PREF_KEY_FIRST_START";
    Context context;
    /**
     * Paused, resumed and destroyed with the activity lifecycle, each time only if it was set.
     */
    AdView mAdView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitymain);
        // Both reads default to an empty string when the key has never been written.
        folder= PreferenceManager.getDefaultSharedPreferences(this).getString("folder", "");
        existValue= PreferenceManager.getDefaultSharedPreferences(this).getString("exist", "");
        sp = this.getSharedPreferences("ad", Context.MODE_PRIVATE);

         // The splash views overlay the main layout until the delayed step below hides them.
         mainlayout_Splash = findViewById(R.id.mainlayout_Splash);
         progressBarSplash = findViewById(R.id.progressBar_Splash);

        TextView txtAppName = findViewById(R.id.txtAppName);

        final ImageView imgLogoSplash1 = findViewById(R.id.imageLogoSplash1);
        final ImageView imgLogoSplash2 = findViewById(R.id.imageLogoSplash2);
        final ImageView imgLogoSplash3 = findViewById(R.id.imageLogoSplash3);
        final ImageView imgLogoSplash4 = findViewById(R.id.imageLogoSplash4);


        Animation animFromTopSplash = AnimationUtils.loadAnimation(main_activity.this, R.anim.logo_from_top);

        Animation animLideFromLeftSplash = AnimationUtils.loadAnimation(main_activity.this, R.anim.logo_from_left);
        imgLogoSplash3.setAnimation(animLideFromLeftSplash);

        Animation animLideFromRightSplash = AnimationUtils.loadAnimation(main_activity.this, R.anim.logo_from_right);
        imgLogoSplash4.setAnimation(animLideFromRightSplash);

        Animation animFromBottomSplash = AnimationUtils.loadAnimation(main_activity.this, R.anim.from_bottom);
        txtAppName.setAnimation(animFromBottomSplash);
        progressBarSplash.setAnimation(animFromBottomSplash);
        // Two delays measured from onCreate: at 2000 ms the two remaining logos appear, at 5000 ms
        // the whole splash overlay is set to GONE so the buttons beneath become reachable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgLogoSplash2.setVisibility(View.VISIBLE);
                imgLogoSplash1.setVisibility(View.VISIBLE);

            }
        }, 2000);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mainlayout_Splash.setVisibility(View.GONE);
            }
        }, 5000);



        menuRed = findViewById(R.id.menu_red);
        fab1 = findViewById(R.id.fab1);
        fab2 = findViewById(R.id.fab2);
        fab3 = findViewById(R.id.fab3);
        fab4 = findViewById(R.id.fab4);
        fab5 = findViewById(R.id.fab5);

        // Touching outside the open floating menu closes it.
        menuRed.setClosedOnTouchOutside(true);
        fab1.setOnClickListener(clickListener);
        fab2.setOnClickListener(clickListener);
        fab3.setOnClickListener(clickListener);
        fab4.setOnClickListener(clickListener);
        fab5.setOnClickListener(clickListener);


        // ln wraps the native ad template and is only made visible once an ad has loaded.
        ln =  findViewById(R.id.ln);
        bcam = findViewById(R.id.bcam);
        amazo = findViewById(R.id.amazon);

        bgall = findViewById(R.id.bgall);
        otgb = findViewById(R.id.otgb);

        // Shown for the 3 second wait before the OTG check from fab1 and from the first-run
        // dialog.
        circularProgressBar = findViewById(R.id.progressBar1);
        bcam.setOnClickListener(main_activity.this);
        bgall.setOnClickListener(main_activity.this);
        otgb.setOnClickListener(main_activity.this);

        amazo.setOnClickListener(main_activity.this);


        // On the very first launch the OTG dialog is shown and the flag is written false right
        // away, so later launches skip it whether the user pressed Ok or Skip.
        prefs = getSharedPreferences("us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view", MODE_PRIVATE);
        if (prefs.getBoolean("firstrun", true)) {

            showotg();
            prefs.edit().putBoolean("firstrun", false).apply();
        }

        // With a missing flag this starts the intro for a result; onActivityResult clears the flag
        // only on RESULT_OK, otherwise it stores true again and finishes this activity, so the
        // intro returns on the next launch.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(PREF_KEY_FIRST_START, true)) {

            Intent i = new Intent(this, intro_activity.class);
            startActivityForResult(i, REQUEST_CODE_INTRO);
        }


        // This local named folder shadows the preference field of the same name for the rest of
        // onCreate; mkdirs also creates the shared endoscope2 parent, and the exists checks make
        // later launches skip the work.
        File folder = new File(Environment.getExternalStorageDirectory() +
                File.separator + "endoscope2/photos");

        if (!folder.exists()) {
            folder.mkdirs();
        }


        File folder2 = new File(Environment.getExternalStorageDirectory() +
                File.separator + "endoscope2/videos");
        if (!folder2.exists()) {
            folder2.mkdirs();
        }


        // Each reference below is paired with a listener further down; the values they deliver are
        // copied into default preferences under the keys "inter", "link", "banner", "amazon",
        // "native" and "ratetitle".
        FirebaseApp.initializeApp(this);
        //Initi Firebase
        interRef = new Firebase("https://config-store.example/camera-inspections-inter");
        bannerRef = new Firebase("https://config-store.example/borescope-camera-banner");
        nativeRef = new Firebase("https://config-store.example/sewer-camera-native");
        linkRef = new Firebase("https://config-store.example/link27sdk");
        rateTitleRef =  new Firebase("https://config-store.example/rateV");
        amazonRef =  new Firebase("https://config-store.example/plumbing-camera-amazon");


        // A value listener fires with the current value and again on every change; each call
        // builds three fresh interstitials with the new unit id and starts loading them, replacing
        // any earlier ones.
        interRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                admobAdUnit = dataSnapshot.getValue(String.class);
                PreferenceManager.getDefaultSharedPreferences(main_activity.this).edit().putString("inter", admobAdUnit).apply();

                mInterstitialAd = new InterstitialAd(main_activity.this);
                mInterstitialAd.setAdUnitId(admobAdUnit);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());


                mInterstitialAd2 = new InterstitialAd(main_activity.this);
                mInterstitialAd2.setAdUnitId(admobAdUnit);
                mInterstitialAd2.loadAd(new AdRequest.Builder().build());

                mInterstitialAd3 = new InterstitialAd(main_activity.this);
                mInterstitialAd3.setAdUnitId(admobAdUnit);
                mInterstitialAd3.loadAd(new AdRequest.Builder().build());



                }
            @Override
            public void onCancelled(FirebaseError error) {
            }
        });

        // Only stored; nothing in this activity reads the "link" value back.
        linkRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                link = dataSnapshot.getValue(String.class);

                PreferenceManager.getDefaultSharedPreferences(main_activity.this).edit().putString("link", link).apply();
            }
            @Override
            public void onCancelled(FirebaseError error) {
            }
        });

        // Only the unit id is stored under "banner"; no banner view is loaded here.
        bannerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                bannerAdUnit = dataSnapshot.getValue(String.class);
                PreferenceManager.getDefaultSharedPreferences(main_activity.this).edit().putString("banner", bannerAdUnit).apply();}

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });

        // The shop button is hidden when the value is missing or empty and shown otherwise;
        // INVISIBLE keeps its space in the layout so the other buttons do not move.
        amazonRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                amazonLink = dataSnapshot.getValue(String.class);
                PreferenceManager.getDefaultSharedPreferences(main_activity.this).edit().putString("amazon", amazonLink).apply();

                if (amazonLink == null || amazonLink.isEmpty()){
                    amazo.setVisibility(View.INVISIBLE);
                }else {
                    amazo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });


        // First native ad load; onResume runs call_native_ad again, so a fresh launch starts two
        // loads.
        call_native_ad();

        // rate2 reads this stored title back and falls back to a string resource when it is empty
        // or absent.
        rateTitleRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                rateTitle = dataSnapshot.getValue(String.class);

                PreferenceManager.getDefaultSharedPreferences(main_activity.this).edit().putString("ratetitle", rateTitle).apply();
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });

    }

    /**
     * Handles the five floating menu items, each matched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The menu closes at once, the progress bar shows for 3000 ms, then
                // CheckOTGSupport runs, which itself returns early if the activity is finishing.
                case R.id.fab1:

                    circularProgressBar.setVisibility(View.VISIBLE);
                    menuRed.close(true);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            circularProgressBar.setVisibility(View.GONE);
                            CheckOTGSupport();
                        }
                    }, 3000);

                    break;
                // Started without a result, so reopening the intro here never changes the
                // first-start flag or closes this activity.
                case R.id.fab2:

                    Intent intent3 = new Intent(main_activity.this, intro_activity.class);
                    startActivity(intent3);
                    break;
                case R.id.fab3:
                    privacy();
                    menuRed.close(true);
                    break;
                case R.id.fab4:
                    showaboutUs();
                    menuRed.close(true);
                    break;
                // Sends a plain-text share containing the store link built from package_name.
                case R.id.fab5:
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + package_name);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                    menuRed.close(true);
                    break;
            }


        }
    };


    /**
     * Copies a file or a whole tree into dstDir under the source's own name. Example: srcDir
     * "/a/b", dstDir "/c" gives dst "/c/b"; child "/a/b/x.jpg" recurses with dstDir "/c/b" and
     * lands at "/c/b/x.jpg". Folders are only created by copyFile, so an empty source folder
     * leaves nothing at the destination. Each call catches its own exceptions, so a failing entry
     * is skipped while its siblings still copy; a null list() throws inside the try and that
     * folder is skipped.
     */
    public static void copyFileOrDirectory(String srcDir, String dstDir) {

        try {
            File src = new File(srcDir);
            File dst = new File(dstDir, src.getName());

            if (src.isDirectory()) {

                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1);

                }
            } else {
                copyFile(src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Broadcasts a scan request for one file so the media store picks it up; onResume calls this
     * for each entry of the endoscope folder.
     */
    private void scanMedia(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanFileIntent);
    }


    /**
     * Creates missing parent folders and an empty target, then copies source.size() bytes starting
     * at position 0 through file channels. If opening the source throws, the destination is never
     * opened; the finally block closes whichever channels were opened.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {

        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());

        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }

        }

    }

    /**
     * Non-cancellable first-run dialog: Ok shows the progress bar for 3000 ms and then runs
     * CheckOTGSupport, Skip just closes it.
     */
    public void showotg() {
        new FancyGifDialog2.Builder(main_activity.this)
                .setTitle("Check OTG Compatibility \u26a0")
                .setMessage("before using this app please check if your device support otg technology ")
                .setNegativeBtnText("Skip")
                .setPositiveBtnText("Ok")
                .setGifResource(R.drawable.otg)   //pass your gif, png or jpg
                .isCancellable(false)
                .OnPositiveClicked(new FancyGifDialogListener2() {
                    @Override
                    public void OnClick() {
                        circularProgressBar.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                circularProgressBar.setVisibility(View.GONE);
                                CheckOTGSupport();
                            }
                        }, 3000);


                    }
                })
                .OnNegativeClicked(new FancyGifDialogListener2() {
                    @Override
                    public void OnClick() {


                    }
                })
                .build();

    }

    /**
     * Reads the native unit id, stores it under "native" so other screens and adtest can use it,
     * then requests a native ad with that id and shows it in ln once it arrives.
     */
    public void call_native_ad() {
        // A single-value listener ends after its answer, so the calls from onResume add none
        // that stay.
        nativeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                nativeAdUnit = dataSnapshot.getValue(String.class);

                PreferenceManager.getDefaultSharedPreferences(main_activity.this).edit().putString("native", nativeAdUnit).apply();

                // The id comes straight from the snapshot; when the ad loads, the container is
                // made visible and the ad is bound to the template in the main layout.
                AdLoader adLoader = new AdLoader.Builder(main_activity.this, nativeAdUnit)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                                ln.setVisibility(View.VISIBLE);
                                TemplateView2 template = findViewById(R.id.my_templaten);
                                template.setNativeAd(unifiedNativeAd);


                            }
                        })
                        .build();
                adLoader.loadAd(new PublisherAdRequest.Builder().build());


            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
           }

    /**
     * Asks the package manager for the USB host feature and turns the boolean into the string
     * "true" or "false", so exactly one of the two dialogs below opens.
     */
    public void  CheckOTGSupport(){
        // The check runs 3 s after the tap, when the user may have left; a dialog on a finished
        // activity would crash.
        if (isFinishing()) {
            return;
        }
        String otgcompt =   String.valueOf(main_activity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST));

        if (otgcompt.equals("false")){
            // Unsupported case: both buttons only close the dialog and nothing else happens.
            new FancyGifDialog2.Builder(main_activity.this)
                    .setTitle("Sorry!")
                    .setMessage("Your device not support OTG technology")
                    .setNegativeBtnText("Skip")
                    .setPositiveBtnText("Ok")
                    .setGifResource(R.drawable.check_error)   //pass your gif, png or jpg
                    .isCancellable(false)
                    .OnPositiveClicked(new FancyGifDialogListener2() {
                        @Override
                        public void OnClick() {

                        }
                    })
                    .OnNegativeClicked(new FancyGifDialogListener2() {
                        @Override
                        public void OnClick() {

                        }
                    })
                    .build();
        }
        if (otgcompt.equals("true")) {
            // Supported case: pressing Ok leads to ShowAd3, which tries to show the third
            // interstitial after 500 ms.
            new FancyGifDialog2.Builder(main_activity.this)
                    .setTitle("congratulations")
                    .setMessage("Your device support OTG technology")
                    .setPositiveBtnText("Ok")
                    .setGifResource(R.drawable.check_done)
                    .isCancellable(false)
                    .OnPositiveClicked(new FancyGifDialogListener2() {
                        @Override
                        public void OnClick() {
                            ShowAd3();


                        }
                    })
                    .build();
        }
    }

    /**
     * Each main button plays the same bounce animation and starts its action in the same call, so
     * the next screen or dialog can open before the animation ends.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The camera button goes through ShowAd, which opens the camera either at once or
            // after the interstitial closes.
            case R.id.bcam:

                BounceInterpolator interpolator0 = new BounceInterpolator();
                Animation animation0 = AnimationUtils.loadAnimation(main_activity.this, R.anim.bounce_dash);
                animation0.setInterpolator(interpolator0);
                bcam.startAnimation(animation0);

                ShowAd();

                break;

            // The gallery button goes through ShowAd2 in the same way.
            case R.id.bgall:

                BounceInterpolator interpolator2 = new BounceInterpolator();
                Animation animation2 = AnimationUtils.loadAnimation(main_activity.this, R.anim.bounce_dash);
                animation2.setInterpolator(interpolator2);
                bgall.startAnimation(animation2);
                ShowAd2();
                break;

            // This button opens the rating dialog from rate3 rather than the OTG check.
            case R.id.otgb:

                BounceInterpolator interpolator = new BounceInterpolator();
                Animation animation = AnimationUtils.loadAnimation(main_activity.this, R.anim.bounce_dash);
                animation.setInterpolator(interpolator);
                otgb.startAnimation(animation);
                rate3();

                break;
            // Starts the activity class named amazo, independent of the link stored from
            // amazonRef.
            case R.id.amazon:
                BounceInterpolator interpolator4 = new BounceInterpolator();
                Animation animation4 = AnimationUtils.loadAnimation(main_activity.this, R.anim.bounce_dash);
                animation4.setInterpolator(interpolator4);
                amazo.startAnimation(animation4);
                startActivity(new Intent(main_activity.this, amazo.class));
                break;
        }
    }

    /**
     * Builds a dialog holding a WebView that renders inline HTML with a remote widget script; the
     * empty base URL and history URL are passed as given, and Close only dismisses the dialog.
     */
    public void amazon_dialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Title here");

        String data = "<script type=\"text/javascript\">\n" +
                "amzn_assoc_placement = \"adunit0\";\n" +
                "amzn_assoc_search_bar = \"true\";\n" +
                "amzn_assoc_tracking_id = \"YOUR_TRACKING_ID\";\n" +
                "amzn_assoc_search_bar_position = \"top\";\n" +
                "amzn_assoc_ad_mode = \"search\";\n" +
                "amzn_assoc_ad_type = \"smart\";\n" +
                "amzn_assoc_marketplace = \"amazon\";\n" +
                "amzn_assoc_region = \"US\";\n" +
                "amzn_assoc_title = \"Shop Related Products\";\n" +
                "amzn_assoc_default_search_phrase = \"endoscope\";\n" +
                "amzn_assoc_default_category = \"All\";\n" +
                "amzn_assoc_linkid = \"YOUR_LINK_ID\";\n" +
                "</script>\n" +
                "<script src=\"//z-na.amazon-adsystem.com/widgets/onejs?MarketPlace=US\"></script>";
        WebView web = new WebView(this);
        web.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        dialogBuilder.setView(web);

        dialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }
    public void gotogallery(){

        Intent i = new Intent(main_activity.this, gall_activity.class);
        startActivity(i);

    }
    /**
     * Picks the camera screen by platform level: Android 10 (Q) and above open android_10, older
     * versions open CamActivity.
     */
    public void   gotocamera(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent i = new Intent(main_activity.this, android_10.class);
            startActivity(i);



        }else {
            Intent i = new Intent(main_activity.this, CamActivity.class);
            startActivity(i);

        }


    }

    /**
     * If the unit id has arrived, the interstitial exists because the same callback set both. A
     * loaded ad is shown and the camera opens from onAdClosed, which also reloads; otherwise the
     * camera opens now and a reload starts. Without an id the camera opens directly. Each call
     * sets a new listener, replacing the one from the previous tap.
     */
    public void ShowAd() {
        if (admobAdUnit != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {

                gotocamera();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }

            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {

                }
                public void onAdFailedToLoad(int errorCode) {

                }
                public void onAdOpened() {

                }public void onAdLeftApplication() {

                }public void onAdClosed() {
                    gotocamera();
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());

                }
            });
        } else {
            gotocamera();


        }
    }
    /**
     * Same flow as ShowAd with the second interstitial, ending in the gallery instead of the
     * camera.
     */
    public void ShowAd2() {
        if (admobAdUnit != null) {

            if (mInterstitialAd2.isLoaded()) {
                mInterstitialAd2.show();
            } else {

                gotogallery();
                mInterstitialAd2.loadAd(new AdRequest.Builder().build());
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }

            mInterstitialAd2.setAdListener(new AdListener() {
                public void onAdLoaded() {

                }
                public void onAdFailedToLoad(int errorCode) {

                }
                public void onAdOpened() {

                }public void onAdLeftApplication() {

                }public void onAdClosed() {
                    gotogallery();
                    mInterstitialAd2.loadAd(new AdRequest.Builder().build());

                }
            });
        } else {
            gotogallery();


        }
    }
    /**
     * Reached from the OTG success dialog; after 500 ms it shows the third interstitial if loaded
     * or starts a reload if not. No screen follows either way, closing only reloads, and without a
     * unit id nothing happens.
     */
    public void ShowAd3() {
        if (admobAdUnit != null) {


            new Handler().postDelayed(new Runnable() {
                // Using handler with postDelayed called runnable run method

                @Override
                public void run() {

            if (mInterstitialAd3.isLoaded()) {
                mInterstitialAd3.show();
            } else {


                mInterstitialAd3.loadAd(new AdRequest.Builder().build());
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }

            mInterstitialAd3.setAdListener(new AdListener() {
                public void onAdLoaded() {

                }
                public void onAdFailedToLoad(int errorCode) {

                }
                public void onAdOpened() {

                }public void onAdLeftApplication() {

                }public void onAdClosed() {

                    mInterstitialAd3.loadAd(new AdRequest.Builder().build());

                }
            });
                }
            }, 500);



        }
    }



    private void privacy() {
        final AlertDialog dialogBuilder = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.copyright_dialog, null);
        Button buttonok = dialogView.findViewById(R.id.ok);
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();

            }
        });
        dialogBuilder.setView(dialogView);
        dialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();
    }

    /**
     * Same dialog setup as privacy, using the about_dialog layout.
     */
    private void showaboutUs() {
        final AlertDialog dialogBuilder = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.about_dialog, null);
        Button buttonok = dialogView.findViewById(R.id.ok);
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();

            }
        });
        dialogBuilder.setView(dialogView);
        dialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();
    }

    /**
     * Storage read and write plus audio recording, the three needs named in the message of
     * showdenied.
     */
    String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};

    /**
     * Non-cancellable notice whose only button finishes this activity and starts it again with the
     * same intent, so onCreate runs from the start.
     */
    private void showdenied(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("please allow the permissions, this app need storage access to retrieve and save pictures and videos from your device and record videos with sound");
        alertDialogBuilder.setTitle("Permissions denied");
        alertDialogBuilder.setPositiveButton("re-try", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
                startActivity(getIntent());


            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    /**
     * super is not called, so Back never closes the screen directly. The exit question is shown
     * first and a rating dialog right after it, so both are open at once; the "item2" flag in the
     * "ad" preferences chooses rate2 over rate.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Do you want to Exit?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Yes disconnects and releases the camera client before finishing; No only
                        // cancels the question.
                        if (mCameraClient != null) {
                            mCameraClient.disconnect();
                            mCameraClient.release();
                            mCameraClient = null;
                        }
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        if(sp.getBoolean("item2",false)){
            rate2();
        }else {
            rate();
        }


    }

    /**
     * Inflates the exit_dialog layout, starts a native ad load with the nativeAdUnit field set by
     * call_native_ad, and shows the layout centred in a focusable popup at once; the template
     * inside it is filled later when the ad arrives, and the close button dismisses the popup.
     */
    public void adtest(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View exitView = inflater.inflate(R.layout.exit_dialog, findViewById(R.id.relativeLayout1));
        final Button closeButton = exitView.findViewById(R.id.close);
        AdLoader adLoader = new AdLoader.Builder(main_activity.this,nativeAdUnit)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        ln.setVisibility(View.VISIBLE);
                        TemplateView2 template = exitView.findViewById(R.id.my_templaten);
                        template.setNativeAd(unifiedNativeAd);


                    }
                })
                .build();
        adLoader.loadAd(new PublisherAdRequest.Builder().build());

        final PopupWindow popupWindow = new PopupWindow(exitView, LinearLayout.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(exitView, Gravity.CENTER, 0, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });



    }

    /**
     * Rating dialog with session 1 and threshold 4; feedback entered in its form is passed to
     * send. It cannot be cancelled by touching outside or by Back.
     */
    public  void rate3(){

        final  RatingDialog ratingDialog = new RatingDialog.Builder(main_activity.this)
                .session(1)
                .threshold(4)
                .titleTextColor(R.color.black)
                .ratingBarColor(R.color.yellow)
                .positiveButtonTextColor(R.color.gnt_red)
                .negativeButtonTextColor(R.color.black)
                .playstoreUrl("https://play.google.com/store/apps/details?id="+package_name)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {

                        send(feedback);
                    }
                }).build();

        ratingDialog.show();
        ratingDialog.setCanceledOnTouchOutside(false);
        ratingDialog.setCancelable(false);
    }

    /**
     * Reads "ratetitle" with an empty default; a null value from Firebase was stored with
     * putString(null), which removes the key, so it also reads as "" and the string resource is
     * used. Any non-empty stored value becomes the title; the dialog uses session 2, threshold 4
     * and the camera icon.
     */
    public  void rate2(){
        title = PreferenceManager.getDefaultSharedPreferences(this).getString("ratetitle", "");
        if (title.isEmpty()){
            title= getResources().getString(R.string.rating_dialog_experience2) ;

        }else {
            title = PreferenceManager.getDefaultSharedPreferences(this).getString("ratetitle", "");
        }


        Drawable mydrawable = getResources().getDrawable(R.drawable.camera);
        final  RatingDialog ratingDialog = new RatingDialog.Builder(main_activity.this)
                .session(2)
                .threshold(4)
                .icon(mydrawable)
                .title(title)
                .titleTextColor(R.color.black)
                .ratingBarColor(R.color.yellow)
                .positiveButtonTextColor(R.color.gnt_red)
                .negativeButtonTextColor(R.color.black)
                .playstoreUrl("https://play.google.com/store/apps/details?id="+package_name)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {

                        send(feedback);
                    }
                }).build();

        ratingDialog.show();
        ratingDialog.setCanceledOnTouchOutside(false);
        ratingDialog.setCancelable(false);
    }

    /**
     * Same settings as rate3 except session 3; this is the one shown on Back when "item2" is not
     * set.
     */
    public  void rate(){

        final  RatingDialog ratingDialog = new RatingDialog.Builder(main_activity.this)
                .session(3)
                .threshold(4)
                .titleTextColor(R.color.black)
                .ratingBarColor(R.color.yellow)
                .positiveButtonTextColor(R.color.gnt_red)
                .negativeButtonTextColor(R.color.black)
                .playstoreUrl("https://play.google.com/store/apps/details?id="+package_name)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {

                        send(feedback);
                    }
                }).build();

        ratingDialog.show();
        ratingDialog.setCanceledOnTouchOutside(false);
        ratingDialog.setCancelable(false);
    }



    /**
     * Only the two known request codes are handled; any other result is ignored after the call to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    send(pendingMessage);
                }
                break;

            // Declining the intro writes the flag back to true and closes the app, so the intro is
            // asked for again on the next launch.
            case REQUEST_CODE_INTRO:
                if (resultCode == Activity.RESULT_OK) {


                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit()
                            .putBoolean(PREF_KEY_FIRST_START, false)
                            .apply();
                } else {

                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit()
                            .putBoolean(PREF_KEY_FIRST_START, true)
                            .apply();
                    finish();
                }
                break;
        }
    }


    /**
     * Builds a mailto URI whose subject is the encoded package name and whose body is the message,
     * twelve blank lines and the store link; a null message appears as the text "null". The second
     * setData replaces the first, and setData also clears the type set before it, so the intent
     * carries only the mailto URI, and the chooser lists mail apps.
     */
    public void send(String message) {
        Uri uri = Uri.parse("mailto:" + "support@mail.example" + "?subject=" + Uri.encode(package_name) + "&body=" + Uri.encode(message + "\n\n\n\n\n\n\n\n\n\n\n\n" + "https://play.google.com/store/apps/details?id=" + package_name));
        Intent myActivity = new Intent(Intent.ACTION_SENDTO);
        myActivity.setType("message/rfc822");
        myActivity.setData(Uri.parse("mailto:" + "support@mail.example"));
        myActivity.setData(uri);
        startActivity(Intent.createChooser(myActivity, "Choose an Email client :"));
    }

    /**
     * get resolution list from UVCCameraHelper
     */
    private List<String> getResolutionList() {
        // Returns null, not an empty list, when the helper gives null or no sizes; null entries
        // are skipped. A size of 640 by 480 becomes "640x480".
        List<Size> list = mCameraHelper.getSupportedPreviewSizes();
        List<String> res = null;
        if (list != null && list.size() != 0) {
            res = new ArrayList<>();
            for (Size s : list) {
                if (null != s) {
                    res.add(s.width + "x" + s.height);
                }
            }
        }
        return res;
    }

    @Override
    public void onPause() {
        // The banner, when present, is paused before the activity itself.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Re-read on each resume because another screen may have changed it since onCreate.
        folder= PreferenceManager.getDefaultSharedPreferences(this).getString("folder", "");

        File hiddenFolder = new File(Environment.getExternalStorageDirectory() +
                File.separator, ".endoscope");
        File endoscopeFolder = new File(Environment.getExternalStorageDirectory() +
                File.separator, "endoscope");
        // On "yes" the hidden folder is renamed to the visible one; renameTo reports failure by
        // returning false, for instance when the source is missing or the target already exists,
        // and that result is ignored, so the attempt repeats on each resume.
        if (folder.equals("yes")){

            hiddenFolder.renameTo(endoscopeFolder);
        }

        try {
            // listFiles returns null when the folder is missing or unreadable. The loop then
            // throws, and the catch below absorbs that, so a missing folder makes this step a
            // no-op rather than a crash.
            File[] files = endoscopeFolder.listFiles();
            for (File file : files)
            {
                // Each file is broadcast to the media scanner one by one, so items already inside
                // the folder show up in gallery apps. Subfolders are sent as paths and are not
                // walked into.
                scanMedia(file.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each resume starts a fresh one-time read and ad load, so the native ad is refreshed when
        // the user returns from the camera or gallery.
        call_native_ad();
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity's own teardown runs.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
