// Stand-in for a virtual tag (UCA Expert engine): a named value computed for an event.
package com.hp.uca.expert.config;

/** A named, typed value. */
public class VirtualTag<T> {

    private final String name;
    private final T value;

    public VirtualTag(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
