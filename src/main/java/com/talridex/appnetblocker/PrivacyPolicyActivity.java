/*
 * Shows the privacy policy HTML bundled in the app's assets in a full-screen WebView, with
 * JavaScript enabled and a short toast whenever the page fails to load.
 */
package com.talridex.appnetblocker;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize WebView
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true); // Enable JavaScript if needed

        // Set the WebViewClient to handle page navigation
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(PrivacyPolicyActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });

        webView.loadUrl("file:///android_asset/Privacy_Policy_Internet_Blocker.html");

        // Set the content view to the WebView
        setContentView(webView);
    }
}
