// Stand-in for the Paper API: marks a listener's method that handles an event.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /** A handler marked so is skipped for an event that is already cancelled. */
    boolean ignoreCancelled() default false;
}
