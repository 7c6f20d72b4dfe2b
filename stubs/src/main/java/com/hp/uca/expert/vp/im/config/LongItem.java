// Stand-in for the value pack configuration bean (com.hp.uca.expert.vp.im.config): a keyed long parameter.
package com.hp.uca.expert.vp.im.config;

public class LongItem {
    private String key;
    private long value;

    public LongItem(String key, long value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public long getValue() {
        return value;
    }
}
