// Stand-in for the engine's trouble ticket status change event (UCA Expert engine).
package com.hp.uca.expert.troubleticket;

/** Status change of a trouble ticket. */
public class TroubleTicketStatusChangeEvent extends AbstractTroubleTicketChangeEvent {

    public TroubleTicketStatusChangeEvent(String troubleTicketId) {
        super(troubleTicketId);
    }
}
