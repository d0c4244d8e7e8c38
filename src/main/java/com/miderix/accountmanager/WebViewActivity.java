/*
 * Opens a WebView on the backend's account.php page for the email carried by the launching intent.
 */
package com.miderix.accountmanager;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the account page of the extra "email" from the backend.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(AppConfig.SERVER_URL + "account.php?email=" + Uri.encode(getIntent().getStringExtra("email")));
    }
}
