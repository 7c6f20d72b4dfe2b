// Stand-in for the engine's JDBC alarm forwarder (UCA Expert engine): an in-memory alarm store instead of a database.
package com.hp.uca.expert.alarm;

import com.hp.uca.expert.alarm.exception.AlarmForwarderException;
import com.hp.uca.expert.alarm.store.AlarmDaoInterface;
import com.hp.uca.expert.alarm.store.StoredAlarm;
import com.hp.uca.expert.x733alarm.AlarmBaseInterface;
import com.hp.uca.expert.x733alarm.AttributeChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes alarms to a store held in memory: an {@link Alarm} is stored (as a copy), an {@link AlarmDeletion} removes
 * it, other {@link AlarmChange}s apply their attribute changes to it by attribute name (see {@link AlarmHelper}).
 */
public class JDBCAlarmForwarder {

    private final AlarmDaoHelper alarmDaoHelper = new AlarmDaoHelper();
    private final Map<String, StoredAlarm> store = new HashMap<>();
    private final List<AlarmBaseInterface> written = new ArrayList<>();

    public AlarmDaoHelper getAlarmDaoHelper() {
        return alarmDaoHelper;
    }

    /** Reads the store: a copy of the current stored alarm, or null. */
    public AlarmDaoInterface getAlarmDaoInterface() {
        return alarmId -> {
            synchronized (this) {
                StoredAlarm stored = store.get(alarmId);
                return stored == null ? null : new StoredAlarm(stored);
            }
        };
    }

    /**
     * Writes an alarm or an alarm change.
     *
     * @throws AlarmForwarderException on null, an alarm without identifier, a change to an alarm not stored,
     *                                 or an unsupported type
     */
    public synchronized void write(AlarmBaseInterface item) throws AlarmForwarderException {
        if (item instanceof Alarm alarm) {
            if (alarm.getIdentifier() == null) {
                throw new AlarmForwarderException("Cannot write an alarm without identifier");
            }
            store.put(alarm.getIdentifier(), new StoredAlarm(alarm));
        } else if (item instanceof AlarmChange change) {
            StoredAlarm stored = store.get(change.getIdentifier());
            if (stored == null) {
                throw new AlarmForwarderException("No stored alarm with identifier " + change.getIdentifier());
            }
            if (change instanceof AlarmDeletion) {
                store.remove(change.getIdentifier());
            } else {
                for (AttributeChange c : change.getAttributeChanges().getAttributeChange()) {
                    AlarmHelper.setAttributeValue(stored, c.getName(), c.getNewValue());
                }
            }
        } else {
            throw new AlarmForwarderException("Cannot write " + item);
        }
        written.add(item);
    }

    /** What was written successfully, in order (a copy). */
    public synchronized List<AlarmBaseInterface> getWritten() {
        return new ArrayList<>(written);
    }
}
