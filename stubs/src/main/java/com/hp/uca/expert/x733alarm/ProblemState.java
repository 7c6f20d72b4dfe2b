// Stand-in for the engine's alarm problem state (UCA Expert engine).
package com.hp.uca.expert.x733alarm;

/** Whether a problem (trouble ticket) handles the alarm. */
public enum ProblemState {
    NOT_HANDLED,
    HANDLED,
    CLOSED
}
