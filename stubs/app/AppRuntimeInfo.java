// Stand-in for the network SDK's runtime info (app.AppRuntimeInfo): the operator name and the
// switch that lets stats be committed.
package app;

public class AppRuntimeInfo {

    private static volatile boolean statEnabled = true;

    private static volatile String operatorName = "";

    public static String getOperatorName() {
        return operatorName;
    }

    public static boolean isStatEnabled() {
        return statEnabled;
    }
}
