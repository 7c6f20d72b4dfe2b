/*
 * Checks that the static accessors of IM_Service_Cache keep values on an event or a group. An
 * alarm holds its DB unique id and one DB record list per context name. A group holds three
 * separate watchdog items, and setting an item to null removes its entry.
 */
package com.hp.uca.expert.vp.common.services;

import static com.hp.uca.expert.vp.common.services.IM_Service_Cache.*;
import static org.junit.Assert.*;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.topology.query.result.DbRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IM_Service_CacheTest {

    /** An event caches its DB unique id and its DB records per context. */
    @Test
    public void cachesDbValuesOnEvent() {
        Alarm alarm = new Alarm("a");
        List<DbRecord> records = new ArrayList<>();
        setDbUniqueId(alarm, "u1");
        setDbRecords(alarm, "ctx1", records);
        assertEquals("u1", getDbUniqueId(alarm));
        // assertSame: the very list passed in is stored and returned, not a copy.
        assertSame(records, getDbRecords(alarm, "ctx1"));
        // A context that was never set gives null.
        assertNull(getDbRecords(alarm, "ctx2"));
    }

    /** The three watchdog items of a group are kept apart and a null item removes it. */
    @Test
    public void watchdogItemsPerKindAndRemoval() {
        Group group = new Group("g");
        setMasterAlarmWatchdogItem(group, 1);
        setTroubleTicketWatchdogItem(group, 2);
        setInternalAlarmWatchdogItem(group, 3);
        assertEquals(Integer.valueOf(1), getMasterAlarmWatchdogItem(group));
        assertEquals(Integer.valueOf(2), getTroubleTicketWatchdogItem(group));
        assertEquals(Integer.valueOf(3), getInternalAlarmWatchdogItem(group));
        setMasterAlarmWatchdogItem(group, null);
        setTroubleTicketWatchdogItem(group, null);
        setInternalAlarmWatchdogItem(group, null);
        // Each null set must remove its key rather than store a null entry, because this check
        // needs the group's var map to end up empty.
        assertTrue(group.getVar().isEmpty());
    }
}
