// Stand-in for the scenario event processing mode (UCA Expert engine): STREAM or CLOUD.
package com.hp.uca.expert.config;

/** How a scenario's session processes events: STREAM (time-ordered, the usual mode) or CLOUD (set of facts). */
public enum EventProcessingMode {
    STREAM, CLOUD
}
