// Stand-in for the engine's UTTL alarm (UCA Expert engine): an alarm as related to a UTTL trouble ticket.
package com.hp.uca.expert.troubleticket;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** An alarm related to a trouble ticket: its identifier and custom fields. Equal when identifiers are equal. */
public class UttlAlarm {

    private final String identifier;
    private Map<String, String> customFields = new HashMap<>();

    public UttlAlarm(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UttlAlarm other && Objects.equals(identifier, other.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(identifier);
    }

    @Override
    public String toString() {
        return "UttlAlarm[" + identifier + "]";
    }
}
