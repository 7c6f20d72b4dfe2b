// Stand-in for a propagation group (UCA Expert engine): service alarm, root causes, sub-services, impacting states.
package com.hp.uca.expert.group;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.state.State;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A topology propagation group. Root cause alarms are put into {@link #getRootCauseAlarmsMap()} by identifier; the
 * other collections are live, synchronized lists. Counts cover the root causes, plus the whole-subtree root causes
 * when those are attached.
 */
public class PropagationGroup extends GroupBase {

    private final Map<String, Alarm> rootCauseAlarmsMap = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Alarm> wholeSubTreeRootCauses = Collections.synchronizedList(new ArrayList<>());
    private final List<Alarm> firstLevelOfSubServiceAlarms = Collections.synchronizedList(new ArrayList<>());
    private final List<State> impactingStatesList = Collections.synchronizedList(new ArrayList<>());
    private boolean attachWholeSubTreeRootCauses;
    private Alarm serviceAlarm;
    private State state;
    private PropagationContext propagationContext;

    public PropagationGroup(String name) {
        super(name);
    }

    /** Root cause alarms by identifier (live, synchronized map; also the lock over the root cause list). */
    public Map<String, Alarm> getRootCauseAlarmsMap() {
        return rootCauseAlarmsMap;
    }

    /** Live view of the root cause alarms. */
    public Collection<Alarm> getRootCauseAlarmList() {
        return rootCauseAlarmsMap.values();
    }

    public boolean isAttachWholeSubTreeRootCauses() {
        return attachWholeSubTreeRootCauses;
    }

    public void setAttachWholeSubTreeRootCauses(boolean attachWholeSubTreeRootCauses) {
        this.attachWholeSubTreeRootCauses = attachWholeSubTreeRootCauses;
    }

    public Collection<Alarm> getWholeSubTreeRootCauses() {
        return wholeSubTreeRootCauses;
    }

    public Collection<Alarm> getFirstLevelOfSubServiceAlarms() {
        return firstLevelOfSubServiceAlarms;
    }

    public Collection<State> getImpactingStatesList() {
        return impactingStatesList;
    }

    /** Number of alarms counted by the group (see class comment). */
    public int getAlarmNumber() {
        return countedAlarms().size();
    }

    @Override
    protected List<Alarm> countedAlarms() {
        List<Alarm> alarms;
        synchronized (rootCauseAlarmsMap) {
            alarms = new ArrayList<>(rootCauseAlarmsMap.values());
        }
        if (attachWholeSubTreeRootCauses) {
            alarms.addAll(snapshot(wholeSubTreeRootCauses));
        }
        return alarms;
    }

    public Alarm getServiceAlarm() {
        return serviceAlarm;
    }

    public void setServiceAlarm(Alarm serviceAlarm) {
        this.serviceAlarm = serviceAlarm;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public PropagationContext getPropagationContext() {
        return propagationContext;
    }

    /** @param propagation the propagation (value-pack object) handling this group */
    public void setPropagationContext(Object propagation) {
        this.propagationContext = new PropagationContext(propagation);
    }
}
