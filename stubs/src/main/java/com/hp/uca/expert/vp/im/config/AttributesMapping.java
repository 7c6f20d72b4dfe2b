// Stand-in for the value pack configuration bean (com.hp.uca.expert.vp.im.config): internal to external attribute names.
package com.hp.uca.expert.vp.im.config;

import java.util.ArrayList;
import java.util.List;

/** Each item maps an internal attribute name (key) to the target system's attribute name (value). */
public class AttributesMapping {
    private final List<StringItem> attribute = new ArrayList<>();

    public List<StringItem> getAttribute() {
        return attribute;
    }
}
