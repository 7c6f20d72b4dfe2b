// Stand-in for the engine's trouble ticket status (UCA Expert engine): the lifecycle of a ticket.
package com.hp.uca.expert.troubleticket;

/** Status of a trouble ticket, in lifecycle order. */
public enum TroubleTicketStatus {
    New,
    Assigned,
    Acknowledged,
    Resolved,
    Closed,
    Canceled
}
