// Stand-in for the value pack configuration bean (com.hp.uca.expert.vp.im.config): the string parameters of an action.
package com.hp.uca.expert.vp.im.config;

import java.util.ArrayList;
import java.util.List;

public class Strings {
    private final List<StringItem> items = new ArrayList<>();

    public List<StringItem> getString() {
        return items;
    }
}
