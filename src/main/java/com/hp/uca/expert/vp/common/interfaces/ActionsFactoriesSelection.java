package com.hp.uca.expert.vp.common.interfaces;

import com.hp.uca.expert.event.Event;

/**
 * Selects the action sets to run for an event and action. Every method may throw, so callers must
 * handle Exception.
 */
public interface ActionsFactoriesSelection {

    /**
     * Method to choosing the users actions to execute depending on parameters
     */
    SupportedActions chooseSupportedActions(Event event, CommonActionInterface action) throws Exception;

    /**
     * Method to override for choosing the sub classs of SupportedInternalActions depending on aconfiguration parameters
     */
    SupportedActions chooseSupportedInternalActions(Event event, CommonActionInterface action) throws Exception;

    /**
     * Method to override for choosing the sub classs of SupportedTroubleTicketActions depending on aconfiguration parameters
     */
    SupportedTroubleTicketActions chooseSupportedTroubleTicketActions(Event event, CommonActionInterface action) throws Exception;

}
