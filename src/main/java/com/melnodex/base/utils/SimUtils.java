/*
 * Caches the SIM state, operator type and subscriber id in static fields, filled by loadSimInfo
 * from TelephonyManager. The getters and operator checks only read these cached values. Until
 * loadSimInfo runs they report the defaults: unknown state, Unknown operator and an empty id.
 * matchesOperator is false whenever the SIM is not ready.
 */
package com.melnodex.base.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtils {

    public static enum OperatorType {
        Unknown, CMCC, CUCC, CTCC
    }

    private static int simState = TelephonyManager.SIM_STATE_UNKNOWN;

    private static String subscriberId = "";

    private static OperatorType operatorType = OperatorType.Unknown;

    public static OperatorType getOperatorType() {
        return operatorType;
    }

    public static boolean isOperator(OperatorType type) {
        return matchesOperator(type, false);
    }

    public static String getSubscriberId() {
        return subscriberId;
    }

    public static boolean matchesOperator(OperatorType type, boolean isStrict) {
        boolean r = false;
        if (isSimReady()) {
            if (isStrict) {
                r = type == operatorType;
            } else {
                // The lenient mode counts an unidentified operator as a match for any type. For
                // example, isOperator(CMCC) is true when the SIM is ready but operatorType is
                // Unknown.
                r = type == operatorType || operatorType == OperatorType.Unknown;
            }
        }
        return r;
    }

    public static boolean isSimReady() {
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    public static void loadSimInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            simState = tm.getSimState();
            String operator = tm.getSimOperator();
            // Operator strings not listed below leave operatorType unchanged, so a value from an
            // earlier call stays.
            if (operator != null) {
                if (operator.equals("46000") || operator.equals("46002")
                        || operator.equals("46007")) {
                    operatorType = OperatorType.CMCC;
                } else if (operator.equals("46001") || operator.equals("46006")) {
                    operatorType = OperatorType.CUCC;
                } else if (operator.equals("46003") || operator.equals("46005")
                        || operator.equals("46011")) {
                    operatorType = OperatorType.CTCC;
                }
            }
            try{
                // The result can be null, replacing the empty default. Any exception leaves the
                // previous value in place.
                subscriberId = tm.getSubscriberId();
            }catch(Exception e){

            }
        }
    }

}
