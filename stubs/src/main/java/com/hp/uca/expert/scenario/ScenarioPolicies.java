// Stand-in for a scenario's policies (UCA Expert engine): the event processing mode.
package com.hp.uca.expert.scenario;

import com.hp.uca.expert.config.EventProcessingMode;

/** Policies of a scenario; the processing mode defaults to STREAM. */
public class ScenarioPolicies {

    private EventProcessingMode processingMode = EventProcessingMode.STREAM;

    public EventProcessingMode getProcessingMode() {
        return processingMode;
    }

    public void setProcessingMode(EventProcessingMode processingMode) {
        this.processingMode = processingMode;
    }
}
