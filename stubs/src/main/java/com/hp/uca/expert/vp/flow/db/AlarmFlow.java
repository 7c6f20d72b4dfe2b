// Stand-in for a DB alarm flow (UCA Expert value pack): a named flow that can be started.
package com.hp.uca.expert.vp.flow.db;

/** A named flow forwarding alarms to a database. */
public class AlarmFlow {

    private final String name;
    private volatile boolean started;

    public AlarmFlow(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
