/*
 * Declares the trouble ticket operations that a trouble ticket actions factory fills into an
 * Action. A ticket is created from a group, its reference alarm and the alarms to associate.
 * Alarms are later associated with or dissociated from an existing ticket, and the ticket is
 * closed, each time by its identifier. Every call receives the problem or propagation that
 * computes ticket content.
 */
package com.hp.uca.expert.vp.common.interfaces;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.mediation.action.client.Action;

import java.util.List;

/**
 * The trouble ticket actions that a trouble ticket actions factory fills in.
 */
public interface SupportedTroubleTicketActions {

    String getName();

    /**
     * referenceAlarm is the alarm that the calculateTT methods of problemOrPropagation receive.
     */
    Action createTroubleTicket(Action action, Scenario scenario, GroupBase group,
        CommonActionInterface problemOrPropagation, Alarm referenceAlarm, List<Alarm> alarmsToAssociate) throws Exception;

    Action associateTroubleTicket(Action action, Scenario scenario, GroupBase group,
        CommonActionInterface problemOrPropagation, List<Alarm> alarmsToAssociate, String troubleTicketIdentifer)
        throws Exception;

    Action dissociateTroubleTicket(Action action, Scenario scenario, GroupBase group,
        CommonActionInterface problemOrPropagation, List<Alarm> alarmsToDissociate, String troubleTicketIdentifer)
        throws Exception;

    Action closeTroubleTicket(Action action, Scenario scenario, GroupBase group,
        CommonActionInterface problemOrPropagation, String troubleTicketIdentifer) throws Exception;
}
