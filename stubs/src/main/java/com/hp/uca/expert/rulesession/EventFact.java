// Stand-in for an event fact of the rule session (UCA Expert engine): wraps an event held in working memory.
package com.hp.uca.expert.rulesession;

import com.hp.uca.expert.event.Event;

/** A (non-alarm) event as held in a session's working memory. */
public class EventFact {

    private final Event event;

    public EventFact(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
