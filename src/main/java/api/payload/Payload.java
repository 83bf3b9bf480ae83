/*
 * Builds an order payload through a fluent Builder and renders it as JSON with Gson in toString.
 * Each Builder setter stores one value and returns the same builder, so calls chain. build passes
 * all twelve collected values to the private constructor, which is the only way to create a
 * Payload. Serialization goes through one JsonHelper kept in a static field; it is created on the
 * first toString and shared by every Payload after that.
 */
package api.payload;

import com.google.gson.Gson;

public class Payload {


    /**
     * The field is static, and Gson skips static fields by default, so it never appears in the
     * JSON output.
     */
    private static JsonHelper serializer;

    private Payload(String accountId, String orderId, String clientId, String exchange, String symbol, String side,
                    String price, String quantity, String orderType, String timeInForce, String validity, String remarks) {
    }

    JsonHelper getSerializer() {
        if (serializer == null) {
            serializer = new JsonHelper();
        }
        return serializer;
    }

    @Override
    public String toString() {
        return getSerializer().toJson(this);
    }

    static class JsonHelper {
        private final Gson gson = new Gson();

        String toJson(Payload payload) {
            return gson.toJson(payload);
        }

    }

    /**
     * Only some fields have setters. clientId, side, exchange and remarks are never assigned here,
     * so build always passes them as null.
     */
    public static class Builder {
        private String orderId;
        private String accountId;
        private String clientId;
        private String side;
        private String symbol;
        private String quantity;
        private String price;
        private String remarks;
        private String orderType;
        private String validity;
        private String timeInForce;
        private String exchange;

        public Builder setValidity(String validity) {
            this.validity = validity;
            return this;
        }

        public Builder setTimeInForce(String timeInForce) {
            this.timeInForce = timeInForce;
            return this;
        }

        public Builder setOrderType(String orderType) {
            this.orderType = orderType;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new Payload from the builder's current
         * values.
         */
        public Payload build() {
            return new Payload(accountId, orderId, clientId, exchange, symbol, side, price, quantity, orderType, timeInForce, validity, remarks);
        }

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setQuantity(String quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }
    }
}
