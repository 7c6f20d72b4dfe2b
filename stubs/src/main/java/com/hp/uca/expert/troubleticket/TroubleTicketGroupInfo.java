// Stand-in for the engine's trouble ticket group info (UCA Expert engine): one piece of group information of a ticket.
package com.hp.uca.expert.troubleticket;

import java.util.Objects;

/** A named piece of information about the group a trouble ticket was opened for. */
public class TroubleTicketGroupInfo {

    private final String name;
    private final String value;

    public TroubleTicketGroupInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TroubleTicketGroupInfo other && Objects.equals(name, other.name)
                && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
