// Stand-in for the test group listener (UCA Expert test material): takes the problem group of a given name.
package com.hp.uca.expert.testmaterial;

import com.hp.uca.expert.group.Group;

/** Takes the first group of the given name that its registry offers it. */
public class GroupListener {

    private final String groupName;
    private volatile Group group;

    public GroupListener(String groupName) {
        this.groupName = groupName;
    }

    /** Told by the group registry of each group added. */
    public void groupInserted(Group candidate) {
        if (group == null && groupName.equals(candidate.getName())) {
            group = candidate;
        }
    }

    /** @return the group taken, or null */
    public Group getGroup() {
        return group;
    }
}
