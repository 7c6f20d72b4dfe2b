package com.hp.uca.expert.vp.common.actions.uttl;

import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.engine.Bootstrap;
import com.hp.uca.expert.group.GroupBase;
import com.hp.uca.expert.rulesession.EventFact;
import com.hp.uca.expert.scenario.Scenario;
import com.hp.uca.expert.troubleticket.AbstractTroubleTicketChangeEvent;
import com.hp.uca.expert.troubleticket.ChangeOfAttribute;
import com.hp.uca.expert.troubleticket.TroubleTicket;
import com.hp.uca.expert.troubleticket.TroubleTicketAttributeChangeEvent;
import com.hp.uca.expert.troubleticket.TroubleTicketGroupInfo;
import com.hp.uca.expert.troubleticket.TroubleTicketPriority;
import com.hp.uca.expert.troubleticket.TroubleTicketStatus;
import com.hp.uca.expert.troubleticket.TroubleTicketStatusChangeEvent;
import com.hp.uca.expert.troubleticket.UttlAlarm;
import com.hp.uca.expert.vp.common.actions.CommonFactory;
import com.hp.uca.expert.vp.common.actions.temip.TeMIPActionsFactory;
import com.hp.uca.expert.vp.common.actions.temip.TeMIPActionsFactoryCallbacks;
import com.hp.uca.expert.vp.common.interfaces.CommonActionInterface;
import com.hp.uca.expert.vp.common.services.IM_Service_TroubleTicket;
import com.hp.uca.mediation.action.client.Action;
import com.hp.uca.mediation.action.jaxws.ActionRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory/callbacks class handling UTTL trouble ticket action requests.
 * 
 */
public class UTTLTroubleTicketActionsFactoryCallbacks {

	/**
	 * First value handed out by the test counter, so the first fake ticket is "[ Case FAKE666665
	 * ]".
	 */
	private static final int DEFAULT_TT_IDENTIFIER = 666665;


	private static final Logger LOG = LoggerFactory.getLogger(UTTLTroubleTicketActionsFactoryCallbacks.class);
	protected UTTLTroubleTicketActionsFactoryCallbacks()
	{
		super();
	}

	
	/**
	 * Shared by every scenario in the JVM and never reset. Each test creation takes the current
	 * value and then increments it.
	 */
	private static int dummyIdentifier = DEFAULT_TT_IDENTIFIER;


	// =======================================================================
	// Generic callbacks dedicated to create trouble ticket through UTTL
	// =======================================================================


	/**
	 *      DEFAULT ACTION CALLBACKS
	 * Handle emission of TT creation action request
	 * @param scenario
	 * @param problemOrPropagation
	 * @param action
	 * @param referenceAlarm
	 * @param group
	 * @param alarmsToAssociate
	 */
	public static void createTroubleTicketCallback(Scenario scenario, CommonActionInterface problemOrPropagation,
			Action action, Alarm referenceAlarm, GroupBase group, Collection<Alarm> alarmsToAssociate) {
		// Arguments are dereferenced only when tracing is on. With tracing off, null alarm, group
		// or context pass through this method unnoticed.
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, String.format(
					"createTroubleTicketCallback(action = (%s), alarm = %s, alarmsToAssociate = %s, group = %s, context = %s)",
					action, referenceAlarm.getIdentifier(), alarmsToAssociate, group.getName(),
					problemOrPropagation.getContextName()));
		}

		// This default callback only traces entry and exit; it enqueues nothing.
		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "createTroubleTicketCallback()");
		}
	}

	
  /**
	 * Handle emission of TT association action request 
	 * @param scenario
	 * @param problemOrPropagation
	 * @param action
	 * @param alarmsToAssociate
	 * @param troubleTicketIdentifer
	 * @param group
	 */
	public static void associateTroubleTicketCallback(Scenario scenario,
			CommonActionInterface problemOrPropagation, Action action,
			Collection<Alarm> alarmsToAssociate, String troubleTicketIdentifer,
			GroupBase group) {

    if(LOG.isTraceEnabled()) {
      LogHelper.enter(LOG, String.format("associateTroubleTicketCallback(action = (%s), trouble ticket = %s, alarmsToAssociate = %s, group = %s, context = %s)",
          action, troubleTicketIdentifer, alarmsToAssociate, group.getName(), problemOrPropagation.getContextName()));
    }

    if(LOG.isTraceEnabled()) {
      LogHelper.exit(LOG, "associateTroubleTicketCallback()");
    }
	}

  /**
	 * Handle emission of TT dissociation action request
	 * @param scenario
	 * @param problemOrPropagation
	 * @param action
	 * @param alarmsToDissociate
	 * @param troubleTicketIdentifer
	 * @param group
	 */
	public static void dissociateTroubleTicketCallback(Scenario scenario,
			CommonActionInterface problemOrPropagation, Action action,
			Collection<Alarm> alarmsToDissociate, String troubleTicketIdentifer,
			GroupBase group) {

    if(LOG.isTraceEnabled()) {
      LogHelper.enter(LOG, String.format("dissociateTroubleTicketCallback(action = (%s), trouble ticket = %s, alarmsToDissociate = %s, group = %s, context = %s)",
          action, troubleTicketIdentifer, alarmsToDissociate, group.getName(), problemOrPropagation.getContextName()));
    }

    if(LOG.isTraceEnabled()) {
      LogHelper.exit(LOG, "dissociateTroubleTicketCallback()");
    }
	}
	
  /**
	 * Handle emission of TT close action request
	 * @param scenario
	 * @param problemOrPropagation
	 * @param action
	 * @param troubleTicketIdentifer
	 * @param group
	 */
	public static void closeTroubleTicketCallback(Scenario scenario,
			CommonActionInterface problemOrPropagation, Action action,
			String troubleTicketIdentifer, GroupBase group) {

    if(LOG.isTraceEnabled()) {
      LogHelper.enter(LOG, String.format("closeTroubleTicketCallback(action = (%s), trouble ticket = %s, group = %s, context = %s)",
          action, troubleTicketIdentifer, group.getName(), problemOrPropagation.getContextName()));
    }

    if(LOG.isTraceEnabled()) {
      LogHelper.exit(LOG, "closeTroubleTicketCallback()");
    }
	}


  // =======================================================================
  // Test callbacks simulating trouble ticket handling through UTTL
  // =======================================================================



  /**
	 * TEST CALLBACKS
   * Handle creation of trouble ticket from action requests 'create' for TEMIP
   * @param scenario
   * @param problemOrPropagation
   * @param action
   * @param referenceAlarm
   * @param group
   * @param alarmsToAssociate
   */
	public static void createTroubleTicketCallbackForTest(Scenario scenario,
      CommonActionInterface problemOrPropagation, Action action,
      Alarm referenceAlarm, GroupBase group, Collection<Alarm> alarmsToAssociate)
	{
    if(LOG.isTraceEnabled()) {
      LogHelper.enter(LOG, String.format("createTroubleTicketCallbackForTest(action = (%s), alarm = %s, alarmsToAssociate = %s, group = %s, context = %s)",
          action, referenceAlarm.getIdentifier(), alarmsToAssociate, group.getName(), problemOrPropagation.getContextName()));
    }
	
		String newTTIdentifer = computeNewTTIdentifierForTest(action, referenceAlarm);

		// Tells to uTTL
		TroubleTicket event = newTTForTest(newTTIdentifer, action, referenceAlarm) ;

		// The ticket event is enqueued before any alarm is told its ticket id, so the ticket
		// exists in the queue ahead of the alarm updates.
		Bootstrap.getInstance().getDispatcher().enqueueEvent(event);

		// For generic TSP use-case, the TSP sends alarm to UTTL
		// and we need to respond through the same API so uTTL
		// handles in a transparent manner
		if(scenario.getScenarioName().contains("TopologyStatePropagator")){
			LOG.info("Special use-case for TT creation from TSP TTid=" + newTTIdentifer);
			// The reference alarm is updated first, then each associated alarm, all with the same
			// bracketed identifier.
			TeMIPActionsFactoryCallbacks.handleAlarmCallbackForTest(scenario, action, referenceAlarm, newTTIdentifer);
			for (Alarm a : alarmsToAssociate) {
				TeMIPActionsFactoryCallbacks.handleAlarmCallbackForTest(scenario, action, a, newTTIdentifer);
			}
		}
    if(LOG.isTraceEnabled()) {
      LogHelper.exit(LOG, "createTroubleTicketCallbackForTest()", newTTIdentifer);
    }
	}

  /**
   * Handle association of trouble ticket from action requests 'associate' for TEMIP
   * @param scenario
   * @param problemOrPropagation
   * @param action
   * @param alarmsToAssociate
   * @param troubleTicketIdentifer
   * @param group
   */
	public static void associateTroubleTicketCallbackForTest(Scenario scenario,
      CommonActionInterface problemOrPropagation, Action action,
      Collection<Alarm> alarmsToAssociate, String troubleTicketIdentifer,
      GroupBase group)
	{
    if(LOG.isTraceEnabled()) {
      LogHelper.enter(LOG, String.format("associateTroubleTicketCallbackForTest(action = (%s), trouble ticket = %s, alarmsToAssociate = %s, group = %s, context = %s)",
          action, troubleTicketIdentifer, alarmsToAssociate, group.getName(), problemOrPropagation.getContextName()));
    }

		// Propagate change (association) to listener (added event to WM)
		TroubleTicketAttributeChangeEvent event = newTTAttributeChangeForTest(scenario, troubleTicketIdentifer, action, group, new ArrayList<>(alarmsToAssociate), null);

		// The associate event carries a null dissociation list. Copying alarmsToAssociate throws
		// NullPointerException if the collection is null.
		Bootstrap.getInstance().getDispatcher().enqueueEvent(event);

		// For generic TSP use-case, the TSP sends alarm to UTTL
		// and we need to respond through the same API so uTTL
		// handles in a transparent manner
		if(scenario.getScenarioName().contains("TopologyStatePropagator")){
			// Drops the UTTL class prefix plus one separator character, then rewraps the rest as
			// "[ x ]" so alarms get the same form as at creation. The identifier must be longer
			// than the prefix, or substring throws StringIndexOutOfBoundsException.
			String TTid = "[ " + troubleTicketIdentifer.substring(TeMIPActionsFactory.UTTL_CLASS_DEFAULT.length()+1) + " ]";

			LOG.info("Special use-case for TT association from TSP for TTid=" + TTid);
			for (Alarm a : alarmsToAssociate) {
				TeMIPActionsFactoryCallbacks.handleAlarmCallbackForTest(scenario, action, a, TTid);
			}
		}
    if(LOG.isTraceEnabled()) {
      LogHelper.exit(LOG, "associateTroubleTicketCallbackForTest()", troubleTicketIdentifer);
    }
	}
	
  /**
   * Handle dissociation of trouble ticket from action requests 'dissociate' for TEMIP
   * @param scenario
   * @param problemOrPropagation
   * @param action
   * @param alarmsToDissociate
   * @param troubleTicketIdentifer
   * @param group
   */
	public static void dissociateTroubleTicketCallbackForTest(Scenario scenario,
			CommonActionInterface problemOrPropagation, Action action,
			Collection<Alarm> alarmsToDissociate, String troubleTicketIdentifer,
			GroupBase group) {
		
	  if(LOG.isTraceEnabled()) {
      LogHelper.enter(LOG , String.format("dissociateTroubleTicketCallbackForTest(action = (%s), trouble ticket = %s, alarmsToDissociate = %s, group = %s, context = %s)" ,
          action, troubleTicketIdentifer, alarmsToDissociate, group.getName(), problemOrPropagation.getContextName()));
    }

		// Propagate change (dissociation) to listener (added event to WM)
		TroubleTicketAttributeChangeEvent event = newTTAttributeChangeForTest(scenario, troubleTicketIdentifer, action, group, null, new ArrayList<>(alarmsToDissociate));

		// The dissociate event carries a null association list. Copying alarmsToDissociate throws
		// NullPointerException if the collection is null.
		Bootstrap.getInstance().getDispatcher().enqueueEvent(event);
		
    if(LOG.isTraceEnabled()) {
      LogHelper.exit(LOG, "dissociateTroubleTicketCallbackForTest()", troubleTicketIdentifer);
    }
	}

  /**
   * Handle closing of trouble ticket from action requests 'close' for TEMIP
   * @param scenario
   * @param problemOrPropagation
   * @param action
   * @param troubleTicketIdentifer
   * @param group
   */
	public static void closeTroubleTicketCallbackForTest(Scenario scenario,
			CommonActionInterface problemOrPropagation, Action action,
			String troubleTicketIdentifer, GroupBase group) {
    if(LOG.isTraceEnabled()) {
      LogHelper.enter(LOG, String.format("closeTroubleTicketCallbackForTest(action = (%s), trouble ticket = %s, group = %s, context = %s)",
          action, troubleTicketIdentifer, group.getName(), problemOrPropagation.getContextName()));
    }

		// Propagate change (Status) to listener (added event to WM)
		TroubleTicketStatusChangeEvent event = newTTStatusChangeForTest(scenario, troubleTicketIdentifer, action, group, TroubleTicketStatus.Resolved);

		// Closing is modelled as a status change to Resolved, with the old status read from
		// working memory.
		Bootstrap.getInstance().getDispatcher().enqueueEvent(event);

    if(LOG.isTraceEnabled()) {
      LogHelper.exit(LOG, "closeTroubleTicketCallbackForTest()", troubleTicketIdentifer);
    }
	}



	// =======================================================================
	// Dedicated methods for this specific callback class
	// =======================================================================


	/**
	 * Compute a new TT identifer from a running counter
	 * @param action
	 * @param referenceAlarm
	 * @return - The new TT identifer
	 */
	private static String computeNewTTIdentifierForTest(Action action, Alarm referenceAlarm)
	{
		// Post-increment uses the current value and then advances it. Two calls give "[ Case
		// FAKE666665 ]" and then "[ Case FAKE666666 ]".
		String alarmId = String.valueOf(dummyIdentifier++);

		String newTTIdentifer = "Case FAKE" + alarmId;
		// The "[ ... ]" wrapping is part of the identifier. The TSP branch of the associate test
		// callback rebuilds the same bracketed form.
		newTTIdentifer = "[ " + newTTIdentifer + " ]";
		return newTTIdentifer;
	}

	/**
	 * Create a new event related to trouble ticket creation
	 * @param ttIdentifer
	 * @param action
	 * @param referenceAlarm
	 * @return - (@link TroubleTicket) the created event
	 */
	private static TroubleTicket newTTForTest(String ttIdentifer, Action action, Alarm referenceAlarm) {
		// Both action and referenceAlarm may be null. The ticket then carries only its identifier
		// and event time.
		TroubleTicket troubleTicket = new TroubleTicket(ttIdentifer);
		troubleTicket.setEventTime(System.currentTimeMillis());

		if (referenceAlarm != null) {
			troubleTicket.setTargetValuePack(referenceAlarm.getTargetValuePack());
			troubleTicket.setSourceIdentifier(referenceAlarm.getSourceIdentifier());
		}

		if (action != null) {
			// A non-null action must have a non-null command and user data, or the loops throw.
			for (ActionRequest.Command.Entry entry : action.getCommand().getEntry()) {
				// Entries with a null key or value are skipped. A switch on a null String throws
				// NullPointerException.
				if ((entry.getKey() != null) && (entry.getValue() != null)) {
					switch (entry.getKey()) {
					case "summary":
						troubleTicket.setSummary(entry.getValue());
						break;
					case "description":
						troubleTicket.setDescription(entry.getValue());
						break;
					case "location":
						troubleTicket.setLocation(entry.getValue());
						break;
					case "faultyEntity":
						troubleTicket.setFaultyEntity(entry.getValue());
						break;
					case "customerId":
						troubleTicket.setCustomerId(entry.getValue());
						break;
					case "userId":
						troubleTicket.setUserId(entry.getValue());
						break;
					default:
						// Unknown command keys are kept as custom fields, unlike unknown user data
						// keys, which are dropped.
						troubleTicket.getCustomFields().put(entry.getKey(), entry.getValue());
						break;
					}
				}
			}

			for (ActionRequest.UserData.Entry entry : action.getUserData().getEntry()) {
				if ((entry.getKey() != null) && (entry.getValue() != null)) {
					switch (entry.getKey()) {
					case "priority":
						// A value of any other type is ignored without error, and the priority
						// stays unset.
						if (entry.getValue() instanceof TroubleTicketPriority) {
							troubleTicket.setPriority((TroubleTicketPriority) entry.getValue());
						}
						break;
					case "impactedEntities":
						// Only a LinkedHashSet is accepted here. Any other Set, such as a HashSet,
						// is silently ignored. Iteration order is kept when copying into the list.
						if (entry.getValue() instanceof LinkedHashSet) {
							@SuppressWarnings("unchecked")
							LinkedHashSet<String> impactedEntitiesSet = (LinkedHashSet<String>) entry.getValue();

							// An empty set leaves impacted entities unset rather than setting an
							// empty list.
							if (!impactedEntitiesSet.isEmpty()) {
								List<String> impactedEntities = new ArrayList<String>();
								impactedEntities.addAll(impactedEntitiesSet);
								troubleTicket.setImpactedEntities(impactedEntities);
							}
						}
						break;
					case "groupInfos":
						// Any Set implementation is accepted for group infos. The set is passed on
						// as given, not copied.
						if (entry.getValue() instanceof Set) {
							@SuppressWarnings("unchecked")
							Set<TroubleTicketGroupInfo> groupInfo = (Set<TroubleTicketGroupInfo>) entry.getValue();
							if (!groupInfo.isEmpty()) {
								troubleTicket.setGroupInfo(groupInfo);
							}
						}
						break;
          case "relatedAlarms":
            // As with impacted entities, only a LinkedHashSet is read. Each UttlAlarm is reduced
            // to its identifier, in insertion order.
            if (entry.getValue() instanceof LinkedHashSet) {
              @SuppressWarnings("unchecked")
              LinkedHashSet<UttlAlarm> relatedAlarmsSet = (LinkedHashSet<UttlAlarm>) entry.getValue();
              if (!relatedAlarmsSet.isEmpty()) {
                ArrayList<String> relatedAlarms = new ArrayList<>();
                for(UttlAlarm uttlAlarm : relatedAlarmsSet){
                  relatedAlarms.add(uttlAlarm.getIdentifier());
                }
                troubleTicket.setRelatedAlarms(relatedAlarms);
              }
            }
            break;
					default:
						// Unknown user data keys are dropped.
						break;
					}
				}
			}
		}

		return troubleTicket;
	}

	/**
	 * Create a new event related to trouble ticket change
	 * @param scenario
	 * @param ttIdentifer
	 * @param action
	 * @param group
	 * @param alarmsToAssociate
	 * @param alarmsToDissociate
	 * @return - (@link TroubleTicketAttributeChangeEvent) the created event
	 */
	private static TroubleTicketAttributeChangeEvent newTTAttributeChangeForTest(Scenario scenario, String ttIdentifer,
			Action action, GroupBase group, List<Alarm> alarmsToAssociate,
			List<Alarm> alarmsToDissociate) {

		// Both lists are new copies. The old list is a snapshot of working memory, and edits to
		// the new list do not reach the list read from the ticket. If the stored ticket returns a
		// null list, this copy throws NullPointerException.
		List<String> oldRelatedAlarms = new ArrayList<>(
				retrieveTroubleTicketRelatedAlarmsFromWM(scenario, ttIdentifer));
		List<String> newRelatedAlarms = new ArrayList<>(oldRelatedAlarms);

		// Dissociate alarms
		if (alarmsToDissociate != null) {
			// Dissociation runs before association, so an alarm present in both lists ends up
			// linked. remove drops only the first matching entry.
			for (Alarm alarm : alarmsToDissociate) {
				newRelatedAlarms.remove(IM_Service_TroubleTicket.computeRelatedAlarm(alarm));
			}
		}

		// Associate alarms
		if (alarmsToAssociate != null) {
			for (Alarm alarm : alarmsToAssociate) {
				// No duplicate check is made. Associating an alarm already linked adds a second
				// copy of its entry.
				newRelatedAlarms.add(IM_Service_TroubleTicket.computeRelatedAlarm(alarm));
			}
		}

		TroubleTicketAttributeChangeEvent ttAttributeChange = new TroubleTicketAttributeChangeEvent(ttIdentifer);

		setTTChangeProperties(action, group, ttAttributeChange);

		List<ChangeOfAttribute> changeSet = new ArrayList<>();
		ChangeOfAttribute change = new ChangeOfAttribute();
		// The change set holds one entry, "relatedAlarms", with the old and new lists.
		change.setName("relatedAlarms");
		change.setOldValue(oldRelatedAlarms);
		change.setNewValue(newRelatedAlarms);
		changeSet.add(change);

		ttAttributeChange.setChangeSet(changeSet);

		return ttAttributeChange;
	}

	/**
	 * Create a new event related to trouble ticket state change
	 * @param scenario
	 * @param ttIdentifer
	 * @param action
	 * @param group
	 * @param status
	 * @return - (@link TroubleTicketStatusChangeEvent) the created event
	 */
	private static TroubleTicketStatusChangeEvent newTTStatusChangeForTest(Scenario scenario, String ttIdentifer,
			Action action, GroupBase group, TroubleTicketStatus status) {

		TroubleTicketStatusChangeEvent ttStatusChange = new TroubleTicketStatusChangeEvent(ttIdentifer);

		setTTChangeProperties(action, group, ttStatusChange);

		List<ChangeOfAttribute> changeSet = new ArrayList<>();
		ChangeOfAttribute change = new ChangeOfAttribute();
		change.setName("status");
		// Falls back to New when the ticket is not found in working memory.
		change.setOldValue(retrieveTroubleTicketStatusFromWM(scenario, ttIdentifer));
		change.setNewValue(status);
		changeSet.add(change);

		ttStatusChange.setChangeSet(changeSet);

		return ttStatusChange;
	}

	/**
	 * Set generic properties from action and group
	 * @param action
	 * @param group
	 * @param ttAttributeChange
	 */
	private static void setTTChangeProperties(Action action, GroupBase group, AbstractTroubleTicketChangeEvent ttAttributeChange)
	{
		// Event time is the moment the event is built, not the time of the original request.
		ttAttributeChange.setEventTime(System.currentTimeMillis());

		if (action != null) {
			for (ActionRequest.Command.Entry entry : action.getCommand().getEntry()) {
				// Only userId is taken from the command. Other keys are ignored, and null keys or
				// values are skipped before the switch.
				if ((entry.getKey() != null) && (entry.getValue() != null)) {
					switch (entry.getKey()) {
					case "userId":
						ttAttributeChange.setUserId(entry.getValue());
						break;
					default:
						break;
					}
				}
			}
		}

		// Target and source come from the group's selected alarm. They stay unset when the group
		// has none.
		Alarm problemOrServiceAlarm = CommonFactory.getSelectedAlarm(group);
		if (problemOrServiceAlarm != null) {
			ttAttributeChange.setTargetValuePack(problemOrServiceAlarm.getTargetValuePack());
			ttAttributeChange.setSourceIdentifier(problemOrServiceAlarm.getSourceIdentifier());
		}
	}

	/**
	 * Retrieve the trouble ticket status from its identifier 
	 * @param scenario
	 * @param ttIdentifer
	 * @return - (@link TroubleTicketStatus) the status of the trouble ticket stored in working memory
	 */
	private static TroubleTicketStatus retrieveTroubleTicketStatusFromWM(Scenario scenario, String ttIdentifer)
	{
		// New is the default when no TroubleTicket is stored under this identifier, or the stored
		// event is of another type.
		TroubleTicketStatus status = TroubleTicketStatus.New;

		// The lookup is by identifier string, so it must match the bracketed form exactly.
		EventFact ttFact = scenario.getSession().findEventInMap(ttIdentifer);
		if ((ttFact != null) && (ttFact.getEvent() instanceof TroubleTicket)) {
			TroubleTicket tt = (TroubleTicket) ttFact.getEvent();

			status = tt.getStatus();
		}

		return status;
	}

	/**
	 * Retrieve a trouble ticket linked alarms from its identifier 
	 * @param scenario
	 * @param ttIdentifer
	 * @return - (@link List<String>) identifiers of linked alarms
	 */
	private static List<String> retrieveTroubleTicketRelatedAlarmsFromWM(Scenario scenario, String ttIdentifer)
	{
		// An empty list is returned when the ticket is absent. Callers always get a list unless
		// the stored ticket itself holds null.
		List<String> relatedAlarms = new ArrayList<>();

		EventFact ttFact = scenario.getSession().findEventInMap(ttIdentifer);
		if ((ttFact != null) && (ttFact.getEvent() instanceof TroubleTicket)) {
			TroubleTicket tt = (TroubleTicket) ttFact.getEvent();

			relatedAlarms = tt.getRelatedAlarms();
		}

		return relatedAlarms;
	}

}
