/*
 * Shows a replay screen. After hiding the action bar, it adds a full-size frame over the content
 * holding a white StrokeReplayView and an ImageView, both sized to the AppState screen size and
 * pinned to the top. The image view is then handed to the replay view as its cache view.
 */
package ixtafen.drawboard;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.paperone.R;

public class ReplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.hide();
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppState.screenWidth, AppState.screenHeight, Gravity.TOP);
        FrameLayout baseLayer = new FrameLayout(this);
        addContentView(baseLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StrokeReplayView replayView = new StrokeReplayView(this);
        replayView.setBackgroundColor(0xffffffff);
        replayView.setLayoutParams(layoutParams);
        baseLayer.addView(replayView);
        ImageView cacheView = new ImageView(this);
        cacheView.setLayoutParams(layoutParams);
        // Added after the replay view, so it is drawn on top of it.
        baseLayer.addView(cacheView);
        replayView.setCacheView(cacheView);

    }
}
