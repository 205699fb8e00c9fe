/*
 * Shows the intro layout and reports back only through its activity result.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.R;

/** The first-start intro: its button ends it with RESULT_OK; Back ends it without. */
public class intro_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish so the caller receives it when the activity
                // ends; Back skips this and leaves RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
