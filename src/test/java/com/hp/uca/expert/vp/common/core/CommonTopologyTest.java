/*
 * Checks how the problem reads tag values for an event and runs a tagged Cypher query. A value is
 * looked up first in the event's params under the problem's context, then in the problem's own
 * tags, and typed getters parse the text into booleans, integers, delays in milliseconds or
 * strings. params returns the event's param map for the context, creating it on first use, so puts
 * through it are seen by the next lookup.
 */
package com.hp.uca.expert.vp.common.core;

import static org.junit.Assert.*;

import com.hp.uca.expert.event.Event;
import com.hp.uca.expert.topology.query.BasicQuery;
import com.hp.uca.expert.vp.common.TestProblem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CommonTopologyTest {

    private final TestProblem problem = new TestProblem(TestProblem.newScenario("CommonTopologyTest"));

    private final Event event = new Event("e1");

    /**
     * computeIfAbsent creates and stores the map only once, so later calls return the same map and
     * puts through it reach the event.
     */
    private Map<String, String> params() {
        return event.getPassingFiltersParams().computeIfAbsent(TestProblem.CONTEXT, k -> new HashMap<>());
    }

    /** TT accessors and typed tag values read the event's context params first, then the context tags. */
    @Test
    public void readsTaggedValues() {
        String[] tags = { "TT.Creation.CustomerId", "TT.Creation.Description", "TT.Creation.FaultyEntity",
            "TT.Creation.GroupInfos", "TT.Creation.ImpactedEntities", "TT.Creation.Location", "TT.Creation.Priority",
            "TT.Creation.Summary", "TT.System.Name" };
        for (String tag : tags) {
            // Each TT accessor is fed its own tag text, so a getter reading the wrong tag returns
            // the wrong text and fails the loop below.
            params().put(tag, "event " + tag);
        }
        String[] values = { problem.getTTCreationCustomerId(event), problem.getTTCreationDescription(event),
            problem.getTTCreationFaultyEntity(event), problem.getTTCreationGroupInfos(event),
            problem.getTTCreationImpactedEntities(event), problem.getTTCreationLocation(event),
            problem.getTTCreationPriority(event), problem.getTTCreationSummary(event), problem.getTTSystemName(event) };
        for (int i = 0; i < tags.length; i++) {
            assertEquals("event " + tags[i], values[i]);
        }
        problem.tags.put("TT.Creation.Summary", "context summary");
        // A new event has no params, so the summary comes from the problem's tags.
        assertEquals("context summary", problem.getTTCreationSummary(new Event("e2")));

        params().put("b", "true");
        params().put("d", "30s");
        params().put("i", "5");
        params().put("s", "text");
        problem.tags.put("ci", "7");
        event.getPassingFiltersTags().put(TestProblem.CONTEXT, Collections.singleton("simple"));
        assertTrue(problem.getBooleanTagValue(event, "b"));
        // "30s" is read as 30 seconds, so 30 × 1000 = 30000 ms.
        assertEquals(Long.valueOf(30000), problem.getDelayTagValue(event, "d"));
        assertEquals(Integer.valueOf(5), problem.getIntegerTagValue(event, "i"));
        // ci is only in the problem's tags, so the integer getter falls back to them.
        assertEquals(Integer.valueOf(7), problem.getIntegerTagValue(event, "ci"));
        assertEquals("text", problem.getStringTagValue(event, "s"));
        // A simple tag counts only when it is among the event's tags under the problem's context.
        assertTrue(problem.isSimpleTagSetOnEvent(event, "simple"));
        assertFalse(problem.isSimpleTagSetOnEvent(event, "other"));
    }

    /** Defaults, empty values, other contexts, invalid integers and delays, delay units. */
    @Test
    public void tagDefaultsAndInvalidValues() {
        // With nothing set, the priority defaults to "Major", summary and system name to empty
        // strings (for a null event too), the string, integer and delay getters to null, and the
        // boolean to false.
        assertEquals("Major", problem.getTTCreationPriority(event));
        assertEquals("", problem.getTTCreationSummary(event));
        assertEquals("", problem.getTTSystemName(null));
        assertNull(problem.getStringTagValue(event, "s"));
        assertNull(problem.getIntegerTagValue(event, "i"));
        assertNull(problem.getDelayTagValue(event, "d"));
        assertFalse(problem.getBooleanTagValue(event, "b"));

        problem.tags.put("TT.Creation.Priority", "Critical");
        problem.tags.put("s", " ");
        problem.tags.put("b", "true");
        params().put("TT.Creation.Priority", "");
        params().put("b", "false");
        event.getPassingFiltersParams().put("OtherContext", Collections.singletonMap("s", "other"));
        event.getPassingFiltersTags().put("OtherContext", Collections.singleton("simple"));
        // An empty event param does not hide the context's "Critical"; a blank context string
        // reads as null; the event's "false" wins over the context's "true", which a null event
        // reads instead; params and tags under OtherContext are ignored.
        assertEquals("Critical", problem.getTTCreationPriority(event));
        assertNull(problem.getStringTagValue(event, "s"));
        assertFalse(problem.getBooleanTagValue(event, "b"));
        assertTrue(problem.getBooleanTagValue(null, "b"));
        assertFalse(problem.isSimpleTagSetOnEvent(event, "simple"));
        assertFalse(problem.isSimpleTagSetOnEvent(null, "simple"));

        params().put("i", "x");
        problem.tags.put("i", "7");
        // An unparsable event integer "x" falls back to the context's "7"; once the context value
        // is also unparsable the result is null.
        assertEquals(Integer.valueOf(7), problem.getIntegerTagValue(event, "i"));
        problem.tags.put("i", "y");
        assertNull(problem.getIntegerTagValue(event, "i"));

        // Each pair is a delay text and its expected milliseconds: no unit means milliseconds,
        // then ms, m, h and d, so "2m" gives 2 × 60000 = 120000 and "1d" gives 24 × 3600000 =
        // 86400000.
        String[][] delays = { { "15", "15" }, { "250ms", "250" }, { "2m", "120000" }, { "1h", "3600000" },
            { "1d", "86400000" } };
        for (String[] delay : delays) {
            problem.tags.put("d", delay[0]);
            assertEquals(Long.valueOf(delay[1]), problem.getDelayTagValue(event, "d"));
        }
        problem.tags.put("d", "5x");
        // An unknown unit suffix gives null.
        assertNull(problem.getDelayTagValue(event, "d"));
    }

    /** The query tagged by the event's CypherQuery param runs for the node. */
    @Test
    public void computesDbRecords() throws Exception {
        problem.scenario.getMappers().addCypherQuery("q1", "MATCH (n) RETURN n");
        params().put("CypherQuery", "q1");
        BasicQuery query = problem.computeDbRecords("node1", event);
        assertFalse(query.hasFailed());
        // The query named by the CypherQuery param under the context is resolved to its text and
        // run for node1.
        assertTrue(query.toString().contains("query=MATCH (n) RETURN n, dbUniqueIdReference=node1"));
    }

    /** No params, no query tag or unknown query give null; a failing query throws. */
    @Test
    public void computeDbRecordsBranches() throws Exception {
        problem.scenario.getMappers().addCypherQuery("q1", "MATCH (n) RETURN n");
        // Null comes back when the event has no context params, when they hold no CypherQuery, and
        // when it names an unknown query.
        assertNull(problem.computeDbRecords("node1", event));
        params().put("other", "q1");
        assertNull(problem.computeDbRecords("node1", event));
        params().put("CypherQuery", "unknown");
        assertNull(problem.computeDbRecords("node1", event));
        params().put("CypherQuery", "q1");
        try {
            // With a known query but a null node the query fails, and the exception's message is
            // expected to contain "has failed".
            problem.computeDbRecords(null, event);
            fail("exception expected");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("has failed"));
        }
    }
}
