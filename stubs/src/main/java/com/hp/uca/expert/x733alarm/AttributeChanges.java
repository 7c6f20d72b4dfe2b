// Stand-in for the engine's X.733 attribute change list (UCA Expert engine).
package com.hp.uca.expert.x733alarm;

import java.util.ArrayList;
import java.util.List;

/** The attribute changes carried by an alarm change. */
public class AttributeChanges {

    private final List<AttributeChange> attributeChange = new ArrayList<>();

    /** Live list, in order. */
    public List<AttributeChange> getAttributeChange() {
        return attributeChange;
    }
}
