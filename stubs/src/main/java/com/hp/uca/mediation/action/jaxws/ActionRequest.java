// Stand-in for the mediation action web-service request: the command and user data entry lists of an action.
package com.hp.uca.mediation.action.jaxws;

import java.util.ArrayList;
import java.util.List;

/**
 * The request that the mediation action client sends: key/value commands and key/object user data.
 */
public class ActionRequest {

    /** The ordered command entries of an action. */
    public static class Command {
        private final List<Entry> entry = new ArrayList<>();

        public List<Entry> getEntry() {
            return entry;
        }

        /** One command. */
        public static class Entry {
            private String key;
            private String value;

            public Entry(String key, String value) {
                this.key = key;
                this.value = value;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            @Override
            public String toString() {
                return key + "=" + value;
            }
        }
    }

    /** The ordered user data entries of an action. */
    public static class UserData {
        private final List<Entry> entry = new ArrayList<>();

        public List<Entry> getEntry() {
            return entry;
        }

        /** One user data. */
        public static class Entry {
            private final String key;
            private final Object value;

            public Entry(String key, Object value) {
                this.key = key;
                this.value = value;
            }

            public String getKey() {
                return key;
            }

            public Object getValue() {
                return value;
            }

            @Override
            public String toString() {
                return key + "=" + value;
            }
        }
    }
}
