/*
 * A plain bean that pairs a product code with its ProductType string.
 */
package com.ixtafen.lib.billing.core.info;

import com.ixtafen.lib.billing.core.anno.ProductType;

/**
 * A product the app registers: its code and its type.
 */
public class ProductConfig {
    private String code;
    @ProductType
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @ProductType
    public String getType() {
        return type;
    }

    public void setType(@ProductType String type) {
        this.type = type;
    }

    /**
     * Only consumable products are consumed; the others are acknowledged.
     */
    public boolean canConsume() {
        // The literal is the receiver, so a null or unset type gives false instead of throwing.
        return "inapp-consumable".equals(type);
    }
}
