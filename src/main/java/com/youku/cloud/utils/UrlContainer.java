/*
 * Builds request URLs and signatures for the player's server APIs. Custom-info and ad requests
 * each carry a timestamp, made from device seconds plus a shared offset, and an MD5 of that
 * timestamp joined with a secret. getVideoAdv joins the signed /adv path with device parameters
 * and a statistics string that initStatisticsParameter builds on first use. The public static
 * fields are shared by every caller and can be changed from outside, as PlayerCustomInfoManager
 * does with CUSTOMTIMESTAMP.
 */
package com.youku.cloud.utils;

import android.os.Build;
import android.text.TextUtils;

import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuProfile;
import lib.common.base.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlContainer {

    public static final String YOUKU_SECRET = "YOUR_YOUKU_SECRET";  //应用密钥
    public static String OFFICIAL_YOUKU_AD_DOMAIN = "http://ad.api.3g.youku.com";
    public static final String PLAYER_CONFIG_API = "https://api.youku.com/players/custom.json";

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    private static final String SECRET_TYPE = "md5";

    /**
     * Seconds added to device time when signing. TIMESTAMP is used by getSignedParameter and
     * CUSTOMTIMESTAMP by getPlayerCustomInfoURL.
     */
    public static long TIMESTAMP = 0;
    public static long CUSTOMTIMESTAMP = 0;

    private static final String TAG = UrlContainer.class.getSimpleName();

    /**
     * Cached query fragment of device and app identifiers. It stays null until getVideoAdv first
     * needs it.
     */
    public static String statistic;

    public static final String AD_LOSS_URL = "http://valf.atm.youku.com/mlog?";
    public static final String AD_LOSS_VERSION = "1";   //mlog接口版本号 = 1

    public static final String AD_LOSS_MB = "mb";
    public static final String AD_LOSS_MC = "mc";
    public static final String AD_LOSS_MF = "mf";
    public static final String AD_LOSS_MP = "mp";
    public static final String AD_LOSS_MI = "mi";

    public static final int AD_LOSS_STEP1 = 1;
    public static final int AD_LOSS_STEP2 = 2;
    public static final int AD_LOSS_STEP3 = 3;
    public static final int AD_LOSS_STEP4 = 4;
    public static final int AD_LOSS_STEP5 = 5;
    public static final int AD_LOSS_STEP6 = 6;

    public static final String CLB_DOMAIN = "http://gm.mmstat.com/yt/youkuclb.beats.gif";
    
    public static final String PLAYER_CONSUME_API = "https://api.youku.com/players/consume.json";
    public static String verName = "4.7.2";
    
    public static String getPlayerConsumeTokenUrl(String token ){
    	StringBuilder sb = new StringBuilder();
        Logger.d(TAG ,"token: " + token);
        // The token is appended as given, with no URL encoding.
        sb.append(PLAYER_CONSUME_API).append("?").append("token=").append(token);
        return sb.toString(); 
    }
    
    /*
     *获取自定义信息接口
     */
    public static String getPlayerCustomInfoURL(String vid){
    	StringBuilder sb = new StringBuilder();
        String client_secret = YoukuProfile.CLIENT_SECRET;
        Logger.d(TAG ,"client_secret present: " + !TextUtils.isEmpty(client_secret));
        // Example: device time 1000000 with offset 400 gives _t_ 1000400 and tempSign
        // vid_1000400_<secret>. embsig is then "1_1000400_" followed by the MD5 of that string.
        long _t_ = System.currentTimeMillis() / 1000 + CUSTOMTIMESTAMP;
        String tempSign = vid + "_" + _t_ + "_" + client_secret;
        String embsig =  "1_" + _t_ + "_" + StringUtils.md5(tempSign);
        Logger.d(TAG ,"embsig: " + embsig);
        sb.append(PLAYER_CONFIG_API)
                .append("?")
                .append("client_id=")
                .append(YoukuProfile.CLIENT_ID)
                .append("&type=android")
                .append("&version=").append("2016031711")
                .append("&video_id=").append(vid)
                .append("&embsig=").append(embsig);
        return sb.toString();
    }

    public static String getSignedParameter(String httpMethod, String path) {
        // Returns the path itself plus the query, so callers prepend only a domain. For GET and
        // /adv the hashed text is GET:/adv:<t>:<secret>, and the log line leaves the secret out.
        String _t_ = String.valueOf(System.currentTimeMillis() / 1000 + TIMESTAMP);
        String numRaw = httpMethod + ":" + path + ":" + _t_ + ":" + YOUKU_SECRET;
        Logger.d("PlayFlow", "numRaw:" + httpMethod + ":" + path + ":" + _t_);
        String _s_ = StringUtils.md5(numRaw);
        StringBuilder builder = new StringBuilder(path);
        builder.append("?");
        builder.append("_t_=").append(_t_);
        builder.append("&e=").append(SECRET_TYPE);
        builder.append("&_s_=").append(_s_);
        return builder.toString();
    }

    public static String getTextEncoder(String text){
        // Null or empty text gives an empty string. If encoding throws, the text is returned
        // unencoded.
        if(text == null || "".equals(text)){
            return "";
        }else{
            try {
                text = URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    public static String getVideoAdv(String atm, String vid, VideoDefinition videoFormat, boolean isFullScreen, int position) {
        // Each call starts a new session id. It is stored in SessionUnitil.playEvent_session and
        // placed in this URL.
        SessionUnitil.playEvent_session = SessionUnitil.creatSession();
        // The statistics fragment is built once and reused, so device values that change later are
        // not reflected.
        if(TextUtils.isEmpty(statistic)) {
            initStatisticsParameter();
        }

        String dq = null;
        // Quality is sent only for position 7: VIDEO_HD2 maps to hd2, VIDEO_HD to mp4 and every
        // other definition to flv.
        if(position == 7){
            switch (videoFormat) {
                case VIDEO_HD2:
                    dq = "hd2";
                    break;
                case VIDEO_HD:
                    dq = "mp4";
                    break;
                default:
                    dq = "flv";
                    break;

            }
        }
        // Order of parts: domain, then /adv?_t_=..&e=md5&_s_=.., then video and device fields,
        // rst=flv unless position is 10, dq when set, the statistics fragment, and finally atm and
        // partnerid.
        return OFFICIAL_YOUKU_AD_DOMAIN
                + getSignedParameter(METHOD_GET, "/adv")
                + "&vid=" + vid
                + "&site=1&position=" + position
                + "&is_fullscreen=" + (isFullScreen  ? 1 : 0)
                + "&player_type=mdevice"
                + "&sessionid=" + SessionUnitil.playEvent_session
                + "&device_type=" + DeviceInfo.getBT()
                + "&device_brand=" + UrlContainer.getTextEncoder(android.os.Build.BRAND)
                + "&net=" + DeviceInfo.getNetType()
                + "&mdl=" + UrlContainer.getTextEncoder(android.os.Build.MODEL)
                + "&dvw=" + DeviceInfo.getScreenWidth()
                + "&dvh=" + DeviceInfo.getScreenHeight()
                + "&dprm=" + DeviceInfo.getDprm()
                + "&osv=" + UrlContainer.getTextEncoder(android.os.Build.VERSION.RELEASE)
                + "&aid=" + DeviceInfo.getAndroidId()
                + "&aw=a&rst="
                + ( position==10 ? "" : "flv" )
                + "&noqt=" + 0
                + ( dq == null ?  "" : "&dq=" + dq )
                + "&version=1.0"
                + "&vc=" + "0"
                + "&" + statistic
                + "&atm=" + atm + "&partnerid=" + YoukuProfile.CLIENT_ID;
    }


    /*
	 * 获取统计、追踪相关参数
	 */
    private static void initStatisticsParameter(){
        // Example: with no GUID and no operator the fragment reads
        // pid=P&mac=M&imei=I&ver=<verName>&network=N. Optional keys are left out rather than sent
        // empty.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder = strBuilder.append("pid=").append(YoukuProfile.PID);
        if(!TextUtils.isEmpty(DeviceInfo.getGUID())){
            strBuilder = strBuilder.append("&guid=").append(DeviceInfo.getGUID());
        }
        strBuilder = strBuilder.append("&mac=").append(DeviceInfo.getMac())
                .append("&imei=").append(DeviceInfo.getIMEI()).append("&ver=").append(verName);
        if(!TextUtils.isEmpty(DeviceInfo.getOperator())){
            strBuilder = strBuilder.append("&operator=").append(DeviceInfo.getOperator());
        }
        strBuilder = strBuilder.append("&network=").append(DeviceInfo.getNetworktype());
        statistic = strBuilder.toString();
        Logger.d("PlayFlow", "URL请求的statistic #getStatisticsParameter-->" + statistic);
    }
}
