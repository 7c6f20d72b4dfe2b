// Stand-in for the engine's alarm state change (UCA Expert engine): new operator / network / problem state of an alarm.
package com.hp.uca.expert.alarm;

/** Changes states of an alarm (operatorState, networkState, problemState...), as attribute changes. */
public class AlarmStateChange extends AlarmChange {
}
