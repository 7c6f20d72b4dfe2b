// Stand-in for the engine's X.733 custom field (UCA Expert engine): a name/value pair of an alarm.
package com.hp.uca.expert.x733alarm;

/** One custom field of an alarm. */
public class CustomField {

    private final String name;
    private final String value;

    public CustomField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
