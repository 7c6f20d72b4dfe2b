package com.hp.uca.expert.vp.common.interfaces;

/**
 * Implemented by whatever owns the filters that tag events under a context name.
 */
public interface ContextAware {

    /**
     * Returns the name of the context (problem or propagation) whose filters tag the events.
     */
    String getContextName();
}
