// Stand-in for the engine's X.733 alarm type (UCA Expert engine).
package com.hp.uca.expert.x733alarm;

/** X.733 event types. */
public enum AlarmType {
    COMMUNICATIONS_ALARM,
    QUALITY_OF_SERVICE_ALARM,
    PROCESSING_ERROR_ALARM,
    EQUIPMENT_ALARM,
    ENVIRONMENTAL_ALARM
}
