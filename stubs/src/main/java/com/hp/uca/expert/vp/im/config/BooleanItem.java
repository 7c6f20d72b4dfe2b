// Stand-in for the value pack configuration bean (com.hp.uca.expert.vp.im.config): a keyed boolean parameter.
package com.hp.uca.expert.vp.im.config;

public class BooleanItem {
    private String key;
    private boolean value;

    public BooleanItem(String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean isValue() {
        return value;
    }
}
