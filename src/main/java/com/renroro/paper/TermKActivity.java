/*
 * Shows the terms of service from an HTML file bundled in the app's assets, reusing the policy
 * screen layout and setting its title.
 */
package com.renroro.paper;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.ixtafen.paperone.R;

public class TermKActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_cypolicy_activity_layout);
        ButterKnife.bind(this);
        WebView webView;
        webView = (WebView) findViewById(com.ixtafen.lib.sdk.R.id.webView);
        webView.loadUrl("file:///android_asset/policy_html/termsofservice.html");

        TextView titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.index_menu_left_terms));
    }
}
