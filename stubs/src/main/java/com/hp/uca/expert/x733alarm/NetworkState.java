// Stand-in for the engine's alarm network state (UCA Expert engine).
package com.hp.uca.expert.x733alarm;

/** Whether the network has cleared the alarm. */
public enum NetworkState {
    NOT_CLEARED,
    CLEARED
}
