// Stand-in for a topology query result record (UCA Expert engine): one record extracted by a query.
package com.hp.uca.expert.topology.query.result;

/** One record extracted by a topology query. */
public class DbRecord {
}
