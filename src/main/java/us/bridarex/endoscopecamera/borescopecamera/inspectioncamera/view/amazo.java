package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** The shop screen: Amazon's search for the phrase of the shop widget, "endoscope". */
public class amazo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl("https://www.amazon.com/s?k=endoscope");
        setContentView(web);
    }
}
