/*
 * Marks a numeric reported field with an optional name, a min and max range, and a constant value,
 * all readable at runtime.
 */
package app.netmonitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NumericField {

    String name() default "";

    /**
     * The defaults span 0 to Double.MAX_VALUE; ConnStat narrows max to 60000 for costMs and
     * totalCost.
     */
    double max() default Double.MAX_VALUE;

    double min() default 0;

    double constantValue() default 0;
}
