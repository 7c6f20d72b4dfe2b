// Stand-in for the engine's time-stamped attribute changes (UCA Expert engine): a history of attribute change sets.
package com.hp.uca.expert.alarm.internal;

import com.hp.uca.expert.x733alarm.AttributeChange;

import java.util.ArrayList;
import java.util.List;

/** History of attribute change sets, each with the time it happened. */
public class TimeStampedAttributeChangesImpl {

    /** One change set and its time (ms since epoch). */
    public record Entry(List<AttributeChange> changes, long timeInMilliseconds) {
    }

    private final List<Entry> entries = new ArrayList<>();

    public void add(List<AttributeChange> changes, long timeInMilliseconds) {
        entries.add(new Entry(new ArrayList<>(changes), timeInMilliseconds));
    }

    /** The change sets, oldest first (live list). */
    public List<Entry> getEntries() {
        return entries;
    }
}
