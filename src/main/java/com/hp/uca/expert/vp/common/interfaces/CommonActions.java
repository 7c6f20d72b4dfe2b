package com.hp.uca.expert.vp.common.interfaces;

/**
 * What the actions of every factory share.
 */
public interface CommonActions {

    /**
     * An attribute to set on an alarm: its (internal) name and its new value.
     */
    class KV {
        /**
         * Both fields are final, so a KV never changes once built; the constructor accepts null
         * for either.
         */
        private final String key;
        private final String value;

        public KV(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
