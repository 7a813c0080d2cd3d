// Stand-in for an Adjust third-party sharing record (com.adjust.sdk.AdjustThirdPartySharing).
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class AdjustThirdPartySharing {
    public final Boolean enabled;
    public final List<String[]> granularOptions = new ArrayList<>();

    public AdjustThirdPartySharing(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Repeats stay here; Adjust keeps one value per partner and key.
     */
    public void addGranularOption(String partner, String key, String value) {
        granularOptions.add(new String[]{partner, key, value});
    }
}
