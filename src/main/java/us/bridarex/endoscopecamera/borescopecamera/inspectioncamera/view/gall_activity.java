/*
 * Shows a TwoFragment in the container of its layout.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.R;

/** The gallery screen: the saved videos of TwoFragment. */
public class gall_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gall_activity);
        // Added only on a fresh start, because after recreation the fragment manager restores the
        // fragment it had, and adding another would stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new TwoFragment()).commit();
        }
    }
}
