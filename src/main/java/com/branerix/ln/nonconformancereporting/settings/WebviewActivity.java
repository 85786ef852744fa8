/*
 * Shows a WebView that loads the URL passed in the launching intent's "url" extra, after logging
 * its creation; the layout must be set before the WebView can be found.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.os.Bundle;
import android.webkit.WebView;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;

public class WebviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackLogThread("WebviewActivity Created");
        setContentView(R.layout.load_webview);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
