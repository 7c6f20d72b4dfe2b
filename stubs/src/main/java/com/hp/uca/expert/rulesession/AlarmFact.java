// Stand-in for an alarm fact of the rule session (UCA Expert engine): wraps an alarm held in working memory.
package com.hp.uca.expert.rulesession;

import com.hp.uca.expert.alarm.Alarm;

/** An alarm as held in a session's working memory. */
public class AlarmFact {

    private final Alarm alarm;

    public AlarmFact(Alarm alarm) {
        this.alarm = alarm;
    }

    public Alarm getAlarm() {
        return alarm;
    }
}
