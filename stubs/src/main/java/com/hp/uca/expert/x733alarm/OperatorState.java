// Stand-in for the engine's alarm operator state (UCA Expert engine).
package com.hp.uca.expert.x733alarm;

/** What an operator did with the alarm. */
public enum OperatorState {
    NOT_ACKNOWLEDGED,
    ACKNOWLEDGED,
    TERMINATED
}
