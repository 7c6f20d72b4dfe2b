// Stand-in for the engine's X.733 alarm base contract (UCA Expert engine): what alarms and alarm changes share.
package com.hp.uca.expert.x733alarm;

/** An alarm or a change to an alarm, addressed to a target value pack and printable. */
public interface AlarmBaseInterface {

    String getTargetValuePack();

    void setTargetValuePack(String targetValuePack);

    /** XML rendering of the fields. */
    String toXMLString();

    /** Readable multi-line rendering of the fields. */
    String toFormattedString();
}
