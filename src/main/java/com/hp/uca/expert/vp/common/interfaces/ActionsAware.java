package com.hp.uca.expert.vp.common.interfaces;

import java.util.Map;

/**
 * Lookup of the instantiated alarm and trouble ticket action factories by the name callers ask
 * for.
 */
public interface ActionsAware {

    /**
     * Returns the instantiated action factories by action group name.
     */
    Map<String, SupportedActions> getSupportedActions();

    /**
     * Returns the instantiated trouble ticket action factories by name.
     */
    Map<String, SupportedTroubleTicketActions> getSupportedTroubleTicketActions();
}
