// Stand-in for the qualifier contract (UCA Expert engine): common type of the group qualifier enums.
package com.hp.uca.expert.group;

/** Role of an alarm in a group; implemented by the qualifier enums, T being the enum itself. */
public interface QualifierInterface<T extends Enum<T>> {
}
