/*
 * Names the module and monitor point a report class belongs to. Both values are required and can
 * be read at runtime through reflection.
 */
package app.netmonitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MonitorModule {
    String module();

    String monitorPoint();
}
