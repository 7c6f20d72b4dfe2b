// Stand-in for a scenario's group registry (UCA Expert engine): groups and the qualifier of each alarm in them.
package com.hp.uca.expert.scenario;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.Qualifier;
import com.hp.uca.expert.testmaterial.GroupListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Problem groups of a scenario; an alarm (by identifier) is "set as" a qualifier in each group it belongs to. */
public class Groups {

    private final Map<Group, Map<String, Qualifier>> setAs = new LinkedHashMap<>();
    private final List<GroupListener> listeners = new ArrayList<>();

    /** Registers a group (no-op if known) and offers it to the group listeners. */
    public synchronized void addGroup(Group group) {
        if (!setAs.containsKey(group)) {
            setAs.put(group, new LinkedHashMap<>());
            listeners.forEach(l -> l.groupInserted(group));
        }
    }

    /** Sets the qualifier of the alarm in the group (registering the group); a null qualifier removes it. */
    public synchronized void setAs(Group group, Alarm alarm, Qualifier qualifier) {
        addGroup(group);
        if (qualifier == null) {
            setAs.get(group).remove(alarm.getIdentifier());
        } else {
            setAs.get(group).put(alarm.getIdentifier(), qualifier);
        }
    }

    /** @return the qualifier of the alarm in the group, or null */
    public synchronized Qualifier getSetAs(Group group, Alarm alarm) {
        Map<String, Qualifier> qualifiers = setAs.get(group);
        return qualifiers == null || alarm == null ? null : qualifiers.get(alarm.getIdentifier());
    }

    public synchronized Set<Group> getGroupsOfAnAlarm(Alarm alarm) {
        Set<Group> result = new LinkedHashSet<>();
        setAs.forEach((g, q) -> {
            if (q.containsKey(alarm.getIdentifier())) {
                result.add(g);
            }
        });
        return result;
    }

    public synchronized Set<Group> getGroupsWhereAlarmSetAs(Alarm alarm, Qualifier qualifier) {
        Set<Group> result = new LinkedHashSet<>();
        setAs.forEach((g, q) -> {
            if (qualifier != null && qualifier == q.get(alarm.getIdentifier())) {
                result.add(g);
            }
        });
        return result;
    }

    /** Snapshot of the registered groups. */
    public synchronized Set<Group> getAllGroups() {
        return new LinkedHashSet<>(setAs.keySet());
    }

    /** Adds a listener and offers it the groups already registered. */
    public synchronized void addGroupListener(GroupListener listener) {
        listeners.add(listener);
        setAs.keySet().forEach(listener::groupInserted);
    }
}
