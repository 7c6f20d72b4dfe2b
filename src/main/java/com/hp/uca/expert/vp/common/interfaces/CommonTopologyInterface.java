package com.hp.uca.expert.vp.common.interfaces;

import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.topology.query.BasicQuery;

/**
 * Topology lookup for context-tagged events; every caller must handle the null result for an
 * untagged event.
 */
public interface CommonTopologyInterface {

    /**
     * Runs the topology query tagged on the event by the context filter and returns it with its records,
     * or <b>null</b> when the event carries no query.
     */
    BasicQuery computeDbRecords(String dbUniqueIdReference, Event event) throws Exception;
}
