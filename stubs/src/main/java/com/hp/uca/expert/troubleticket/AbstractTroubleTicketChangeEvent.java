// Stand-in for the engine's trouble ticket change event base (UCA Expert engine): a set of changes to one ticket.
package com.hp.uca.expert.troubleticket;

import com.hp.uca.expert.event.Event;

import java.util.ArrayList;
import java.util.List;

/** Changes to the trouble ticket whose identifier is this event's identifier. */
public abstract class AbstractTroubleTicketChangeEvent extends Event {

    private List<ChangeOfAttribute> changeSet = new ArrayList<>();

    protected AbstractTroubleTicketChangeEvent(String troubleTicketId) {
        super(troubleTicketId);
    }

    public List<ChangeOfAttribute> getChangeSet() {
        return changeSet;
    }

    public void setChangeSet(List<ChangeOfAttribute> changeSet) {
        this.changeSet = changeSet;
    }
}
