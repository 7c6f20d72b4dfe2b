// Stand-in for the scenario implementation (UCA Expert engine): plain holder of a scenario's parts.
package com.hp.uca.expert.scenario.internal;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.rulesession.Session;
import com.hp.uca.expert.scenario.Groups;
import com.hp.uca.expert.scenario.Mappers;
import com.hp.uca.expert.scenario.PropagationGroups;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.scenario.ScenarioPolicies;
import com.hp.uca.expert.scenario.ValuePack;
import com.hp.uca.mediation.action.client.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.context.ApplicationContext;

/** Scenario with empty registries, session, value pack, mappers and policies; the Spring context is set by the caller. */
public class ScenarioImpl implements Scenario {

    private final String scenarioName;
    private final Groups groups = new Groups();
    private final PropagationGroups propagationGroups = new PropagationGroups();
    private final Session session = new Session();
    private final ValuePack valuePack = new ValuePack();
    private final Mappers mappers = new Mappers();
    private final ScenarioPolicies scenarioPolicies = new ScenarioPolicies();
    private final List<Action> actions = Collections.synchronizedList(new ArrayList<>());
    private ApplicationContext vpApplicationContext;
    private boolean testOnly;

    public ScenarioImpl(String scenarioName) {
        this.scenarioName = scenarioName;
    }

    @Override
    public String getScenarioName() {
        return scenarioName;
    }

    @Override
    public Groups getGroups() {
        return groups;
    }

    @Override
    public PropagationGroups getPropagationGroups() {
        return propagationGroups;
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public ValuePack getValuePack() {
        return valuePack;
    }

    @Override
    public Mappers getMappers() {
        return mappers;
    }

    @Override
    public ApplicationContext getVPApplicationContext() {
        return vpApplicationContext;
    }

    public void setVPApplicationContext(ApplicationContext vpApplicationContext) {
        this.vpApplicationContext = vpApplicationContext;
    }

    public ScenarioPolicies getScenarioPolicies() {
        return scenarioPolicies;
    }

    @Override
    public void inject(Alarm alarm) {
        session.insert(alarm);
    }

    @Override
    public void setTestOnly(boolean testOnly) {
        this.testOnly = testOnly;
    }

    public boolean isTestOnly() {
        return testOnly;
    }

    /** Records an action sent by this scenario. */
    public void addAction(Action action) {
        actions.add(action);
    }

    /** Actions sent by this scenario, in order (live list). */
    public List<Action> getActions() {
        return actions;
    }
}
