/*
 * Declares the alarm operations that an actions factory offers. Each method fills in the Action it
 * receives and returns an Action, working on the scenario and on one alarm, or on a group when the
 * alarm does not exist yet or several alarms are linked. Most methods also receive the problem or
 * propagation whose calculate methods compute alarm content. getName identifies the factory. The
 * history navigation methods link a group's alarms and mark an alarm with its qualifier. handle,
 * release and close also carry a trouble ticket identifier.
 */
package com.hp.uca.expert.vp.common.interfaces;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.group.QualifierInterface;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.mediation.action.client.Action;

import java.util.Collection;
import java.util.List;

/**
 * The alarm actions that an actions factory turns into work for its target system.
 */
public interface SupportedActions extends CommonActions {

    String getName();

    /**
     * Takes the group and its reference event instead of an alarm, because the alarm is still to
     * be created; the reference event is what the calculate methods of problemOrPropagation
     * receive.
     */
    Action createAlarm(Action action, Scenario scenario, GroupBase group, CommonActionInterface problemOrPropagation,
        Event referenceEvent) throws Exception;

    /**
     * Each KV pairs an internal attribute name with the new value to set on the alarm.
     */
    Action updateAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation,
        List<CommonActions.KV> attributes) throws Exception;

    Action deleteAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation)
        throws Exception;

    Action acknowledgeAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation)
        throws Exception;

    Action unacknowledgeAlarm(Action action, Scenario scenario, Alarm alarm,
        CommonActionInterface problemOrPropagation) throws Exception;

    Action terminateAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation)
        throws Exception;

    Action clearAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation)
        throws Exception;

    Action handleAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation,
        String troubleTicketIdentifer) throws Exception;

    Action releaseAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation,
        String troubleTicketIdentifer) throws Exception;

    Action closeAlarm(Action action, Scenario scenario, Alarm alarm, CommonActionInterface problemOrPropagation,
        String troubleTicketIdentifer) throws Exception;

    /**
     * children are the alarms to link under the group's alarm; dissociate takes the same arguments
     * to undo the link.
     */
    Action associateAlarmsForHistoryNavigation(Action action, Scenario scenario, GroupBase group,
        Collection<Alarm> children, CommonActionInterface problemOrPropagation) throws Exception;

    Action dissociateAlarmsForHistoryNavigation(Action action, Scenario scenario, GroupBase group,
        Collection<Alarm> children, CommonActionInterface problemOrPropagation) throws Exception;

    /**
     * Unlike the other alarm methods, it gets no problem or propagation, only the qualifier the
     * alarm holds in its group.
     */
    Action setHistoryNavigation(Action action, Scenario scenario, Alarm alarm, QualifierInterface<?> qualifier)
        throws Exception;
}
