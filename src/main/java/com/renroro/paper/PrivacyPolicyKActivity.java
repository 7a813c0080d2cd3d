/*
 * Shows either the privacy policy or the terms of service in a WebView, with the content generated
 * by EwPolicySDK rather than loaded from a link. The launch intent's data path and its "page"
 * extra select the content type, which also picks the title, and the back icon closes the screen.
 */
package com.renroro.paper;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.paperone.R;
import com.ixtafen.policy.EwPolicySDK;

public class PrivacyPolicyKActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_cypolicy_activity_layout);

        Uri uri = getIntent().getData();
        String path = uri != null ? uri.getPath() : null;
        String page = getIntent().getStringExtra("page");
        // Privacy is chosen when the link path contains "/private" or the "page" extra equals
        // "private"; any other launch, including one with neither, shows the terms.
        boolean isPrivacy = (path != null && path.contains("/private")) || "private".equals(page);
        // 1 = privacy policy, 2 = terms of service
        int code = isPrivacy ? 1 : 2;

        // The builder returns HTML markup, which is why the result is handed to
        // loadDataWithBaseURL as text/html; the colours are ARGB, here opaque black text on opaque
        // white.
        String url = EwPolicySDK.createPolicyContentBuilder(this)
                .setAccount(EwPolicySDK.PolicyAccount.GP_IXTAFEN)
                .setContentType(code)
                .setForeColor(0xff000000)
                .setBgColor(0xffffffff)
                .build();

        WebView webView = findViewById(com.ixtafen.lib.sdk.R.id.webView);
        webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);

        TextView titleText = findViewById(R.id.tvTitle);
        // Uses the same isPrivacy flag as the content, so the title and the page always match.
        if (isPrivacy) {
            titleText.setText(getString(R.string.index_menu_left_privacy));
        } else {
            titleText.setText(getString(R.string.index_menu_left_terms));
        }
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
