/*
 * Marks a field as a reported value. Runtime retention lets it be read through reflection, and
 * name defaults to an empty string.
 */
package app.netmonitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MonitorField {
    String name() default "";
}
