// Stand-in for the engine's alarm deletion (UCA Expert engine): removal of an alarm.
package com.hp.uca.expert.alarm;

/** Deletes the alarm named by {@link #getIdentifier()}. */
public class AlarmDeletion extends AlarmChange {
}
