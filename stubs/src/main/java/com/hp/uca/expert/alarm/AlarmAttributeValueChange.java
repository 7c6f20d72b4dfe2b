// Stand-in for the engine's alarm attribute value change (UCA Expert engine): new values for some fields of an alarm.
package com.hp.uca.expert.alarm;

import com.hp.uca.expert.x733alarm.PerceivedSeverity;

import java.util.Map;

/** Changes values of attributes (standard or custom fields) of an alarm. */
public class AlarmAttributeValueChange extends AlarmChange {

    private PerceivedSeverity perceivedSeverity;

    public PerceivedSeverity getPerceivedSeverity() {
        return perceivedSeverity;
    }

    /** Severity of the alarm after the change. */
    public void setPerceivedSeverity(PerceivedSeverity perceivedSeverity) {
        this.perceivedSeverity = perceivedSeverity;
    }

    @Override
    protected Map<String, Object> renderedFields() {
        Map<String, Object> m = super.renderedFields();
        m.put("perceivedSeverity", perceivedSeverity);
        return m;
    }
}
