// Stand-in for the engine's alarm DAO helper of the JDBC alarm forwarder (UCA Expert engine): makes alarm identifiers.
package com.hp.uca.expert.alarm;

import com.hp.uca.expert.alarm.exception.AlarmForwarderException;

import java.util.concurrent.atomic.AtomicLong;

/** Generates alarm identifiers: the prefix followed by an increasing counter (from 1). */
public class AlarmDaoHelper {

    private final AtomicLong counter = new AtomicLong();
    private volatile String uuidPrefix = "";

    /** Sets the prefix of the generated identifiers; null is refused. */
    public void setUuidPrefix(String uuidPrefix) throws AlarmForwarderException {
        if (uuidPrefix == null) {
            throw new AlarmForwarderException("The uuid prefix cannot be null");
        }
        this.uuidPrefix = uuidPrefix;
    }

    public String generateUuid() {
        return uuidPrefix + counter.incrementAndGet();
    }
}
