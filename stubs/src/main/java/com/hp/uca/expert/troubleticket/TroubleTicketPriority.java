// Stand-in for the engine's trouble ticket priority (UCA Expert engine).
package com.hp.uca.expert.troubleticket;

/** Priority of a trouble ticket. */
public enum TroubleTicketPriority {
    Minor,
    Major,
    Critical
}
