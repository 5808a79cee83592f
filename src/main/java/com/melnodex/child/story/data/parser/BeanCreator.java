package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser2.CommonBeanParser;

import org.json.JSONObject;

/**
 * Builds CommonBeans from the server's JSON and writes them back, through CommonBeanParser.
 */
public class BeanCreator extends CommonBeanParser implements JsonParser<CommonBean> {

    /**
     * The shared instance has no base URL set; ParserFactory.create makes separate instances when
     * a host is needed.
     */
    private static final BeanCreator INSTANCE = new BeanCreator();

    public static BeanCreator getInstance() {
        return INSTANCE;
    }

    /**
     * Null for null or unreadable JSON.
     */
    public CommonBean fromJson(JSONObject json) {
        // Any exception becomes null, not only JSONException, so callers test the result.
        try {
            return parse(json);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject toJson(CommonBean bean) {
        return bean == null ? null : serialize(bean);
    }
}
