/*
 * Runs the example value pack end to end without a host. main builds a "ProblemDetection" scenario
 * with a Spring context holding the JDBC alarm store, a value pack name and a "dbFlow" flow, and
 * instantiates the problem's factories. It then passes three alarms with different source
 * identifiers (one of them null) through run. Each run wraps its alarm in a one-alarm group and
 * lets the problem choose an action group. It sends create, acknowledge, handle and history
 * actions and a trouble ticket, then prints what reached the alarm store and the dispatcher queue.
 */
package com.hp.uca.expert.vp.example;

import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.alarm.JDBCAlarmForwarder;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.group.Group;
import com.hp.uca.expert.group.Qualifier;
import com.hp.uca.expert.scenario.internal.ScenarioImpl;
import com.hp.uca.expert.vp.common.actions.db.DBActionsFactory;
import com.hp.uca.expert.vp.common.interfaces.SupportedActions;
import com.hp.uca.expert.vp.common.interfaces.SupportedTroubleTicketActions;
import com.hp.uca.expert.vp.flow.db.AlarmFlow;
import com.hp.uca.expert.x733alarm.AlarmBaseInterface;
import com.hp.uca.expert.x733alarm.AlarmType;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.mediation.action.client.Action;

import java.util.Collections;
import java.util.List;

import org.springframework.context.support.GenericApplicationContext;

/**
 * The example value pack: it does the host's part (a scenario, a problem class, the actions configuration) and
 * drives the library's factories for a few alarms, printing what they compute.
 */
public final class ExampleValuePack {

    private ExampleValuePack() {
    }

    public static void main(String[] args) throws Exception {
        ScenarioImpl scenario = new ScenarioImpl("ProblemDetection");
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean("jdbcAlarmForwarder", JDBCAlarmForwarder.class);
        // The context has to be refreshed after the bean is registered and before getBean is
        // called below.
        context.refresh();
        scenario.setVPApplicationContext(context);
        scenario.getValuePack().setNameVersion("ExampleVP-1.0");
        scenario.getValuePack().getDbFlowsMap().put("dbFlow", new AlarmFlow("dbFlow"));
        JDBCAlarmForwarder store = context.getBean(JDBCAlarmForwarder.class);

        ExampleProblem problem = new ExampleProblem(scenario);
        // Both factory maps have to be filled before run calls chooseSupportedActions and
        // chooseSupportedTroubleTicketActions; the key sets printed next are the configured group
        // names.
        problem.instantiateSupportedActions(true, true);
        problem.instantiateSupportedTroubleTicketActions(true);
        System.out.println("Action groups: " + problem.getSupportedActions().keySet()
                + ", trouble ticket actions: " + problem.getSupportedTroubleTicketActions().keySet());

        // The identifier is in TeMIP alarm form with the operation context example_oc, which is
        // the ocName configured for the TeMIP action group.
        run(scenario, problem, store, alarm("operation_context example_oc alarm_object 101", "TeMIP:TeMIP:temip",
                "router-1", "Paris"));
        run(scenario, problem, store, alarm("nms-2001", "NMS:NMS:nmsFlow", "switch-7", "Lyon"));
        run(scenario, problem, store, alarm("probe-42", null, "server-3", "Nice"));
    }

    /**
     * Every alarm is CRITICAL, a communications alarm with probable cause linkDown, and carries
     * its site as the "site" custom field, which the problem reads for the "site" command and the
     * ticket location.
     */
    private static Alarm alarm(String identifier, String sourceIdentifier, String entity, String site) {
        Alarm alarm = new Alarm(identifier);
        alarm.setSourceIdentifier(sourceIdentifier);
        alarm.setOriginatingManagedEntity(entity);
        alarm.setPerceivedSeverity(PerceivedSeverity.CRITICAL);
        alarm.setAlarmType(AlarmType.COMMUNICATIONS_ALARM);
        alarm.setProbableCause("linkDown");
        alarm.setEventTime(System.currentTimeMillis());
        alarm.setCustomFieldValue("site", site);
        return alarm;
    }

    private static void run(ScenarioImpl scenario, ExampleProblem problem, JDBCAlarmForwarder store, Alarm alarm)
            throws Exception {
        System.out.println();
        System.out.println("=== Alarm " + alarm.getIdentifier() + " (source " + alarm.getSourceIdentifier() + ")");
        // The name is built from the entity, so router-1 gives "<p>LinkDown</p><e>router-1</e>".
        Group group = new Group("<p>LinkDown</p><e>" + alarm.getOriginatingManagedEntity() + "</e>");
        group.getAlarmsMap().put(alarm.getIdentifier(), alarm);
        group.setTriggerEvent(alarm);
        group.setProblemContext(problem);
        // The group is registered with the alarm as its trigger before any action is built from
        // it.
        scenario.getGroups().setAs(group, alarm, Qualifier.Trigger);

        SupportedActions factory = problem.chooseSupportedActions(alarm, problem);
        System.out.println("Chosen action group: " + factory.getName());
        // Both counts are taken before the create action, so the lines below report only what this
        // run added.
        int injected = scenario.getSession().getAlarms().size();
        int writtenBefore = store.getWritten().size();
        send("createAlarm", factory.createAlarm(new Action(), scenario, group, problem, alarm));

        // the database factory acts on the problem alarm it created; the others on the target system's alarm
        Alarm problemAlarm = alarm;
        if (factory instanceof DBActionsFactory) {
            List<Alarm> alarms = scenario.getSession().getAlarms();
            // Takes the last alarm of the session as the created problem alarm, for example index
            // 2 when the count went from 2 to 3, which is reported as "1 injected".
            problemAlarm = alarms.get(alarms.size() - 1);
            System.out.println("Problem alarm created: " + problemAlarm.getIdentifier() + " (" + (alarms.size() - injected)
                    + " injected)");
        }
        // The acknowledge, handle and history actions below act on this alarm, so it has to be set
        // on the group and registered as ProblemAlarm first.
        group.setProblemAlarm(problemAlarm);
        scenario.getGroups().setAs(group, problemAlarm, Qualifier.ProblemAlarm);

        send("acknowledgeAlarm", factory.acknowledgeAlarm(new Action(), scenario, problemAlarm, problem));
        send("handleAlarm", factory.handleAlarm(new Action(), scenario, problemAlarm, problem, "TT-1"));
        send("setHistoryNavigation",
                factory.setHistoryNavigation(new Action(), scenario, problemAlarm, Qualifier.ProblemAlarm));

        SupportedTroubleTicketActions ttFactory = problem.chooseSupportedTroubleTicketActions(alarm, problem);
        // The ticket is built against the problem alarm, with the original alarm as the only item
        // of the alarm list.
        send("createTroubleTicket (" + ttFactory.getName() + ")", ttFactory.createTroubleTicket(new Action(), scenario,
                group, problem, problemAlarm, Collections.singletonList(alarm)));

        List<AlarmBaseInterface> written = store.getWritten();
        // subList from writtenBefore prints only the writes of this run.
        for (AlarmBaseInterface item : written.subList(writtenBefore, written.size())) {
            System.out.println("Written to the alarm store: " + item.toFormattedString().trim().replace("\n", "\n    "));
        }
        // The queue holds the events enqueued on the dispatcher, such as those of the TeMIP test
        // callbacks; clearing it afterwards keeps the next run from printing them again.
        List<Object> queue = Bootstrap.getInstance().getDispatcher().getQueue();
        for (Object event : queue) {
            System.out.println("Dispatched: " + (event instanceof Alarm
                    ? ((Alarm) event).toFormattedString().trim().replace("\n", "\n    ") : event));
        }
        queue.clear();
    }

    private static void send(String name, Action action) {
        // A null action means the factory has done the work itself, so there is nothing to print
        // or execute.
        if (action == null) {
            System.out.println(name + ": done by the factory itself");
            return;
        }
        System.out.println(name + ": commands " + action.getCommand().getEntry()
                + (action.getUserData().getEntry().isEmpty() ? "" : ", user data " + action.getUserData().getEntry()));
        action.execute();
    }
}
