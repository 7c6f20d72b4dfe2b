// Stand-in for the value pack configuration bean (com.hp.uca.expert.vp.im.config): a keyed string parameter.
package com.hp.uca.expert.vp.im.config;

public class StringItem {
    private String key;
    private String value;

    public StringItem(String key, String value) {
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
