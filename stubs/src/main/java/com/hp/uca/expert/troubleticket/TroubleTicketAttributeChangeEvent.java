// Stand-in for the engine's trouble ticket attribute change event (UCA Expert engine).
package com.hp.uca.expert.troubleticket;

/** Attribute changes (summary, related alarms...) of a trouble ticket. */
public class TroubleTicketAttributeChangeEvent extends AbstractTroubleTicketChangeEvent {

    public TroubleTicketAttributeChangeEvent(String troubleTicketId) {
        super(troubleTicketId);
    }
}
