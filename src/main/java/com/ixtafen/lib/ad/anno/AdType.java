package com.ixtafen.lib.ad.anno;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The ad types of the app-facing ad API.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"banner", "native", "splash", "video", "interstitial", "interstitial_video"})
public @interface AdType {
}
