package com.ixtafen.lib.billing.core.anno;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The product types the app registers its products under.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"inapp-consumable", "inapp-non-consumable", "subs"})
public @interface ProductType {
}
