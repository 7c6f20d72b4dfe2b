// Stand-in for a propagation group's context (UCA Expert engine): gives the propagation object handling the group.
package com.hp.uca.expert.group;

/** Context of a propagation group: the value-pack propagation object that handles it. */
public class PropagationContext {

    private final Object propagation;

    public PropagationContext(Object propagation) {
        this.propagation = propagation;
    }

    public Object getPropagation() {
        return propagation;
    }
}
