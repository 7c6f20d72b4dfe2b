package com.hp.uca.expert.vp.common.services;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.InternalAlarm;
import com.hp.uca.expert.event.Event;

/**
 * Utility to flag internal problem alarms and track their conversion
 * to public alarms.
 */
public class IM_Service_InternalAlarm {

    // STATIC DECLARATION /////////////////////////////////////////////////////

    protected static final String INTERNAL_ALARM_FLAG = "internalAlarm";

    /**
     * Stored as the enum name string under "internalAlarm" in the alarm's vars.
     */
    protected enum Status {
        IS_PUBLIC,
        IS_INTERNAL,
        DURING_PUBLIC_CONVERSION
    }

    // PUBLIC STATIC SERVICE DESIGNATION //////////////////////////////////////

    /**
     * Flags an internal alarm as being converted to a public one.
     * Alarms that are not in the internal state are left unchanged.
     */
    public static void requestPublicConversion(Alarm alarm) {
        if (alarm != null) {
            Status status = getInternalStatus(alarm);
            if (Status.IS_INTERNAL.equals(status)) {
                // Only IS_INTERNAL moves to DURING_PUBLIC_CONVERSION. Public alarms and alarms
                // already converting are untouched, so repeated requests are harmless.
                alarm.getVar().put(INTERNAL_ALARM_FLAG, Status.DURING_PUBLIC_CONVERSION.name());
            }
        }
    }

    /**
     * Puts an alarm being converted back to the internal state.
     */
    public static void cancelPublicConversion(Alarm alarm) {
        if (alarm != null) {
            Status status = getInternalStatus(alarm);
            if (Status.DURING_PUBLIC_CONVERSION.equals(status)) {
                // Only an alarm currently converting goes back; other states are unchanged.
                alarm.getVar().put(INTERNAL_ALARM_FLAG, Status.IS_INTERNAL.name());
            }
        }
    }

    /**
     * Returns true if the alarm is not null and is not an internal alarm.
     */
    public static boolean isPublicNotNull(Alarm alarm) {
        return (alarm != null && Status.IS_PUBLIC.equals(getInternalStatus(alarm)));
    }

    /**
     * Returns true if the alarm is null or is not an internal alarm.
     */
    public static boolean isPublicOrNull(Alarm alarm) {
        // Differs from isPublicNotNull only on null input.
        return (alarm == null || Status.IS_PUBLIC.equals(getInternalStatus(alarm)));
    }

    /**
     * This method return true if the given event is a InternalAlarm
     */
    public static boolean isInternal(Event event) {
        // Checks the type only, so this stays true while a conversion is pending.
        return (event instanceof InternalAlarm);
    }

    /**
     * Returns true if the publication request is flagged on this alarm and
     * not yet performed.
     */
    public static boolean isInternalBeingConverted(Alarm alarm) {
        return (alarm != null && Status.DURING_PUBLIC_CONVERSION.equals(getInternalStatus(alarm)));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Protected
    ///////////////////////////////////////////////////////////////////////////

    protected static Status getInternalStatus(Alarm alarm) {
        // A stored value that is not a String throws ClassCastException. An unknown name makes
        // valueOf throw IllegalArgumentException.
        String statusStr = (String) alarm.getVar().get(INTERNAL_ALARM_FLAG);
        Status statusFlag = null;
        if (statusStr != null) {
            statusFlag = Status.valueOf(statusStr);
        }
        // The type decides the status and the flag only refines it. A non-InternalAlarm is always
        // IS_PUBLIC, and an InternalAlarm flagged IS_PUBLIC still reports IS_INTERNAL.
        if (alarm instanceof InternalAlarm) {
            if (Status.DURING_PUBLIC_CONVERSION.equals(statusFlag)) {
                return Status.DURING_PUBLIC_CONVERSION;
            }
            return Status.IS_INTERNAL;
        }
        return Status.IS_PUBLIC;
    }

}
