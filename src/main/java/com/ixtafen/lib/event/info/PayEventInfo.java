/*
 * An immutable event record made through its Builder; the event name is required up front, while
 * the item and order ids are optional.
 */
package com.ixtafen.lib.event.info;

/**
 * A payment event (pay_ok, pay_cancel, pay_error ...) with the product and order it is about.
 */
public class PayEventInfo {
    private final String eventName;
    private final String itemId;
    private final String orderId;

    /**
     * Copies the builder's fields, so later builder changes do not affect an event already built.
     */
    private PayEventInfo(Builder builder) {
        eventName = builder.eventName;
        itemId = builder.itemId;
        orderId = builder.orderId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getItemId() {
        return itemId;
    }

    public String getOrderId() {
        return orderId;
    }

    public static class Builder {
        private final String eventName;
        private String itemId;
        private String orderId;

        public Builder(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Ids that are never set stay null; the setters return the builder for chaining.
         */
        public Builder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * Each call returns a new event, so one builder can produce several.
         */
        public PayEventInfo build() {
            return new PayEventInfo(this);
        }
    }
}
