// Stand-in for a group's problem context (UCA Expert engine): gives the problem object handling the group.
package com.hp.uca.expert.group;

/** Context of a problem group: the value-pack problem object that handles it. */
public class ProblemContext {

    private final Object problem;

    public ProblemContext(Object problem) {
        this.problem = problem;
    }

    public Object getProblem() {
        return problem;
    }
}
