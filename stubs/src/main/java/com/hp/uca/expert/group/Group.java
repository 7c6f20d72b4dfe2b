// Stand-in for a problem group (UCA Expert engine): alarms by identifier, problem alarm, trigger, problem context.
package com.hp.uca.expert.group;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.event.Event;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A problem detection group. Its alarms are put into {@link #getAlarmsMap()} by identifier. */
public class Group extends GroupBase {

    private final Map<String, Alarm> alarmsMap = Collections.synchronizedMap(new LinkedHashMap<>());
    private Alarm problemAlarm;
    private Event triggerEvent;
    private ProblemContext problemContext;

    public Group(String name) {
        super(name);
    }

    /** Alarms of the group by identifier (live, synchronized map; also the lock over the alarm list). */
    public Map<String, Alarm> getAlarmsMap() {
        return alarmsMap;
    }

    /** Live view of the group's alarms. */
    public Collection<Alarm> getAlarmList() {
        return alarmsMap.values();
    }

    /** Number of alarms in the group. */
    public int getNumber() {
        return alarmsMap.size();
    }

    @Override
    protected List<Alarm> countedAlarms() {
        synchronized (alarmsMap) {
            return List.copyOf(alarmsMap.values());
        }
    }

    public Alarm getProblemAlarm() {
        return problemAlarm;
    }

    public void setProblemAlarm(Alarm problemAlarm) {
        this.problemAlarm = problemAlarm;
    }

    public Event getTriggerEvent() {
        return triggerEvent;
    }

    public void setTriggerEvent(Event triggerEvent) {
        this.triggerEvent = triggerEvent;
    }

    public ProblemContext getProblemContext() {
        return problemContext;
    }

    /** @param problem the problem (value-pack object) handling this group */
    public void setProblemContext(Object problem) {
        this.problemContext = new ProblemContext(problem);
    }
}
