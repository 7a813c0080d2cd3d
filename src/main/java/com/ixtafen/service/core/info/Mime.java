package com.ixtafen.service.core.info;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * MIME types of downloaded media.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"image/jpeg", "image/png", "image/gif", "video/mp4"})
public @interface Mime {
}
