// Stand-in for the propagation-group qualifiers (UCA Expert engine): role of an alarm in a propagation group.
package com.hp.uca.expert.group;

/** Role of an alarm in a propagation group. */
public enum PropagationQualifier implements QualifierInterface<PropagationQualifier> {
    No, ServiceAlarm, SubServiceAlarm, SubAlarm
}
