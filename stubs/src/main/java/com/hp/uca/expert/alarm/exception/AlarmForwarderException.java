// Stand-in for the engine's alarm forwarder exception (UCA Expert engine).
package com.hp.uca.expert.alarm.exception;

/** An alarm (or alarm change) could not be forwarded. */
public class AlarmForwarderException extends Exception {

    private static final long serialVersionUID = 1L;

    public AlarmForwarderException(String message) {
        super(message);
    }
}
