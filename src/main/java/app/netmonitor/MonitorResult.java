/*
 * Holds the outcome of one report: a success flag, an error code, and the module, point and
 * argument it concerns.
 */
package app.netmonitor;

public class MonitorResult {

    public boolean success;
    public String errorCode;
    public String module;
    public String modulePoint;
    public String arg;
    public String detail;

    /**
     * Formats module, point, argument, success and error code; detail is left out, so it never
     * appears in this text.
     */
    @Override
    public String toString() {
        return new StringBuilder(64)
                .append("[module:")
                .append(this.module)
                .append(" modulePoint:")
                .append(this.modulePoint)
                .append(" arg:")
                .append(this.arg)
                .append(" isSuccess:")
                .append(this.success)
                .append(" errorCode:")
                .append(this.errorCode)
                .append("]").toString();
    }
}
