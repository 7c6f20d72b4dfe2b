// Stand-in for the engine's alarm DAO (UCA Expert engine): reads alarms back from the alarm store.
package com.hp.uca.expert.alarm.store;

/** Read access to the alarm store. */
public interface AlarmDaoInterface {

    /** The stored alarm, or null when there is none with this identifier. */
    StoredAlarm getAlarm(String alarmId);
}
