// Stand-in for the problem-group qualifiers (UCA Expert engine): role of an alarm in a problem group.
package com.hp.uca.expert.group;

/** Role of an alarm in a problem group. */
public enum Qualifier implements QualifierInterface<Qualifier> {
    No, Trigger, ProblemAlarm, SubProblemAlarm, SubAlarm, InheritedAlarm
}
