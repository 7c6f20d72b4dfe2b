// Stand-in for a scenario's rule session (UCA Expert engine): working memory of alarms and events by identifier.
package com.hp.uca.expert.rulesession;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.state.State;
import com.hp.uca.expert.testmaterial.AlarmListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Working memory: alarms and other events, each kept by identifier (a later insert of the same identifier replaces
 * the former). Alarm listeners are told of each alarm inserted or updated.
 */
public class Session {

    private final Map<String, AlarmFact> alarms = new LinkedHashMap<>();
    private final Map<String, EventFact> events = new LinkedHashMap<>();
    private final List<AlarmListener> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(AlarmListener listener) {
        listeners.add(listener);
    }

    /** Inserts an alarm (alarm map) or any other event (event map). */
    public void insert(Event event) {
        if (event instanceof Alarm alarm) {
            synchronized (this) {
                alarms.put(alarm.getIdentifier(), new AlarmFact(alarm));
            }
            listeners.forEach(l -> l.alarmInserted(alarm));
        } else {
            synchronized (this) {
                events.put(event.getIdentifier(), new EventFact(event));
            }
        }
    }

    /** Updates an alarm of the working memory; an alarm not yet there is inserted. */
    public void update(Alarm alarm) {
        boolean known;
        synchronized (this) {
            known = alarms.put(alarm.getIdentifier(), new AlarmFact(alarm)) != null;
        }
        listeners.forEach(l -> {
            if (known) {
                l.alarmUpdated(alarm);
            } else {
                l.alarmInserted(alarm);
            }
        });
    }

    /** @return the fact of the alarm with that identifier, or null */
    public synchronized AlarmFact findAlarmInMap(String identifier) {
        return alarms.get(identifier);
    }

    /** @return the fact of the (non-alarm) event with that identifier, or null */
    public synchronized EventFact findEventInMap(String identifier) {
        return events.get(identifier);
    }

    /** Snapshot of the alarms in working memory. */
    public synchronized List<Alarm> getAlarms() {
        List<Alarm> result = new ArrayList<>();
        alarms.values().forEach(f -> result.add(f.getAlarm()));
        return result;
    }

    /** Snapshot of the non-alarm events in working memory. */
    public synchronized List<Event> getEvents() {
        List<Event> result = new ArrayList<>();
        events.values().forEach(f -> result.add(f.getEvent()));
        return result;
    }

    /** Snapshot of the states among the events in working memory. */
    public synchronized List<State> getStates() {
        List<State> result = new ArrayList<>();
        events.values().forEach(f -> {
            if (f.getEvent() instanceof State state) {
                result.add(state);
            }
        });
        return result;
    }
}
