// Stand-in for the engine's base event (UCA Expert engine): identity, times, variables and filter results of an event.
package com.hp.uca.expert.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** An event of the engine's working memory: alarm, state, trouble ticket... */
public class Event implements Filterable, Cloneable {

    private String identifier;
    private String sourceIdentifier;
    private String targetValuePack;
    private String userId;
    private long eventTime = System.currentTimeMillis();
    private long timeInMilliseconds = eventTime;
    private Map<String, Object> var = new HashMap<>();
    private Map<String, Map<String, String>> passingFiltersParams = new HashMap<>();
    private Map<String, Set<String>> passingFiltersTags = new HashMap<>();

    public Event() {
    }

    public Event(String identifier) {
        this.identifier = identifier;
    }

    /** Copy of {@code source}: same values, maps copied. */
    protected Event(Event source) {
        identifier = source.identifier;
        sourceIdentifier = source.sourceIdentifier;
        targetValuePack = source.targetValuePack;
        userId = source.userId;
        eventTime = source.eventTime;
        timeInMilliseconds = source.timeInMilliseconds;
        copyMapsFrom(source);
    }

    private void copyMapsFrom(Event source) {
        var = new HashMap<>(source.var);
        passingFiltersParams = new HashMap<>();
        source.passingFiltersParams.forEach((k, v) -> passingFiltersParams.put(k, new HashMap<>(v)));
        passingFiltersTags = new HashMap<>();
        source.passingFiltersTags.forEach((k, v) -> passingFiltersTags.put(k, new HashSet<>(v)));
    }

    /** Empties the variables and the filter results. */
    protected void clearInternalMaps() {
        var.clear();
        passingFiltersParams.clear();
        passingFiltersTags.clear();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSourceIdentifier() {
        return sourceIdentifier;
    }

    public void setSourceIdentifier(String sourceIdentifier) {
        this.sourceIdentifier = sourceIdentifier;
    }

    public String getTargetValuePack() {
        return targetValuePack;
    }

    public void setTargetValuePack(String targetValuePack) {
        this.targetValuePack = targetValuePack;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** Time the event happened (ms since epoch); defaults to its creation time. */
    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /** Time stamp of the event in the engine (ms since epoch); defaults to its creation time. */
    public long getTimeInMilliseconds() {
        return timeInMilliseconds;
    }

    public void setTimeInMilliseconds(long timeInMilliseconds) {
        this.timeInMilliseconds = timeInMilliseconds;
    }

    /** Free variables attached to the event (live map). */
    public Map<String, Object> getVar() {
        return var;
    }

    @Override
    public Map<String, Map<String, String>> getPassingFiltersParams() {
        return passingFiltersParams;
    }

    @Override
    public Map<String, Set<String>> getPassingFiltersTags() {
        return passingFiltersTags;
    }

    /** Same class and values; the maps are copies. */
    @Override
    public Object clone() {
        try {
            Event copy = (Event) super.clone();
            copy.copyMapsFrom(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + identifier + "]";
    }
}
