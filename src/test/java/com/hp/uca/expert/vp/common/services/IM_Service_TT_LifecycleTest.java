/*
 * Checks IM_Service_TT_Lifecycle. updateTroubleTicketFields applies a list of ChangeOfAttribute
 * values to a TroubleTicket's fields. updateTroubleTicketChangeSets records the same changes,
 * stamped with the event time, as attribute-value changes or state changes depending on the event
 * type. A standard field is set only when the new value has that field's type. Other string values
 * go into the custom fields, whose map is created when it is null, and values of other types are
 * dropped. List fields take an array, a list or a single value, and a null or untyped event adds
 * nothing.
 */
package com.hp.uca.expert.vp.common.services;

import static com.hp.uca.expert.vp.common.services.IM_Service_TT_Lifecycle.*;
import static org.junit.Assert.*;

import com.hp.uca.expert.alarm.internal.TimeStampedAttributeChangesImpl.Entry;
import com.hp.uca.expert.troubleticket.AbstractTroubleTicketChangeEvent;
import com.hp.uca.expert.troubleticket.ChangeOfAttribute;
import com.hp.uca.expert.troubleticket.TroubleTicket;
import com.hp.uca.expert.troubleticket.TroubleTicketAttributeChangeEvent;
import com.hp.uca.expert.troubleticket.TroubleTicketGroupInfo;
import com.hp.uca.expert.troubleticket.TroubleTicketPriority;
import com.hp.uca.expert.troubleticket.TroubleTicketStatus;
import com.hp.uca.expert.troubleticket.TroubleTicketStatusChangeEvent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class IM_Service_TT_LifecycleTest {

    /**
     * Builds one change. The name is the ticket attribute name that the service matches on, and
     * both values may be null.
     */
    private static ChangeOfAttribute change(String name, Serializable oldValue, Serializable newValue) {
        ChangeOfAttribute c = new ChangeOfAttribute();
        c.setName(name);
        c.setOldValue(oldValue);
        c.setNewValue(newValue);
        return c;
    }

    /** An attribute change event updates the ticket's fields and records its change set with its time. */
    @Test
    public void attributeChangeEventUpdatesTicket() {
        TroubleTicket tt = new TroubleTicket("tt1");
        AbstractTroubleTicketChangeEvent event = new TroubleTicketAttributeChangeEvent("tt1");
        // This time is copied onto the recorded entry, as checked below.
        event.setTimeInMilliseconds(42L);
        event.getChangeSet().add(change("summary", "old", "new"));
        // "site" is not a standard field, so it lands in the custom fields; its null old value is
        // kept as null.
        event.getChangeSet().add(change("site", null, "Paris"));
        // Fields are updated first and the change sets after; both calls read the same change set.
        updateTroubleTicketFields(event.getChangeSet(), tt);
        updateTroubleTicketChangeSets(event.getChangeSet(), event, tt);
        assertEquals("new", tt.getSummary());
        assertEquals("Paris", tt.getCustomFields().get("site"));
        Entry entry = tt.getAttributeValueChanges().getEntries().get(0);
        assertEquals(42L, entry.timeInMilliseconds());
        assertEquals("old", entry.changes().get(0).getOldValue());
        assertNull(entry.changes().get(1).getOldValue());
        // An attribute-change event fills only the attribute-value changes, so the state changes
        // stay null.
        assertNull(tt.getStateChanges());
    }

    /** Standard fields are set only with a value of their type; other string values become custom fields. */
    @Test
    public void standardFieldsByTypeElseCustomFields() {
        TroubleTicket tt = new TroubleTicket("tt");
        // The custom fields are set to null, so the service has to create the map before it can
        // add to it.
        tt.setCustomFields(null);
        Set<TroubleTicketGroupInfo> infos = new HashSet<>(Arrays.asList(new TroubleTicketGroupInfo("g", "v")));
        // Every standard field is first given a value of its own type. Then "priority" and
        // "resolvedTimestamp" come again with String values; these go to the custom fields without
        // overwriting the typed values. "count" with a Long is neither a standard field nor a
        // string, so it is dropped, which is why the custom map holds 2 entries.
        updateTroubleTicketFields(Arrays.asList(change("status", null, TroubleTicketStatus.Closed),
                change("closedTimestamp", null, 5L), change("acknowledgedTimestamp", null, 1L),
                change("canceledTimestamp", null, 2L), change("resolvedTimestamp", null, 3L),
                change("description", null, "d"), change("location", null, "l"), change("faultyEntity", null, "f"),
                change("priority", null, TroubleTicketPriority.Major), change("customerId", null, "c"),
                change("assignedTo", null, "bob"), change("groupInfos", null, (Serializable) infos),
                change("priority", null, "High"), change("resolvedTimestamp", null, "later"),
                change("count", null, 3L)), tt);
        assertEquals(TroubleTicketStatus.Closed, tt.getStatus());
        assertEquals(Long.valueOf(5), tt.getClosedTimestamp());
        assertEquals(Long.valueOf(1), tt.getAcknowledgedTimestamp());
        assertEquals(Long.valueOf(2), tt.getCanceledTimestamp());
        assertEquals(Long.valueOf(3), tt.getResolvedTimestamp());
        assertEquals("d", tt.getDescription());
        assertEquals("l", tt.getLocation());
        assertEquals("f", tt.getFaultyEntity());
        assertEquals(TroubleTicketPriority.Major, tt.getPriority());
        assertEquals("c", tt.getCustomerId());
        assertEquals("bob", tt.getAssignedTo());
        assertSame(infos, tt.getGroupInfo());
        assertEquals("High", tt.getCustomFields().get("priority"));
        assertEquals("later", tt.getCustomFields().get("resolvedTimestamp"));
        assertEquals(2, tt.getCustomFields().size());
        // The singular name "groupInfo" also reaches the group info and replaces the set with an
        // empty one.
        updateTroubleTicketFields(Arrays.asList(change("groupInfo", null, new HashSet<>())), tt);
        assertTrue(tt.getGroupInfo().isEmpty());
        // A null change list is expected to leave the ticket as it is without throwing.
        updateTroubleTicketFields(null, tt);
    }

    /** List fields take an array, a list or a single value. */
    @Test
    public void listFieldsFromArrayListOrValue() {
        TroubleTicket tt = new TroubleTicket("tt");
        // The List value goes in through setNewValue instead of change(), whose parameters are
        // typed Serializable.
        ChangeOfAttribute related = change("relatedAlarms", null, null);
        related.setNewValue(Arrays.asList("a1", "a2"));
        updateTroubleTicketFields(Arrays.asList(change("impactedEntities", null, new String[] {"e1", "e2"}), related),
                tt);
        assertEquals(Arrays.asList("e1", "e2"), tt.getImpactedEntities());
        assertEquals(Arrays.asList("a1", "a2"), tt.getRelatedAlarms());
        // A single string becomes a one-element list, and a null value gives an empty list rather
        // than null.
        updateTroubleTicketFields(Arrays.asList(change("impactedEntities", null, "e3"),
                change("relatedAlarms", null, null)), tt);
        assertEquals(Arrays.asList("e3"), tt.getImpactedEntities());
        assertTrue(tt.getRelatedAlarms().isEmpty());
    }

    /** Status changes go to the state changes, list values are recorded as strings, other events are ignored. */
    @Test
    public void changeSetsByEventType() {
        TroubleTicket tt = new TroubleTicket("tt");
        TroubleTicketStatusChangeEvent event = new TroubleTicketStatusChangeEvent("tt");
        // The old impactedEntities value is a String array and the new one (set on the next line)
        // is a List. Both are recorded as their string forms, "[e1]" and "[e1, e2]". The status is
        // recorded by its enum name.
        List<ChangeOfAttribute> changes = Arrays.asList(change("status", TroubleTicketStatus.New,
                TroubleTicketStatus.Assigned), change("impactedEntities", new String[] {"e1"}, null));
        changes.get(1).setNewValue(Arrays.asList("e1", "e2"));
        updateTroubleTicketChangeSets(changes, event, tt);
        // Each call with the status event appends one entry, so two calls give 2 entries.
        updateTroubleTicketChangeSets(changes, event, tt);
        assertNull(tt.getAttributeValueChanges());
        assertEquals(2, tt.getStateChanges().getEntries().size());
        List<com.hp.uca.expert.x733alarm.AttributeChange> recorded = tt.getStateChanges().getEntries().get(0).changes();
        assertEquals("Assigned", recorded.get(0).getNewValue());
        assertEquals("[e1]", recorded.get(1).getOldValue());
        assertEquals("[e1, e2]", recorded.get(1).getNewValue());
        TroubleTicket other = new TroubleTicket("o");
        // An anonymous subclass is neither a status nor an attribute event, so nothing is
        // recorded; the null list below records nothing either.
        updateTroubleTicketChangeSets(changes, new AbstractTroubleTicketChangeEvent("o") {
        }, other);
        updateTroubleTicketChangeSets(null, event, other);
        assertNull(other.getStateChanges());
        assertNull(other.getAttributeValueChanges());
    }
}
