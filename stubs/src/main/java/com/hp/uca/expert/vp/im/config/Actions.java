// Stand-in for the value pack configuration bean (com.hp.uca.expert.vp.im.config): the configured actions and the default one.
package com.hp.uca.expert.vp.im.config;

import java.util.ArrayList;
import java.util.List;

public class Actions {
    private String defaultName;
    private final List<Action> action = new ArrayList<>();

    public String getDefault() {
        return defaultName;
    }

    public void setDefault(String defaultName) {
        this.defaultName = defaultName;
    }

    public List<Action> getAction() {
        return action;
    }
}
