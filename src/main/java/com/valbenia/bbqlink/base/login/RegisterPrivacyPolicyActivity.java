/*
 * Shows the privacy policy from an HTML file in the app's assets inside a WebView, with zoom
 * controls and JavaScript enabled.
 */
package com.valbenia.bbqlink.base.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;

public class RegisterPrivacyPolicyActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_privacy_policy);

        initViews();
    }

    private void initViews(){
        mWebView = findViewById(R.id.webview);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        // The asset file name comes from a string resource, so each translation can point at its
        // own file.
        mWebView.loadUrl("file:///android_asset/"+getResources().getString(R.string.sign_agreement_html_file_privacy_policy));
    }

    public void goBack(View view) {
        finish();
    }
}
