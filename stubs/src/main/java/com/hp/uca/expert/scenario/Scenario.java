// Stand-in for a value-pack scenario (UCA Expert engine): what a scenario exposes to its value pack.
package com.hp.uca.expert.scenario;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.rulesession.Session;

import org.springframework.context.ApplicationContext;

/** A running scenario: its session (working memory), group registries, value pack, mappers and Spring context. */
public interface Scenario {

    String getScenarioName();

    Groups getGroups();

    PropagationGroups getPropagationGroups();

    Session getSession();

    ValuePack getValuePack();

    Mappers getMappers();

    ApplicationContext getVPApplicationContext();

    /** Inserts the alarm into the scenario's working memory. */
    void inject(Alarm alarm);

    void setTestOnly(boolean testOnly);
}
