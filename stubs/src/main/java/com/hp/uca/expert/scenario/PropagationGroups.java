// Stand-in for a scenario's propagation group registry (UCA Expert engine): groups and the qualifier of each event in them.
package com.hp.uca.expert.scenario;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.group.PropagationGroup;
import com.hp.uca.expert.group.PropagationQualifier;
import com.hp.uca.expert.testmaterial.PropagationGroupListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Propagation groups of a scenario; an event (by identifier) is "set as" a qualifier in each group it belongs to. */
public class PropagationGroups {

    private final Map<PropagationGroup, Map<String, PropagationQualifier>> setAs = new LinkedHashMap<>();
    private final List<PropagationGroupListener> listeners = new ArrayList<>();

    /** Registers a group (no-op if known) and offers it to the group listeners. */
    public synchronized void addGroup(PropagationGroup group) {
        if (!setAs.containsKey(group)) {
            setAs.put(group, new LinkedHashMap<>());
            listeners.forEach(l -> l.groupInserted(group));
        }
    }

    /** Sets the qualifier of the event in the group (registering the group); a null qualifier removes it. */
    public synchronized void setAs(PropagationGroup group, Event event, PropagationQualifier qualifier) {
        addGroup(group);
        if (qualifier == null) {
            setAs.get(group).remove(event.getIdentifier());
        } else {
            setAs.get(group).put(event.getIdentifier(), qualifier);
        }
    }

    /** @return the qualifier of the alarm in the group, or null */
    public synchronized PropagationQualifier getSetAs(PropagationGroup group, Alarm alarm) {
        Map<String, PropagationQualifier> qualifiers = setAs.get(group);
        return qualifiers == null || alarm == null ? null : qualifiers.get(alarm.getIdentifier());
    }

    public synchronized Set<PropagationGroup> getGroupsOfAnEvent(Event event) {
        Set<PropagationGroup> result = new LinkedHashSet<>();
        setAs.forEach((g, q) -> {
            if (q.containsKey(event.getIdentifier())) {
                result.add(g);
            }
        });
        return result;
    }

    public synchronized Set<PropagationGroup> getGroupsWhereAlarmSetAs(Alarm alarm, PropagationQualifier qualifier) {
        Set<PropagationGroup> result = new LinkedHashSet<>();
        setAs.forEach((g, q) -> {
            if (qualifier != null && qualifier == q.get(alarm.getIdentifier())) {
                result.add(g);
            }
        });
        return result;
    }

    /** Snapshot of the registered groups. */
    public synchronized Set<PropagationGroup> getAllGroups() {
        return new LinkedHashSet<>(setAs.keySet());
    }

    /** Adds a listener and offers it the groups already registered. */
    public synchronized void addGroupListener(PropagationGroupListener listener) {
        listeners.add(listener);
        setAs.keySet().forEach(listener::groupInserted);
    }
}
