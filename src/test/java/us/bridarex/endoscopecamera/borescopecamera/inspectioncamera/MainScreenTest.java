/*
 * Robolectric tests for main_activity and the screens it starts: the first-run flow, the USB host
 * check, remote values, navigation, the rating and exit dialogs, the folder move on resume, and
 * the static copy helper. Firebase answers from a properties file named by a system property.
 * remoteValues points that property at a temp file, and the @After method restores the value
 * captured when the class loads. laterStart stores both first-run flags as false so the notice and
 * the intro are skipped, while tests that skip it see a first launch. Delays such as the 5 s
 * splash and the 3 s spinner are advanced with idle.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.firebase.client.Firebase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view.amazo;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view.gall_activity;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view.intro_activity;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view.main_activity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Read once at class load, before any test has changed the property.
     */
    private static final String SHIPPED_VALUES = System.getProperty(Firebase.VALUES_FILE_PROPERTY);

    @After
    public void shippedValuesAgain() {
        // Restores the property so a values file from one test does not carry over into the next.
        System.setProperty(Firebase.VALUES_FILE_PROPERTY, SHIPPED_VALUES);
    }

    /**
     * Moves the main-looper clock forward by millis and runs every task that falls due. idle(0)
     * runs only the tasks already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A start after the first one: no OTG notice, no intro. */
    private ActivityController<main_activity> laterStart() {
        // The "firstrun" flag in this named file gates the OTG notice. The USB host test clears
        // this file to bring the notice back.
        app.getSharedPreferences("us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view", Context.MODE_PRIVATE)
                .edit().putBoolean("firstrun", false).commit();
        // This flag gates the intro screen, as introResultKeepsOrClearsTheFirstStartFlag checks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(main_activity.PREF_KEY_FIRST_START, false).commit();
        return Robolectric.buildActivity(main_activity.class).setup();
    }

    private void remoteValues(String values) throws Exception {
        // The values use the properties format, one key=value per line, keyed by the ref path
        // without its leading slash.
        File file = File.createTempFile("remote", ".properties");
        try (FileWriter out = new FileWriter(file)) {
            out.write(values);
        }
        System.setProperty(Firebase.VALUES_FILE_PROPERTY, file.getPath());
    }

    @Test
    public void firstLaunchShowsSplashThenMainScreenWithOtgNoticeIntroAndFolders() {
        // No flags are stored, so this is a first launch. Setup alone must create both endoscope2
        // folders.
        main_activity activity = Robolectric.buildActivity(main_activity.class).setup().get();
        File storage = Environment.getExternalStorageDirectory();
        assertTrue(new File(storage, "endoscope2/photos").isDirectory());
        assertTrue(new File(storage, "endoscope2/videos").isDirectory());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainlayout_Splash).getVisibility());
        // After 5000 ms the splash is gone and the main buttons are showing.
        idle(5000);
        assertEquals(View.GONE, activity.findViewById(R.id.mainlayout_Splash).getVisibility());
        assertEquals(View.VISIBLE, activity.bcam.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_red).getVisibility());

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Check OTG Compatibility \u26a0", shadowOf(notice).getTitle().toString());
        // The intro is started for a result, and its result decides the first-start flag.
        Intent intro = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(intro_activity.class.getName(), intro.getComponent().getClassName());

        // Skip does nothing; the notice does not come again.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After Skip and 3500 ms, no new dialog has appeared and the spinner stays hidden, unlike
        // the OK path.
        idle(3500);
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, activity.circularProgressBar.getVisibility());
        // The dialog record is cleared before a second launch. The stored "firstrun" flag now
        // keeps the notice away, so the latest dialog is null.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(main_activity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void otgNoticeOkChecksUsbHostAfterSpinner() {
        // Runs once per feature state. Clearing the named file each time makes the notice show
        // again.
        for (boolean host : new boolean[] {true, false}) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, host);
            app.getSharedPreferences("us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view", Context.MODE_PRIVATE)
                    .edit().clear().commit();
            main_activity activity = Robolectric.buildActivity(main_activity.class).setup().get();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle(0) runs only the click's immediate work, which shows the spinner.
            idle(0);
            assertEquals(View.VISIBLE, activity.circularProgressBar.getVisibility());
            // After 3000 ms the result dialog appears. With host true its title is
            // "congratulations" and its negative button is hidden. With host false its title is
            // "Sorry!" and the button is visible.
            idle(3000);
            assertEquals(View.GONE, activity.circularProgressBar.getVisibility());
            AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(host ? "congratulations" : "Sorry!", shadowOf(result).getTitle().toString());
            assertEquals(host, result.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        }
    }

    @Test
    public void introResultKeepsOrClearsTheFirstStartFlag() {
        main_activity kept = Robolectric.buildActivity(main_activity.class).setup().get();
        Intent intro = shadowOf(kept).getNextStartedActivityForResult().intent;
        intro_activity introScreen = Robolectric.buildActivity(intro_activity.class, intro).setup().get();
        // Done ends the intro with RESULT_OK.
        introScreen.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(introScreen).getResultCode());
        assertTrue(introScreen.isFinishing());
        // Sending back RESULT_CANCELED finishes the main screen and leaves the first-start flag
        // true.
        shadowOf(kept).receiveResult(intro, Activity.RESULT_CANCELED, null);
        assertTrue(kept.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(main_activity.PREF_KEY_FIRST_START, false));

        main_activity done = Robolectric.buildActivity(main_activity.class).setup().get();
        // RESULT_OK keeps the screen open and stores false, so the next launch starts no intro.
        shadowOf(done).receiveResult(shadowOf(done).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(done.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(main_activity.PREF_KEY_FIRST_START, true));
        assertNull(shadowOf(Robolectric.buildActivity(main_activity.class).setup().get()).getNextStartedActivityForResult());
    }

    @Test
    public void remoteValuesAreCachedAndTheShopButtonFollowsTheShopLink() throws Exception {
        // Each remote key lands under a shorter key in the default preferences. For example,
        // camera-inspections-inter becomes "inter" and plumbing-camera-amazon becomes "amazon".
        remoteValues("camera-inspections-inter=inter-id\nborescope-camera-banner=banner-id\nsewer-camera-native=native-id\n"
                + "link27sdk=https://link.example\nrateV=Rate the camera\nplumbing-camera-amazon=https://shop.example\n");
        main_activity activity = laterStart().get();
        // Firebase posts its answers to the main looper, so the preferences are written only once
        // this runs.
        idle(0);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("inter-id", prefs.getString("inter", null));
        assertEquals("banner-id", prefs.getString("banner", null));
        assertEquals("native-id", prefs.getString("native", null));
        assertEquals("https://link.example", prefs.getString("link", null));
        assertEquals("Rate the camera", prefs.getString("ratetitle", null));
        assertEquals("https://shop.example", prefs.getString("amazon", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.amazon).getVisibility());

        // Only the inter key is present, so the shop ref answers null and the amazon button turns
        // INVISIBLE.
        remoteValues("camera-inspections-inter=inter-id\n");
        activity = laterStart().get();
        idle(0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.amazon).getVisibility());
    }

    @Test
    public void buttonsReachTheirScreensWithNoAdLoaded() throws Exception {
        // This test writes no values file, so it runs with the values captured at class load and
        // no ad loaded.
        main_activity activity = laterStart().get();
        idle(0);
        activity.findViewById(R.id.bcam).performClick();
        assertEquals(android_10.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.bgall).performClick();
        assertEquals(gall_activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.amazon).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(amazo.class.getName(), shop.getComponent().getClassName());
        // The shop screen built from that intent has a WebView as its first content child.
        amazo shopScreen = Robolectric.buildActivity(amazo.class, shop).setup().get();
        WebView web = (WebView) ((ViewGroup) shopScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.amazon.com/s?k=endoscope", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void rateButtonLowRatingFeedbackOpensMailChooser() {
        main_activity activity = laterStart().get();
        // The otgb button opens the rating dialog.
        activity.findViewById(R.id.otgb).performClick();
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // A rating of 2 with feedback, then submit, opens a chooser around a mailto SENDTO intent.
        // The body is the encoded feedback plus a newline, so "too dark" becomes "too%20dark%0A".
        rating.getRatingBarView().setRating(2);
        ((EditText) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText("too dark");
        rating.getFormSumbitTextView().performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri uri = mail.getData();
        assertEquals("mailto", uri.getScheme());
        assertTrue(uri.toString().contains("subject=us.bridarex.endoscopecamera.borescopecamera.inspectioncamera&body=too%20dark%0A"));
    }

    @Test
    public void menuButtons() {
        main_activity activity = laterStart().get();
        // fab1 repeats the OTG check, so the spinner hides and a dialog is present after 3000 ms.
        activity.findViewById(R.id.fab1).performClick();
        idle(3000);
        assertEquals(View.GONE, activity.circularProgressBar.getVisibility());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // fab2 starts the intro with a plain start, not one that waits for a result.
        activity.findViewById(R.id.fab2).performClick();
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(intro_activity.class.getName(), intro.getComponent().getClassName());

        activity.findViewById(R.id.fab3).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The privacy dialog closes through its R.id.ok button.
        privacy.findViewById(R.id.ok).performClick();
        assertFalse(privacy.isShowing());

        activity.findViewById(R.id.fab4).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        // fab4 shows a second dialog, distinct from the privacy one.
        assertTrue(about != privacy && about.isShowing());

        activity.findViewById(R.id.fab5).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must end with the ?id= query naming the package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=us.bridarex.endoscopecamera.borescopecamera.inspectioncamera"));
    }

    @Test
    public void backShowsExitDialogAndTheRatingDialogThatItem2Picks() throws Exception {
        main_activity activity = laterStart().get();
        idle(0);
        // item2 is stored after start and before the back presses, and it decides which rating
        // dialog appears.
        app.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putBoolean("item2", true).commit();
        activity.onBackPressed();
        activity.onBackPressed();
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enjoying the camera?", rating.getTitleTextView().getText().toString());
        rating.dismiss();

        // The rating dialog is the last one shown, so the exit dialog is the one before it.
        androidx.appcompat.app.AlertDialog exit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getShownDialogs()
                .get(ShadowDialog.getShownDialogs().size() - 2);
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeRenamesTheHiddenFolderAndScansItsFiles() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File hidden = new File(storage, ".endoscope");
        assertTrue(hidden.mkdirs());
        assertTrue(new File(hidden, "a.jpg").createNewFile());
        // A "folder" value of "yes", together with the hidden folder, makes resume move that
        // folder.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("folder", "yes").commit();
        laterStart();
        // The files from ".endoscope" must end up in "endoscope", and the hidden folder must be
        // gone.
        File shown = new File(storage, "endoscope/a.jpg");
        assertTrue(shown.exists());
        assertFalse(hidden.exists());
        boolean scanned = false;
        // Any broadcast is enough if it is a scan request whose data is the moved file's URI.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())
                    && Uri.fromFile(shown).equals(broadcast.getData());
        }
        assertTrue(scanned);
    }

    @Test
    public void copyFileOrDirectoryCopiesAFileAndAWholeTree() throws Exception {
        File src = Files.createTempDirectory("src").toFile();
        File tree = new File(src, "pics/day1");
        assertTrue(tree.mkdirs());
        Files.write(new File(tree, "x.jpg").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(src, "one.jpg").toPath(), new byte[] {4, 5});
        File dst = Files.createTempDirectory("dst").toFile();

        // Copying a directory into dst recreates it under its own name, giving
        // dst/pics/day1/x.jpg.
        main_activity.copyFileOrDirectory(new File(src, "pics").getPath(), dst.getPath());
        // Copying a file to a path that does not exist yet makes that path a folder and puts the
        // file inside it, giving dst/new/one.jpg.
        main_activity.copyFileOrDirectory(new File(src, "one.jpg").getPath(), new File(dst, "new").getPath());

        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dst, "pics/day1/x.jpg").toPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(dst, "new/one.jpg").toPath()));
    }
}
