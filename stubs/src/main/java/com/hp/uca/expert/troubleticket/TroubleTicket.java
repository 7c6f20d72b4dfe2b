// Stand-in for the engine's TroubleTicket event (UCA Expert engine): a trouble ticket and its fields.
package com.hp.uca.expert.troubleticket;

import com.hp.uca.expert.alarm.internal.TimeStampedAttributeChangesImpl;
import com.hp.uca.expert.event.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A trouble ticket, as an event whose identifier is the ticket's. A new ticket has status New, no custom field and
 * no related alarm; its change histories are null until set.
 */
public class TroubleTicket extends Event {
    private TroubleTicketStatus status = TroubleTicketStatus.New;
    private Map<String, String> customFields = new HashMap<>();
    private List<String> relatedAlarms = new ArrayList<>();
    private String summary;
    private String description;
    private String location;
    private String faultyEntity;
    private String customerId;
    private String assignedTo;
    private TroubleTicketPriority priority;
    private List<String> impactedEntities;
    private Set<TroubleTicketGroupInfo> groupInfo;
    private Long acknowledgedTimestamp;
    private Long canceledTimestamp;
    private Long resolvedTimestamp;
    private Long closedTimestamp;
    private TimeStampedAttributeChangesImpl attributeValueChanges;
    private TimeStampedAttributeChangesImpl stateChanges;

    public TroubleTicket(String identifier) {
        super(identifier);
    }

    public TroubleTicketStatus getStatus() {
        return status;
    }

    public void setStatus(TroubleTicketStatus status) {
        this.status = status;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }

    public List<String> getRelatedAlarms() {
        return relatedAlarms;
    }

    public void setRelatedAlarms(List<String> relatedAlarms) {
        this.relatedAlarms = relatedAlarms;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFaultyEntity() {
        return faultyEntity;
    }

    public void setFaultyEntity(String faultyEntity) {
        this.faultyEntity = faultyEntity;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public TroubleTicketPriority getPriority() {
        return priority;
    }

    public void setPriority(TroubleTicketPriority priority) {
        this.priority = priority;
    }

    public List<String> getImpactedEntities() {
        return impactedEntities;
    }

    public void setImpactedEntities(List<String> impactedEntities) {
        this.impactedEntities = impactedEntities;
    }

    public Set<TroubleTicketGroupInfo> getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(Set<TroubleTicketGroupInfo> groupInfo) {
        this.groupInfo = groupInfo;
    }

    public Long getAcknowledgedTimestamp() {
        return acknowledgedTimestamp;
    }

    public void setAcknowledgedTimestamp(Long acknowledgedTimestamp) {
        this.acknowledgedTimestamp = acknowledgedTimestamp;
    }

    public Long getCanceledTimestamp() {
        return canceledTimestamp;
    }

    public void setCanceledTimestamp(Long canceledTimestamp) {
        this.canceledTimestamp = canceledTimestamp;
    }

    public Long getResolvedTimestamp() {
        return resolvedTimestamp;
    }

    public void setResolvedTimestamp(Long resolvedTimestamp) {
        this.resolvedTimestamp = resolvedTimestamp;
    }

    public Long getClosedTimestamp() {
        return closedTimestamp;
    }

    public void setClosedTimestamp(Long closedTimestamp) {
        this.closedTimestamp = closedTimestamp;
    }

    public TimeStampedAttributeChangesImpl getAttributeValueChanges() {
        return attributeValueChanges;
    }

    public void setAttributeValueChanges(TimeStampedAttributeChangesImpl attributeValueChanges) {
        this.attributeValueChanges = attributeValueChanges;
    }

    public TimeStampedAttributeChangesImpl getStateChanges() {
        return stateChanges;
    }

    public void setStateChanges(TimeStampedAttributeChangesImpl stateChanges) {
        this.stateChanges = stateChanges;
    }
}
