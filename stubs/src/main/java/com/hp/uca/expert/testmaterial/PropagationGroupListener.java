// Stand-in for the test propagation group listener (UCA Expert test material): takes the propagation group of a given name.
package com.hp.uca.expert.testmaterial;

import com.hp.uca.expert.group.PropagationGroup;

/** Takes the first propagation group of the given name that its registry offers it. */
public class PropagationGroupListener {

    private final String groupName;
    private volatile PropagationGroup propagationGroup;

    public PropagationGroupListener(String groupName) {
        this.groupName = groupName;
    }

    /** Told by the propagation group registry of each group added. */
    public void groupInserted(PropagationGroup candidate) {
        if (propagationGroup == null && groupName.equals(candidate.getName())) {
            propagationGroup = candidate;
        }
    }

    /** @return the propagation group taken, or null */
    public PropagationGroup getPropagationGroup() {
        return propagationGroup;
    }
}
