// Stand-in for the test state listener (UCA Expert test material): names the state a test looks for.
package com.hp.uca.expert.testmaterial;

/** Names the state a test checks, by identifier. */
public class StateListener {

    private final String stateId;

    public StateListener(String stateId) {
        this.stateId = stateId;
    }

    public String getStateId() {
        return stateId;
    }
}
