// Stand-in for the generic topology query (UCA Expert engine): no graph DB here, so it extracts no records.
package com.hp.uca.expert.topology.query;

/** Generic query; fails when the query or the DB unique id is missing, otherwise yields no records. */
public class GenericQuery extends BasicQuery {

    public GenericQuery() {
    }

    @Override
    public void executeQueryAndExtractRecords() {
        records.clear();
        failed = query == null || query.isEmpty() || dbUniqueIdReference == null || dbUniqueIdReference.isEmpty();
    }
}
