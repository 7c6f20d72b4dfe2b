// Stand-in for the engine's X.733 attribute change (UCA Expert engine): one field going from an old to a new value.
package com.hp.uca.expert.x733alarm;

/** Change of one alarm attribute, by name. */
public class AttributeChange {

    private String name;
    private String oldValue;
    private String newValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        return name + ": " + oldValue + " -> " + newValue;
    }
}
