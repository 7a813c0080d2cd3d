/*
 * Checks under Robolectric that PrivacyPolicyKActivity, started by a VIEW intent, picks its page
 * title from the link's path. The title helper builds and sets up a fresh activity for each link
 * and reads back the tvTitle text, so the two assertions never share an activity.
 */
package com.renroro.paper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ixtafen.paperone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyKActivityTest {

    private static String title(String link) {
        PrivacyPolicyKActivity activity = Robolectric.buildActivity(PrivacyPolicyKActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // The cast is needed because the Java findViewById call here is not given a target type.
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** A link whose path holds "/private" shows the privacy policy; any other path the terms. */
    @Test
    public void linkPathPicksThePage() {
        assertEquals("Privacy Policy", title("paper://policy/private"));
        assertEquals("Terms of Service", title("paper://policy/"));
    }
}
