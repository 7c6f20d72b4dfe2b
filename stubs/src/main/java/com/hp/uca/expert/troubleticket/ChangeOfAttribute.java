// Stand-in for the engine's trouble ticket change of attribute (UCA Expert engine): one ticket field, old and new value.
package com.hp.uca.expert.troubleticket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Change of one trouble ticket attribute. A list value is kept as a (serializable) copy. */
public class ChangeOfAttribute {

    private String name;
    private Serializable oldValue;
    private Serializable newValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Serializable getOldValue() {
        return oldValue;
    }

    public void setOldValue(Serializable oldValue) {
        this.oldValue = oldValue;
    }

    public void setOldValue(List<String> oldValue) {
        this.oldValue = oldValue == null ? null : new ArrayList<>(oldValue);
    }

    public Serializable getNewValue() {
        return newValue;
    }

    public void setNewValue(Serializable newValue) {
        this.newValue = newValue;
    }

    public void setNewValue(List<String> newValue) {
        this.newValue = newValue == null ? null : new ArrayList<>(newValue);
    }

    @Override
    public String toString() {
        return name + ": " + oldValue + " -> " + newValue;
    }
}
