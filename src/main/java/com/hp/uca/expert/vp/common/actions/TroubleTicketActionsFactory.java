package com.hp.uca.expert.vp.common.actions;

import com.hp.uca.expert.vp.common.interfaces.SupportedTroubleTicketActions;

/**
 * This is the common superclass of the trouble ticket actions factories.
 */
public abstract class TroubleTicketActionsFactory extends CommonFactory implements SupportedTroubleTicketActions {
}
