// Stand-in for a scenario's value pack descriptor (UCA Expert engine): name-version and DB flows.
package com.hp.uca.expert.scenario;

import com.hp.uca.expert.vp.flow.db.AlarmFlow;

import java.util.LinkedHashMap;
import java.util.Map;

/** The value pack a scenario belongs to. */
public class ValuePack {

    private String nameVersion;
    private final Map<String, AlarmFlow> dbFlowsMap = new LinkedHashMap<>();

    public String getNameVersion() {
        return nameVersion;
    }

    public void setNameVersion(String nameVersion) {
        this.nameVersion = nameVersion;
    }

    /** DB flows by name (live map: put flows into it). */
    public Map<String, AlarmFlow> getDbFlowsMap() {
        return dbFlowsMap;
    }
}
