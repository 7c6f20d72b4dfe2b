// Stand-in for the common part of alarm groups (UCA Expert engine): name, cache, ticket, creation time, alarm counts.
package com.hp.uca.expert.group;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.OperatorState;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A group of alarms; the counts are computed over the alarms the subclass counts. */
public abstract class GroupBase {

    private final String name;
    private final Map<String, Object> var = new ConcurrentHashMap<>();
    private String troubleTicketIdentifier;
    private long creationTime = System.currentTimeMillis();

    protected GroupBase(String name) {
        this.name = name;
    }

    /** Snapshot of the alarms the counts are computed over. */
    protected abstract List<Alarm> countedAlarms();

    public String getName() {
        return name;
    }

    /** Cached values of the group (live map). */
    public Map<String, Object> getVar() {
        return var;
    }

    public String getTroubleTicketIdentifier() {
        return troubleTicketIdentifier;
    }

    public void setTroubleTicketIdentifier(String troubleTicketIdentifier) {
        this.troubleTicketIdentifier = troubleTicketIdentifier;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public int getNbClearedAlarms() {
        return (int) countedAlarms().stream().filter(a -> a.getNetworkState() == NetworkState.CLEARED).count();
    }

    public int getNbAcknowledgedAlarms() {
        return (int) countedAlarms().stream().filter(a -> a.getOperatorState() == OperatorState.ACKNOWLEDGED).count();
    }

    public int getNbNotAcknowledgedAlarms() {
        return countedAlarms().size() - getNbAcknowledgedAlarms();
    }

    /** Copies a collection under its own lock (the group collections are synchronized ones). */
    protected static <T> List<T> snapshot(Collection<T> items) {
        synchronized (items) {
            return List.copyOf(items);
        }
    }
}
