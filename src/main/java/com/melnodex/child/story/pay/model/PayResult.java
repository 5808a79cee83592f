/*
 * Holds the outcome of an order query: channel, payload and userBuy. Since there are no setters,
 * values are set only through the nested Builder.
 */
package com.melnodex.child.story.pay.model;

public class PayResult {
    private String payload = null;
    private boolean userBuy = false;
    /**
     * If no channel is set, it defaults to Wx, and the Builder uses the same default.
     */
    private PayChannel channel = PayChannel.Wx;

    public PayChannel getChannel() {
        return channel;
    }

    public String getPayload() {
        return payload;
    }

    public boolean isUserBuy() {
        return userBuy;
    }

    public static class Builder {
        private String payload = null;
        private boolean userBuy = false;
        private PayChannel channel = PayChannel.Wx;

        public Builder setChannel(PayChannel channel) {
            this.channel = channel;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder setUserBuy(boolean userBuy) {
            this.userBuy = userBuy;
            return this;
        }



        /**
         * Copies the builder's current values into a new instance, so each call to build returns a
         * separate object and the builder can be reused.
         */
        public PayResult build() {
            PayResult result = new PayResult();
            result.payload = payload;
            result.userBuy = userBuy;
            result.channel = channel;
            return result;
        }
    }
}
