package com.hp.uca.expert.vp.common.interfaces;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.troubleticket.TroubleTicketGroupInfo;
import com.hp.uca.expert.troubleticket.TroubleTicketPriority;
import com.hp.uca.expert.x733alarm.AlarmType;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.mediation.action.client.Action;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The problem or propagation that asks the factories for actions: it computes the content of the alarms and
 * trouble tickets to create for a group.
 */
public interface CommonActionInterface extends ContextAware {

    PerceivedSeverity calculateAlarmSeverity(GroupBase group, Event referenceEvent);

    /**
     * Counts every alarm of the group; unlike the other alarm values it takes no reference event.
     */
    int calculateNumberOfTotalAlarms(GroupBase group);

    /**
     * A boxed Long, so an implementation may return null rather than an event time.
     */
    Long calculateAlarmEventTime(GroupBase group, Event referenceEvent);

    String calculateAlarmManagedEntity(GroupBase group, Event referenceEvent);

    AlarmType calculateAlarmAlarmType(GroupBase group, Event referenceEvent);

    String calculateAlarmProbableCause(GroupBase group, Event referenceEvent);

    String calculateAlarmOperatorNote(GroupBase group, Event referenceEvent);

    String calculateAlarmAdditionalText(GroupBase group, Event referenceEvent);

    /**
     * Only the user text also gets the action, so it can embed the action identifier, as the test
     * problem does.
     */
    String calculateAlarmUserText(GroupBase group, Action action, Event referenceEvent);

    /**
     * Adds to the action the other attributes of the alarm to create.
     */
    void calculateAlarmOtherAttribute(GroupBase group, Action action, Event referenceEvent);

    /**
     * Tells whether the event is an alarm that this framework created.
     */
    boolean isMatchingEventCreatedByFramework(Scenario scenario, Event event);

    /**
     * Returns the TeMIP operation context in which to create the alarm, or <b>null</b>.
     */
    String getOcName(Event referenceEvent);

    /**
     * The trouble ticket values are computed from a reference alarm, while the alarm values use a
     * reference event.
     */
    String calculateTTSummary(GroupBase group, Alarm referenceAlarm);

    String calculateTTDescription(GroupBase group, Alarm referenceAlarm);

    String calculateTTLocation(GroupBase group, Alarm referenceAlarm);

    String calculateTTFaultyEntity(GroupBase group, Alarm referenceAlarm);

    String calculateTTCustomerId(GroupBase group, Alarm referenceAlarm);

    TroubleTicketPriority calculateTTPriority(GroupBase group, Alarm referenceAlarm);

    /**
     * A LinkedHashSet keeps the impacted entities in insertion order and drops duplicates.
     */
    LinkedHashSet<String> calculateTTImpactedEntities(GroupBase group, Alarm referenceAlarm);

    /**
     * A plain Set, unlike the impacted entities, so no order of the group infos is promised.
     */
    Set<TroubleTicketGroupInfo> calculateTTGroupInfos(GroupBase group, Alarm referenceAlarm);
}
