/*
 * Checks the share flow end to end. Two PNG layers are written to the app's files folder, and
 * ShareActivity is started through its start helper with JSON that lists them. The test then taps
 * the last share target and reads three things: the inner SEND intent, the PNG the activity wrote
 * to its cache, and the package set by the first target. Native graphics mode gives the bitmaps
 * real pixels, so their colours can be compared.
 */
package com.renroro.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;

import com.ixtafen.paperone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    /**
     * Each layer is a transparent 20×20 PNG with a 10×10 square of colour covering pixels 5 to 14
     * in both directions, so (10,10) falls inside the square and (1,1) falls outside it.
     */
    private static void layer(Application app, String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.TRANSPARENT);
        for (int x = 5; x < 15; x++) for (int y = 5; y < 15; y++) b.setPixel(x, y, color);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The grid's Share: visible layers on the paper colour, sent as a FileProvider Uri. */
    @Test
    public void sharesTheVisibleLayersThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        layer(app, "l1", Color.RED);
        layer(app, "l2", Color.BLUE);
        // start only records an intent on the application, and the test pulls that intent back to
        // build the activity from it.
        ShareActivity.start(app, 0, "{\"small\":\"s\",\"big\":[{\"path\":\"l1\",\"display\":0},{\"path\":\"l2\",\"display\":1}]}", null);
        Intent started = shadowOf(app).getNextStartedActivity();
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, started).setup().get();

        LinearLayout targets = activity.findViewById(R.id.llShareTargets);
        targets.getChildAt(targets.getChildCount() - 1).performClick();
        // The last target wraps its SEND intent in EXTRA_INTENT, so the inner intent is read out
        // of the started one.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/png", send.getType());
        assertEquals("com.ixtafen.paperone.fileprovider", uri.getAuthority());

        Bitmap sent = BitmapFactory.decodeFile(new File(app.getCacheDir(), "share/picture.png").getPath());
        assertNotNull(sent);
        assertEquals(Color.RED, sent.getPixel(10, 10));
        // The corner pixel lies outside both squares, so it shows the background colour the layers
        // were drawn onto.
        assertEquals(Color.argb(255, 244, 243, 239), sent.getPixel(1, 1));

        targets.getChildAt(0).performClick();
        // The first target sets a package on its intent directly rather than going through a
        // wrapping intent.
        assertEquals("com.google.android.apps.plus", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
