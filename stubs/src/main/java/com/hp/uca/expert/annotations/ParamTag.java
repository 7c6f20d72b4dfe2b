// Stand-in for the engine's ParamTag annotation (UCA Expert engine): describes a tag-backed parameter getter.
package com.hp.uca.expert.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a getter whose value comes from a tag; {@link #name()} is the tag name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ParamTag {

    String category();

    String name();

    boolean advanced();

    String description();

    /** True when only {@link #listValues()} are accepted. */
    boolean strictEnumeration() default true;

    String[] listValues() default {};
}
