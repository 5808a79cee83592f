package base.core.app.util;

import com.melnodex.base.utils.SimUtils;

/**
 * The SIM card as {@link SimUtils} reads it.
 */
public final class SimInfo {

    /** The operators, as SimUtils names them. */
    public static final class Operator {

        /**
         * The same constant as SimUtils.OperatorType.CMCC, so the two compare equal.
         */
        public static final SimUtils.OperatorType CMCC = SimUtils.OperatorType.CMCC;

        private Operator() {
        }
    }

    private SimInfo() {
    }

    /**
     * Returns the subscriber id exactly as SimUtils.getSubscriberId gives it.
     */
    public static String getImsi() {
        return SimUtils.getSubscriberId();
    }
}
