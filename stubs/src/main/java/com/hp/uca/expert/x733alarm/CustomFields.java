// Stand-in for the engine's X.733 custom field list (UCA Expert engine).
package com.hp.uca.expert.x733alarm;

import java.util.ArrayList;
import java.util.List;

/** The custom fields of an alarm. */
public class CustomFields {

    private final List<CustomField> customField = new ArrayList<>();

    public List<CustomField> getCustomField() {
        return customField;
    }
}
