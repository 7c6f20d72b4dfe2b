// Stand-in for a topology query (UCA Expert engine): a query and a DB unique id, run to extract records.
package com.hp.uca.expert.topology.query;

import com.hp.uca.expert.topology.query.result.DbRecord;

import java.util.ArrayList;
import java.util.List;

/** A topology query on a node identified by its DB unique id; executing it fills the records or marks a failure. */
public abstract class BasicQuery {

    protected String query;
    protected String dbUniqueIdReference;
    protected final List<DbRecord> records = new ArrayList<>();
    protected boolean failed;

    public void init(String query, String dbUniqueIdReference) {
        this.query = query;
        this.dbUniqueIdReference = dbUniqueIdReference;
        this.records.clear();
        this.failed = false;
    }

    public abstract void executeQueryAndExtractRecords();

    public boolean hasFailed() {
        return failed;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[query=" + query + ", dbUniqueIdReference=" + dbUniqueIdReference
                + ", records=" + records.size() + ", failed=" + failed + "]";
    }
}
