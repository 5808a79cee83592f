package analytics;

import com.melnodex.child.story.share.ShareHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Records that the pay screen was opened, with the screen and the ids it was opened from.
 */
public class PayAnalytics {

    /**
     * Sends the "pay_open" event; rid and pid are written as decimal strings, and frm goes in as
     * given.
     */
    public static void logOpen(String frm, int rid, int pid) {
        Map<String, String> map = new HashMap<>();
        map.put("frm", frm);
        map.put("rid", String.valueOf(rid));
        map.put("pid", String.valueOf(pid));
        ShareHelper.onEvent("pay_open", map);
    }
}
