/*
 * Starts a ContentServer on a free port before each test, points BabyApi at it, and stops it
 * after. The test fetches the song accompaniment list and the story accompaniment list through the
 * app's request factory. It parses each with the same list and item parsers the picker uses and
 * checks the first entry's id and resource URLs. request() turns the callback-based request into a
 * blocking call by pumping the main looper until an answer arrives or 20 seconds pass.
 */
package com.melnodex.child.story.ui.frg.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavia.base.bean.KBanZou;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.base.network.ApiRequestFactory;
import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.BanZouParser;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/** The accompaniment lists of the karaoke picker, requested and parsed as BanzouSelectedFrg does. */
@RunWith(RobolectricTestRunner.class)
public class BanzouListTest {
    private ContentServer server;
    private String host;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and port() reports the one actually bound.
        server = ContentServer.start(0);
        // host carries the scheme for comparing full URLs, while setDomain takes only host:port,
        // so the expected URLs change with the chosen port.
        host = "http://127.0.0.1:" + server.port();
        BabyApi.setDomain("127.0.0.1:" + server.port());
        NetworkStateUtil.checkConnected();
    }

    @After
    public void stopServer() {
        // Each test gets its own server, so it is stopped after every test.
        server.stop();
    }

    @Test
    public void firstPageKeepsItsFirstAccompaniment() {
        BeanList<KBanZou> songs = new ListParser<KBanZou>().parse(
                request(ApiRequestFactory.getSongBanzouList(0, 0, 30)), "list", new BanZouParser(), null, null);
        assertEquals(3, songs.size());
        KBanZou first = songs.get(0);
        assertEquals("14001", first.getMid());
        assertEquals(host + "/res/audio/14001.wav", first.getPath());
        assertEquals(host + "/res/audio/10001.wav", first.getSongpath());
        assertEquals(host + "/res/lrc/10001.lrc", first.getLrcpath());

        BeanList<CommonBean> music = new ListParser<CommonBean>().parse(
                request(ApiRequestFactory.getStoryBanzouList(0, 30)), "list", CommonBeanParser.getInstance(), null, null);
        assertEquals(10001, music.get(0).resourceId);
        assertEquals(host + "/res/audio/10001.wav", music.get(0).getBaseUrl());
    }

    private JSONObject request(RequestParams params) {
        // A one-element array gives the anonymous callbacks a slot they can write, since they can
        // only capture effectively final locals.
        final Object[] answer = new Object[1];
        RequestFactory.newJsonEntityRequest().executeRemoteOnly(params,
                new RequestCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        answer[0] = result;
                    }

                    // No result leaves the slot empty, so the loop runs to its deadline and
                    // assertNotNull fails.
                    @Override
                    public void onNoResult() {
                    }
                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        // An error also ends the wait; the cast on return then fails the test with
                        // ClassCastException.
                        answer[0] = error;
                    }
                });
        // Each pass runs the main looper's queued tasks, where the callbacks are delivered, then
        // sleeps 5 ms to let the request progress. The loop stops at 20000 ms or on interrupt.
        for (long end = System.currentTimeMillis() + 20000; answer[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { break; }
        }
        assertNotNull(answer[0]);
        return (JSONObject) answer[0];
    }
}
