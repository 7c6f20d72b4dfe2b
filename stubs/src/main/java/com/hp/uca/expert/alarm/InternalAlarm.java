// Stand-in for the engine's InternalAlarm (UCA Expert engine): an alarm that stays inside the engine.
package com.hp.uca.expert.alarm;

/** An alarm only known to the engine (never sent to an alarm system). */
public class InternalAlarm extends Alarm {

    /** Internal alarm with the values of {@code source}. */
    public InternalAlarm(Alarm source) {
        super(source);
    }
}
