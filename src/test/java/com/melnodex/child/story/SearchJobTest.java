/*
 * Sends a search as the search screen does, against the local server, and checks the titles it
 * returns. Only BabyApi's domain is pointed at the server here; LocalServer is not used. The
 * callbacks store either the JSON answer or the ApiError in a one-slot array while the test polls
 * the main looper for up to 10 s. Each group of the answer is then read with PagedListParser and
 * its titles are stored under the group's method number. The test compares the resulting map with
 * the expected titles.
 */
package com.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import server.ContentServer;

/** A search as the search screen (SearchResultFrgN) sends and reads it, against the content server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which port() reports.
        server = ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void searchFindsTheTitlesHoldingTheKeyword() throws Exception {
        BabyApi.setDomain("127.0.0.1:" + server.port());
        // A one-slot array, because the anonymous callbacks cannot assign a local variable; it
        // ends up holding the JSONObject, the ApiError or null.
        final Object[] answer = new Object[1];
        RequestFactory.newJsonEntityRequest().executeRemoteOnly(BabyApi.search("小熊", 33),
                new RequestCallbacks.EmptyCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        answer[0] = result;
                    }
                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        answer[0] = error;
                    }
                });
        // Sleeps 10 ms of real time, then runs every due main-looper message, which is where the
        // callbacks are delivered; gives up after 10 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; answer[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After an error the cast throws ClassCastException; after a timeout data is null and the
        // next read throws.
        JSONObject data = (JSONObject) answer[0];

        // As SearchResultFrgN.onSearchResultLoaded: one group per method, its "list" read by PagedListParser.
        Map<Integer, String> titles = new TreeMap<>();
        JSONArray groups = data.getJSONArray("list");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            StringBuilder names = new StringBuilder();
            for (CommonBean bean : new PagedListParser<CommonBean>().parsePage(group, "list",
                    CommonBeanParser.forBaseUrl(data.getString("cdnhost")), null, null)) {
                // Each title is followed by ';', so a group holding two videos yields "a;b;".
                names.append(bean.title).append(';');
            }
            // A later group with the same method replaces an earlier one.
            titles.put(group.getInt("method"), names.toString());
        }
        // content.json: the videos 小熊过河, 小熊找妈妈 (method 16) and the video album 小熊动画 (15).
        assertEquals("{15=小熊动画;, 16=小熊过河;小熊找妈妈;}", titles.toString());
    }
}
