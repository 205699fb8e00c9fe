/*
 * Robolectric tests for the gallery screen. Each test builds gall_activity and drains the main
 * looper, then checks the TwoFragment found in R.id.container through its views and the "ad"
 * shared preferences. The helpers send a down/up touch pair with a chosen hold time to a list
 * child, and read an item's name label. The second test must create its video files before
 * openGallery runs, because the gallery lists the folder when it is built.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view.TwoFragment;
import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view.gall_activity;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Used to read the "ad" preferences file that the gallery writes to.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private TwoFragment openGallery() {
        gall_activity activity = Robolectric.buildActivity(gall_activity.class).setup().get();
        // Runs the work posted during setup so the fragment and its list are laid out before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (TwoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The position is a child index among laid-out views, not an adapter position. A hold of 0
     * gives a plain tap. A longer hold advances the looper so a posted long-press check can fire
     * before the up event.
     */
    private static void touch(RecyclerView list, int position, long holdMillis) {
        View item = list.getChildAt(position);
        // Offsets the point 5 px inside the item's top-left corner, so the touch lands inside the
        // item and not on its edge.
        float x = item.getLeft() + 5, y = item.getTop() + 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        // The up event reuses the down time, so the two events form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String nameAt(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void noVideosShowsTheEmptyViewAndTheBannerBox() {
        View view = openGallery().getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_view2).getVisibility());
        // With no videos, R.id.li is expected to hold exactly one child.
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.li)).getChildCount());
        assertFalse(app.getSharedPreferences("ad", Context.MODE_PRIVATE).contains("item2"));
    }

    @Test
    public void savedVideosAreListedSelectedByLongPressAndDeleted() throws Exception {
        File videos = new File(Environment.getExternalStorageDirectory(), "endoscope2/videos");
        assertTrue(videos.mkdirs());
        for (String name : new String[] {"a.mjpeg", "b.mjpeg", "c.mjpeg"}) {
            assertTrue(new File(videos, name).createNewFile());
        }
        // The asserts below expect the list to show this array in reverse. Child 0 is listed[2]
        // and child 2 is listed[0].
        File[] listed = videos.listFiles();

        TwoFragment gallery = openGallery();
        RecyclerView list = gallery.getView().findViewById(R.id.your_play_list2);
        assertEquals(View.GONE, gallery.getView().findViewById(R.id.empty_view2).getVisibility());
        assertEquals(3, list.getChildCount());
        assertEquals(listed[2].getName(), nameAt(list, 0));
        assertEquals(listed[0].getName(), nameAt(list, 2));
        assertTrue(app.getSharedPreferences("ad", Context.MODE_PRIVATE).getBoolean("item2", false));

        // A tap with no hold starts no action mode.
        touch(list, 0, 0);
        assertNull(gallery.mActionMode);
        // Holding 100 ms past the long-press timeout starts selection, and the title counts one
        // item.
        touch(list, 0, ViewConfiguration.getLongPressTimeout() + 100);
        assertEquals("1", gallery.mActionMode.getTitle().toString());
        // In action mode a plain tap toggles an item. Child 1 is added, then removed, then child 2
        // is added, so the count stays at 2 with children 0 and 2 selected.
        touch(list, 1, 0);
        assertEquals("2", gallery.mActionMode.getTitle().toString());
        touch(list, 1, 0);
        touch(list, 2, 0);
        assertEquals("2", gallery.mActionMode.getTitle().toString());

        // Deleting removes children 0 and 2, which are listed[2] and listed[0], so only listed[1]
        // is left on disk and in the list.
        gallery.mActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(gallery.mActionMode);
        assertFalse(listed[2].exists());
        assertTrue(listed[1].exists());
        assertFalse(listed[0].exists());
        assertEquals(1, list.getChildCount());
        assertEquals(listed[1].getName(), nameAt(list, 0));

        // Detaching and then attaching rebuilds the view, so the new adapter's count shows the
        // list reloaded from disk with one file.
        gallery.getParentFragmentManager().beginTransaction().detach(gallery).commitNow();
        gallery.getParentFragmentManager().beginTransaction().attach(gallery).commitNow();
        list = gallery.getView().findViewById(R.id.your_play_list2);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
