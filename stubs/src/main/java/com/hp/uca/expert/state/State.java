// Stand-in for the engine's State event (UCA Expert engine): the state of a topology entity.
package com.hp.uca.expert.state;

import com.hp.uca.expert.event.Event;

/** State of an entity, as an event of the working memory. */
public class State extends Event {

    public State(String identifier) {
        super(identifier);
    }
}
