// Stand-in for the engine's StoredAlarm (UCA Expert engine): an alarm as read back from the alarm store.
package com.hp.uca.expert.alarm.store;

import com.hp.uca.expert.alarm.Alarm;

/** An alarm as held by the alarm store. */
public class StoredAlarm extends Alarm {

    /** Stored copy of {@code source}. */
    public StoredAlarm(Alarm source) {
        super(source);
    }
}
