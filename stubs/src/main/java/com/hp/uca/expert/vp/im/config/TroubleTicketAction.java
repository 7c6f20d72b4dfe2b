// Stand-in for the value pack configuration bean (com.hp.uca.expert.vp.im.config): one configured trouble ticket action.
package com.hp.uca.expert.vp.im.config;

/**
 * Holds one trouble ticket action's name, reference, class name, UMB references and boolean, long
 * and string parameter groups; each field stays null until its setter is called.
 */
public class TroubleTicketAction {
    private String name;
    private String actionReference;
    private String actionClass;
    private UMBActionReferences umbActionReferences;
    private Booleans booleans;
    private Longs longs;
    private Strings strings;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActionReference() {
        return actionReference;
    }

    public void setActionReference(String actionReference) {
        this.actionReference = actionReference;
    }

    public String getActionClass() {
        return actionClass;
    }

    public void setActionClass(String actionClass) {
        this.actionClass = actionClass;
    }

    public UMBActionReferences getUMBActionReferences() {
        return umbActionReferences;
    }

    public void setUMBActionReferences(UMBActionReferences umbActionReferences) {
        this.umbActionReferences = umbActionReferences;
    }

    public Booleans getBooleans() {
        return booleans;
    }

    public void setBooleans(Booleans booleans) {
        this.booleans = booleans;
    }

    public Longs getLongs() {
        return longs;
    }

    public void setLongs(Longs longs) {
        this.longs = longs;
    }

    public Strings getStrings() {
        return strings;
    }

    public void setStrings(Strings strings) {
        this.strings = strings;
    }
}
