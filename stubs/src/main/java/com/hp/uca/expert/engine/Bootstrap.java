// Stand-in for the engine bootstrap (UCA Expert engine): singleton holding the dispatcher and the scenarios by bean name.
package com.hp.uca.expert.engine;

import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.scenario.exception.NoSuchScenarioException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Engine entry point: one dispatcher and a registry of scenarios keyed by their bean name. */
public final class Bootstrap {

    private static final Bootstrap INSTANCE = new Bootstrap();

    private final Dispatcher dispatcher = new Dispatcher();
    private final Map<String, Scenario> scenarios = new ConcurrentHashMap<>();

    private Bootstrap() {
    }

    public static Bootstrap getInstance() {
        return INSTANCE;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    /** Registers (or replaces) a scenario under its bean name. */
    public void addScenario(String beanName, Scenario scenario) {
        scenarios.put(beanName, scenario);
    }

    /** @throws NoSuchScenarioException when no scenario is registered under that bean name */
    public Scenario getScenario(String beanName) throws NoSuchScenarioException {
        Scenario scenario = beanName == null ? null : scenarios.get(beanName);
        if (scenario == null) {
            throw new NoSuchScenarioException("No scenario registered with bean name [" + beanName + "]");
        }
        return scenario;
    }
}
