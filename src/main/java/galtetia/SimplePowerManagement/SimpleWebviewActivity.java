/*
 * Shows a WebView that fills the screen and loads the policy page only when the ACTION extra is
 * PRIVACY. Any other or missing extra leaves it blank.
 */
package galtetia.SimplePowerManagement;

import android.os.Bundle;
import android.webkit.WebView;

import app.util.PrefsActivity;

/**
 * Shows the privacy policy page when extra ACTION is PRIVACY.
 */
public class SimpleWebviewActivity extends PrefsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // With the constant first, a missing extra (null) gives false instead of throwing.
        if ("PRIVACY".equals(getIntent().getStringExtra("ACTION"))) {
            webView.loadUrl("https://blog.example/169");
        }
    }
}
