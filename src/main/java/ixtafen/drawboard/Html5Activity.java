/*
 * Shows a sample picture in a WebView. The "extra" intent string is parsed as a number n, and the
 * page loads the asset image sample/(n + 1).png relative to the asset base URL. The close button
 * and the back key both end the screen through close(), which sets the result, finishes and
 * suppresses the exit animation.
 */
package ixtafen.drawboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.paperone.R;

/**
 * Template screen of a sample picture: a web page showing the sample's picture (asset
 * sample/(extra + 1).png, the file the welcome scene made that sample from). Closing it returns
 * result 1 with "back" = "Back Data", which brings the gallery back to its picture grid.
 */
public class Html5Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html5);
        String level = getIntent().getStringExtra("extra");
        int sample = 0;
        try {
            // Integer.parseInt throws NumberFormatException for both null and non-numeric text,
            // leaving sample at 0, so the page asks for sample/1.png; an extra of "2" asks for
            // sample/3.png.
            sample = Integer.parseInt(level);
        } catch (NumberFormatException e) {
            // no level: the page shows no picture
        }
        WebView webView = findViewById(R.id.html5WebView);
        webView.loadDataWithBaseURL("file:///android_asset/",
                "<html><body style=\"margin:0;background:#F4F3EF\"><img style=\"width:100%\" src=\"sample/"
                        + (sample + 1) + ".png\"></body></html>", "text/html", "UTF-8", null);
        findViewById(R.id.html5Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // The result is set before finish so the calling screen receives it.
        setResult(DrawBoardActivity.RESULT_CODE, new Intent().putExtra("back", "Back Data"));
        finish();
        overridePendingTransition(0, 0);
    }
}
