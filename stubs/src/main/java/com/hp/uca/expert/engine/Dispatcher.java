// Stand-in for the engine event dispatcher (UCA Expert engine): queues the events it is given.
package com.hp.uca.expert.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Queues events (alarms, state changes, trouble tickets...) to be dispatched to the value packs. */
public class Dispatcher {

    private final List<Object> queue = Collections.synchronizedList(new ArrayList<>());

    public void enqueueEvent(Object event) {
        queue.add(event);
    }

    /** Live queue, in arrival order: callers read or drain (clear) it. */
    public List<Object> getQueue() {
        return queue;
    }
}
