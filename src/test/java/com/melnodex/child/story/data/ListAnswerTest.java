/*
 * Runs Robolectric tests against a ContentServer that starts once per class on a free port. Before
 * each test the API domain is pointed at that server, so the requests BabyApi builds reach it, and
 * the network state is read once. The request helper sends the entity request, then turns the main
 * looper until one of its callbacks fills the shared answer slot; the tests parse or inspect what
 * lands there. The last test feeds raw bytes to JsonResultParser and uses no network at all.
 */
package com.melnodex.child.story.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.data.parser.JsonResultParser;
import com.melnodex.child.story.data.parser.ParseResult;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import lib.common.core.utils.JsonUtil;
import server.ContentServer;

/** A list answer from the content server, requested and parsed the way the album list screen does. */
@RunWith(RobolectricTestRunner.class)
public class ListAnswerTest {
    /**
     * Shared by every test in the class; port 0 lets the system choose a free port, which is read
     * back through port().
     */
    private static ContentServer server;
    /**
     * A one-slot holder the anonymous callbacks can write to. It receives either the JSONObject or
     * the ApiError. It stays null if only onNoResult fires, and then request fails its
     * assertNotNull. Each test instance gets its own slot, so each test starts from null.
     */
    private final Object[] answer = new Object[1];

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // This must run before any request is built, because the URLs point at whatever domain is
        // set.
        BabyApi.setDomain("127.0.0.1:" + server.port());
        // The splash registers for network changes; here the state is read once, as it does.
        NetworkStateUtil.checkConnected();
    }

    /** As AudioHomeListFrg: BabyApi.beanList through the entity request, parsed by JsonArrayParser. */
    @Test
    public void albumPageIsParsedIntoBeansWithPaging() {
        CommonBean album = new CommonBean();
        album.resourceId = 1001;
        // request fails the test unless some answer arrives, so this cast depends on the success
        // callback having fired rather than onError.
        JSONObject response = (JSONObject) request(album);
        // The cdnhost field falls back to an empty string. The parser uses it as the base of each
        // bean's relative media path, as the getBaseUrl assertion below shows by its prefix.
        String cdnhost = JsonUtil.getString(response, "cdnhost", "");
        FilterableList<CommonBean> page = new JsonArrayParser<CommonBean>()
                .parsePage(response, "list", CommonBeanParser.forBaseUrl(cdnhost), null, null);

        assertEquals(2, page.size());
        assertTrue(page.isMore());
        assertEquals(1, page.getPage());
        CommonBean first = page.get(0);
        assertEquals(10001, first.resourceId);
        assertEquals("小星星", first.title);
        assertEquals("儿歌班", first.artist);
        assertEquals(2000, first.totalTime);
        assertEquals(cdnhost + "/res/audio/10001.wav", first.getBaseUrl());
        // The album reports 3 tracks while the page holds 2 rows, which agrees with isMore being
        // true.
        assertEquals(3, JsonUtil.getInt(response, "tracks", 0));
    }

    @Test
    public void unknownAlbumEndsInTheErrorCallback() {
        CommonBean album = new CommonBean();
        album.resourceId = 999999;
        // The server does not know this id, so the answer arrives through onError and the slot
        // holds an ApiError instead of a JSONObject.
        assertTrue(request(album) instanceof ApiError);
    }

    @Test
    public void bodyThatIsNoJsonObjectGivesNoData() {
        // A body that is not a JSON object still gives a ParseResult, with null data and null
        // message. An empty byte array gives no ParseResult at all.
        ParseResult<JSONObject> result = JsonResultParser.getInstance()
                .parseResult("<html>busy</html>".getBytes(StandardCharsets.UTF_8));
        assertNull(result.data);
        assertNull(result.message);
        assertNull(JsonResultParser.getInstance().parseResult(new byte[0]));
    }

    private Object request(CommonBean album) {
        RequestFactory.newJsonEntityRequest().executeRemoteOnly(BabyApi.beanList(album, 0, 2),
                new RequestCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        answer[0] = result;
                    }

                    @Override
                    public void onNoResult() {
                    }
                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        answer[0] = error;
                    }
                });
        // Polls for up to 20 seconds. Idling the main looper delivers callbacks posted to the main
        // thread, and the short sleep lets the request's worker thread make progress. An interrupt
        // ends the wait early, and the assertion below then reports a missing answer.
        for (long end = System.currentTimeMillis() + 20000; answer[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { break; }
        }
        assertNotNull(answer[0]);
        return answer[0];
    }
}
