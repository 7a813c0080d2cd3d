/*
 * onCreate does all the work once: it composes the picture from the path extra, shows it, writes
 * it as a PNG to one cache file and keeps that file's content Uri. The buttons then only wrap that
 * Uri in a send intent. There is one button per SocialMedia value, bound to its package, and a
 * last one with no package that goes through the chooser. When no layer file can be read, the
 * activity shows a toast and closes before any button exists.
 */
package com.renroro.paper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ixtafen.paperone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ixtafen.drawboard.util.SocialMedia;
import util2.StreamUtil;

/**
 * Share screen of a picture: shows the picture made from its layer files and sends it as a PNG,
 * through a FileProvider Uri, to one of the social apps or to any app the system chooser offers.
 */
public class ShareActivity extends AppCompatActivity {
    static final String EXTRA_PATH = "picturePath";

    /**
     * Null when writing the PNG failed; every share then returns at once.
     */
    private Uri pictureUri;

    /**
     * from tells which screen asks (0 = the picture grid); picturePath is the picture's stored path,
     * either a layer JSON {"small":..., "big":[{"path":..., "display":0|1}]} or one file name.
     */
    public static void start(Context context, int from, String picturePath, String extra) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(EXTRA_PATH, picturePath);
        // Starting from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        findViewById(R.id.ivShareClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bitmap picture = renderPicture(getIntent().getStringExtra(EXTRA_PATH));
        if (picture == null) {
            Toast.makeText(this, R.string.share_no_picture, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.ivSharePreview)).setImageBitmap(picture);
        pictureUri = writeSharedFile(picture);

        LinearLayout targets = findViewById(R.id.llShareTargets);
        for (final SocialMedia media : SocialMedia.values()) {
            addTarget(targets, media.label, media.packageName);
        }
        // The null package makes share use the chooser.
        addTarget(targets, getString(R.string.share_more), null);
    }

    private void addTarget(LinearLayout targets, String label, final String packageName) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(packageName);
            }
        });
        targets.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sends the picture to the app of packageName, or through the system chooser when it is null.
     */
    void share(String packageName) {
        if (pictureUri == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, pictureUri);
        // Lets the receiving app read the content Uri; without the grant it could not open the
        // file.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (packageName == null) {
                startActivity(Intent.createChooser(send, getString(R.string.menu_share)));
            } else {
                // An uninstalled package makes startActivity throw, which is caught below.
                send.setPackage(packageName);
                startActivity(send);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.share_app_missing, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The visible layers (display 0) drawn in order on the paper colour; null when no layer file
     * can be read.
     */
    Bitmap renderPicture(String path) {
        List<String> files = new ArrayList<>();
        try {
            // A plain file name fails to parse, which is how the one-file form is told apart.
            JSONArray layers = new JSONObject(path).getJSONArray("big");
            for (int i = 0; i < layers.length(); i++) {
                JSONObject layer = layers.getJSONObject(i);
                // optInt gives 0 for a missing display key, so such a layer counts as visible.
                if (layer.optInt("display") == 0) {
                    files.add(layer.getString("path"));
                }
            }
        } catch (JSONException e) {
            // not JSON: one file name
            files.add(path);
        }
        Bitmap picture = null;
        Canvas canvas = null;
        for (String name : files) {
            // Names are relative to the app's files directory; a file that does not decode is
            // skipped.
            Bitmap layer = BitmapFactory.decodeFile(new File(getFilesDir(), name).getPath());
            if (layer == null) {
                continue;
            }
            if (picture == null) {
                // The first readable layer fixes the size. Later layers are drawn unscaled at the
                // top-left corner, so a larger one is cut off.
                picture = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(picture);
                // The background is drawn before any layer so that transparent parts of the layers
                // show it.
                canvas.drawColor(Color.argb(255, 244, 243, 239));
            }
            canvas.drawBitmap(layer, 0, 0, null);
            // Each layer is freed once drawn; only the composed bitmap is kept.
            layer.recycle();
        }
        return picture;
    }

    private Uri writeSharedFile(Bitmap picture) {
        File dir = new File(getCacheDir(), "share");
        dir.mkdirs();
        // One fixed name, so each share overwrites the last file.
        File file = new File(dir, "picture.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect for it.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtil.close(out);
        }
        // The authority must match a FileProvider declared under this name whose paths cover the
        // share folder in the cache; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }
}
