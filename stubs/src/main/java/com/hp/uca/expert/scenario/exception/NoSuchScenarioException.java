// Stand-in for the missing-scenario error (UCA Expert engine): checked exception.
package com.hp.uca.expert.scenario.exception;

/** Raised when a scenario cannot be found by name. */
public class NoSuchScenarioException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchScenarioException(String message) {
        super(message);
    }
}
