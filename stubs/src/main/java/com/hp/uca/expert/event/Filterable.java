// Stand-in for the engine's filterable-event contract (UCA Expert engine): what the filters left on an event.
package com.hp.uca.expert.event;

import java.util.Map;
import java.util.Set;

/** Something the engine's filters ran on: parameters and tags of the filters it passed, by filter name. */
public interface Filterable {

    /** Filter name to that filter's parameters (name to value). */
    Map<String, Map<String, String>> getPassingFiltersParams();

    /** Filter name to that filter's tags. */
    Map<String, Set<String>> getPassingFiltersTags();
}
