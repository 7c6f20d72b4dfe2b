// Stand-in for a scenario's mappers configuration (UCA Expert engine): Cypher queries by tag.
package com.hp.uca.expert.scenario;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Mappers configured for a scenario; here the topology (Cypher) queries keyed by tag. */
public class Mappers {

    private final Map<String, String> cypherQueries = new ConcurrentHashMap<>();

    public void addCypherQuery(String tag, String query) {
        cypherQueries.put(tag, query);
    }

    /** @return the query tagged so, or null */
    public String getCypherQuery(String tag) {
        return tag == null ? null : cypherQueries.get(tag);
    }
}
