/*
 * Keeps cached values on events and groups by storing them in their var maps under fixed keys.
 * Database unique ids and records live on an Event, with records held per context; watchdog item
 * ids live on a GroupBase. Values are cast on read, so each key must only ever hold the type its
 * setter stores.
 */
package com.hp.uca.expert.vp.common.services;

import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.topology.query.result.DbRecord;

import java.util.List;

/**
 * Utility methods for managing access to the cached values
 * from event or group.
 *
 */
public class IM_Service_Cache {

    // CONSTANT DEFINITIONS ///////////////////////////////////////////////////

    private IM_Service_Cache() {
    }

    /**
     * Shared prefix keeps these keys apart from other entries in the same var maps.
     */
    private static final String CACHE_PREFIX = "IM-cache-";

    public static final String KEY_DB_UNIQUE_ID = CACHE_PREFIX + "dbUniqueId";

    public static final String KEY_DB_RECORDS = CACHE_PREFIX + "dbRecords";

    public static final String KEY_MASTER_ALARM_WATCHDOGITEM = CACHE_PREFIX + "masterAlarmWatchdogItem";

    public static final String KEY_TT_WATCHDOGITEM = CACHE_PREFIX + "troubleTicketmWatchdogItem";

    public static final String KEY_IPA_WATCHDOGITEM = CACHE_PREFIX + "internalProblemAlarmConversionWatchdogItem";

    // PUBLIC STATIC METHODS DEFINITION ///////////////////////////////////////

    public static String getDbUniqueId(Event event) {
        return (String) event.getVar().get(KEY_DB_UNIQUE_ID);
    }

    public static void setDbUniqueId(Event event, String value) {
        event.getVar().put(KEY_DB_UNIQUE_ID, value);
    }

    @SuppressWarnings("unchecked")
    public static List<DbRecord> getDbRecords(Event event, String context) {
        // Key is built per context, for example context "ctx" reads "IM-cache-dbRecords-ctx", so
        // each context has its own list; the raw cast means a wrong value type fails only when
        // elements are used.
        return (List) event.getVar().get(KEY_DB_RECORDS + "-" + context);
    }

    public static void setDbRecords(Event event, String context, List<DbRecord> value) {
        event.getVar().put(KEY_DB_RECORDS + "-" + context, value);
    }

    /**
     * A null id removes the entry instead of storing null, so the getter returns null both when
     * never set and when cleared.
     */
    public static void setMasterAlarmWatchdogItem(GroupBase group, Integer watchdogItemId) {
        if (null == watchdogItemId) {
            group.getVar().remove(KEY_MASTER_ALARM_WATCHDOGITEM);
        } else {
            group.getVar().put(KEY_MASTER_ALARM_WATCHDOGITEM, watchdogItemId);
        }
    }

    public static Integer getMasterAlarmWatchdogItem(GroupBase group) {
        return (Integer) group.getVar().get(KEY_MASTER_ALARM_WATCHDOGITEM);
    }

    public static void setTroubleTicketWatchdogItem(GroupBase group, Integer watchdogItemId) {
        if (null == watchdogItemId) {
            group.getVar().remove(KEY_TT_WATCHDOGITEM);
        } else {
            group.getVar().put(KEY_TT_WATCHDOGITEM, watchdogItemId);
        }
    }

    public static Integer getTroubleTicketWatchdogItem(GroupBase group) {
        return (Integer) group.getVar().get(KEY_TT_WATCHDOGITEM);
    }

    /**
     * Same clear-on-null rule as the other watchdog setters, under the internal conversion key.
     */
    public static void setInternalAlarmWatchdogItem(GroupBase group, Integer watchdogItemId) {
        if (null == watchdogItemId) {
            group.getVar().remove(KEY_IPA_WATCHDOGITEM);
        } else {
            group.getVar().put(KEY_IPA_WATCHDOGITEM, watchdogItemId);
        }
    }

    public static Integer getInternalAlarmWatchdogItem(GroupBase group) {
        return (Integer) group.getVar().get(KEY_IPA_WATCHDOGITEM);
    }

}
