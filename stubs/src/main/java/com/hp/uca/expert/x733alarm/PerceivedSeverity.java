// Stand-in for the engine's X.733 perceived severity (UCA Expert engine).
package com.hp.uca.expert.x733alarm;

/** X.733 perceived severities. */
public enum PerceivedSeverity {
    CLEARED,
    INDETERMINATE,
    CRITICAL,
    MAJOR,
    MINOR,
    WARNING
}
