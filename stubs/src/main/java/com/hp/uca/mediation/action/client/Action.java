// Stand-in for the mediation action client's Action: holds what a factory fills in and runs its callback when executed.
package com.hp.uca.mediation.action.client;

import com.hp.uca.mediation.action.jaxws.ActionRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An action request to a mediation: commands, user data, variables, a synchronization key and the callback
 * to run once the target has done the work ({@link #execute()}).
 */
public class Action {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final String actionId = "action-" + NEXT_ID.getAndIncrement();
    private final ActionRequest.Command command = new ActionRequest.Command();
    private final ActionRequest.UserData userData = new ActionRequest.UserData();
    private final Map<String, Object> var = new HashMap<>();
    private String synchronizationKey;
    private Runnable callback;

    public String getActionId() {
        return actionId;
    }

    public void addCommand(String key, String value) {
        command.getEntry().add(new ActionRequest.Command.Entry(key, value));
    }

    public ActionRequest.Command getCommand() {
        return command;
    }

    public void addUserData(String key, Object value) {
        userData.getEntry().add(new ActionRequest.UserData.Entry(key, value));
    }

    public ActionRequest.UserData getUserData() {
        return userData;
    }

    public Map<String, Object> getVar() {
        return var;
    }

    public String getSynchronizationKey() {
        return synchronizationKey;
    }

    public void setSynchronizationKey(String synchronizationKey) {
        this.synchronizationKey = synchronizationKey;
    }

    public Runnable getCallback() {
        return callback;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /** Sends the action: here the target is taken to have done the work, so the callback runs. */
    public void execute() {
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public String toString() {
        return actionId + " " + command.getEntry() + " " + userData.getEntry();
    }
}
