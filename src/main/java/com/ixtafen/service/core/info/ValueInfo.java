/*
 * Mutable holder filled by IxtafenServiceConfig.getParam; getString is the same as reading value.
 */
package com.ixtafen.service.core.info;

import androidx.annotation.Nullable;

/**
 * One online parameter: its value, and the A/B test that chose it if any.
 */
public class ValueInfo {
    public boolean isABTest;
    @Nullable
    public String abTestName;
    @Nullable
    public String value;

    @Nullable
    public String getString() {
        return value;
    }
}
