/*
 * Assembles a banner's impression data as a query-style string: the builder collects the values
 * and toString joins them.
 */
package com.appbrain.core;

/** The impression data of a banner view: its flags, ad info key and encoded ad id. */
final class AdState {
    static final class Builder {
        private int flags;
        private String infoKey, adId;

        Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        Builder setInfoKey(String infoKey) {
            this.infoKey = infoKey;
            return this;
        }

        Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        @Override
        public String toString() {
            // flags is always written, while key and ad appear only when set; e.g. flags 3 and ad
            // "x" give "flags=3&ad=x".
            return "flags=" + flags + (infoKey != null ? "&key=" + infoKey : "") + (adId != null ? "&ad=" + adId : "");
        }
    }
}
