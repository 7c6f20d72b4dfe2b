// Stand-in for the test alarm listener (UCA Expert test material): takes one inserted alarm and records its custom field history.
package com.hp.uca.expert.testmaterial;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.x733alarm.CustomField;
import com.hp.uca.expert.x733alarm.CustomFields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Listens to a session: takes the first inserted alarm it matches (by default the one whose identifier is the given
 * event id), then records, on its insertion and each update, the successive values of its custom fields.
 */
public class AlarmListener {

    protected boolean inserted;
    protected String eventId;
    private long insertionTime;
    private final Map<String, List<String>> fieldHistory = new HashMap<>();

    /** @param eventId identifier of the alarm to take, or null when a subclass matches otherwise */
    public AlarmListener(String eventId) {
        this.eventId = eventId;
    }

    /** Whether this listener takes the inserted alarm. */
    protected boolean isMatchingInsertedEvent(Alarm alarm) {
        return !inserted && eventId != null && eventId.equals(alarm.getIdentifier());
    }

    /** Told by the session of each inserted alarm. */
    public synchronized void alarmInserted(Alarm alarm) {
        if (isMatchingInsertedEvent(alarm)) {
            inserted = true;
            eventId = alarm.getIdentifier();
            insertionTime = System.currentTimeMillis();
            record(alarm);
        } else if (inserted && eventId.equals(alarm.getIdentifier())) {
            record(alarm);
        }
    }

    /** Told by the session of each updated alarm. */
    public synchronized void alarmUpdated(Alarm alarm) {
        if (inserted && eventId.equals(alarm.getIdentifier())) {
            record(alarm);
        }
    }

    private void record(Alarm alarm) {
        CustomFields fields = alarm.getCustomFields();
        if (fields == null) {
            return;
        }
        for (CustomField field : fields.getCustomField()) {
            List<String> history = fieldHistory.computeIfAbsent(field.getName(), k -> new ArrayList<>());
            if (history.isEmpty() || !Objects.equals(history.get(history.size() - 1), field.getValue())) {
                history.add(field.getValue());
            }
        }
    }

    public String getDisplayName() {
        return eventId;
    }

    /** Identifier of the alarm taken, null until one is inserted (unless given at construction). */
    public String getAlarmId() {
        return eventId;
    }

    public long getInsertionTime() {
        return insertionTime;
    }

    /** Successive distinct values of a custom field of the alarm taken (snapshot). */
    public synchronized List<String> getFieldHistory(String field) {
        return new ArrayList<>(fieldHistory.getOrDefault(field, List.of()));
    }

    public synchronized boolean isPartOfHistoricalValuesOfField(String field, String value) {
        return fieldHistory.getOrDefault(field, List.of()).contains(value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[eventId=" + eventId + ", inserted=" + inserted + "]";
    }
}
