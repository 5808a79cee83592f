/*
 * Plain holder for one numeric metric. toString renders it as, for example, [module:networkPrefer
 * modulePoint:amdc arg:null value:1.0].
 */
package app.netmonitor;

public class MetricValue {

    public String module;
    public String modulePoint;
    public String arg;
    public double value;

    @Override
    public String toString() {
        return new StringBuilder(64).append("[module:").append(this.module).append(" modulePoint:")
                .append(this.modulePoint).append(" arg:").append(this.arg)
                .append(" value:").append(this.value).append("]").toString();
    }
}
