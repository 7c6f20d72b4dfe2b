// Stand-in for the value pack configuration bean (com.hp.uca.expert.vp.im.config): the boolean parameters of an action.
package com.hp.uca.expert.vp.im.config;

import java.util.ArrayList;
import java.util.List;

public class Booleans {
    private final List<BooleanItem> items = new ArrayList<>();

    public List<BooleanItem> getBoolean() {
        return items;
    }
}
