// Stand-in for the value pack configuration bean (com.hp.uca.expert.vp.im.config): the long parameters of an action.
package com.hp.uca.expert.vp.im.config;

import java.util.ArrayList;
import java.util.List;

public class Longs {
    private final List<LongItem> items = new ArrayList<>();

    public List<LongItem> getLong() {
        return items;
    }
}
