// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.db.ctrl.impl;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Like;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The community's local store: follows, fans, feeds and likes, kept in memory. */
public class DatabaseAPI {
    public interface OperationListener<T> {
        void onComplete(T result);
    }

    private static final DatabaseAPI INSTANCE = new DatabaseAPI();

    private final FollowDBAPI follows = new FollowDBAPI();
    private final FansDBAPI fans = new FansDBAPI();
    private final FeedDBAPI feeds = new FeedDBAPI();
    private final LikeDBAPI likes = new LikeDBAPI();

    public static DatabaseAPI getInstance() {
        return INSTANCE;
    }

    public FollowDBAPI getFollowDBAPI() {
        return follows;
    }

    public FansDBAPI getFansDBAPI() {
        return fans;
    }

    public FeedDBAPI getFeedDBAPI() {
        return feeds;
    }

    public LikeDBAPI getLikeDBAPI() {
        return likes;
    }

    private static String me() {
        CommUser user = CommConfig.getConfig().loginedUser;
        return user == null || user.id == null ? "" : user.id;
    }

    private static <K, V> Map<String, V> group(Map<String, Map<String, V>> map, String key) {
        Map<String, V> m = map.get(key);
        if (m == null) {
            m = new LinkedHashMap<>();
            map.put(key, m);
        }
        return m;
    }

    /** Whom each user follows; the logged-in user follows with addFollow. */
    public static class FollowDBAPI {
        private final Map<String, Map<String, CommUser>> following = new LinkedHashMap<>();

        public synchronized void addFollow(CommUser user) {
            group(following, me()).put(user.id, user);
        }

        public synchronized void removeFollow(CommUser user) {
            group(following, me()).remove(user.id);
        }

        public synchronized void isFollowed(String uid, OperationListener<Boolean> listener) {
            listener.onComplete(group(following, me()).containsKey(uid));
        }

        public synchronized void queryFollowCount(String uid, OperationListener<Integer> listener) {
            listener.onComplete(group(following, uid).size());
        }

        public synchronized void loadFollowedUsersFromDB(String uid, OperationListener<List<CommUser>> listener) {
            listener.onComplete(new ArrayList<>(group(following, uid).values()));
        }
    }

    /** Each user's fans: addFans(fan, user) makes fan a fan of user. */
    public static class FansDBAPI {
        private final Map<String, Map<String, CommUser>> fansOf = new LinkedHashMap<>();

        public synchronized void addFans(CommUser fan, CommUser user) {
            if (fan == null || user == null) return;
            group(fansOf, user.id).put(fan.id, fan);
        }

        public synchronized void removeFans(CommUser fan, CommUser user) {
            if (fan == null || user == null) return;
            group(fansOf, user.id).remove(fan.id);
        }

        public synchronized void queryFansCount(String uid, OperationListener<Integer> listener) {
            listener.onComplete(group(fansOf, uid).size());
        }
    }

    /** The feeds seen or posted. */
    public static class FeedDBAPI {
        private final Map<String, FeedItem> feedsById = new LinkedHashMap<>();

        public synchronized void saveFeedToDB(FeedItem feed) {
            feedsById.put(feed.id, feed);
        }

        public synchronized void deleteFeedFromDB(String feedId) {
            feedsById.remove(feedId);
        }

        public synchronized void deleteAllFeedsFromDB() {
            feedsById.clear();
        }

        public synchronized void queryFeedCount(String uid, OperationListener<Integer> listener) {
            int count = 0;
            for (FeedItem f : feedsById.values()) {
                if (f.creator != null && uid != null && uid.equals(f.creator.id)) count++;
            }
            listener.onComplete(count);
        }
    }

    /** The likes of each feed. */
    public static class LikeDBAPI {
        private final Map<String, List<Like>> likesByFeed = new LinkedHashMap<>();

        public synchronized void saveLikesToDB(FeedItem feed) {
            likesByFeed.put(feed.id, new ArrayList<>(feed.likes));
        }

        public synchronized void deleteLikesFromDB(String feedId, String userId) {
            List<Like> list = likesByFeed.get(feedId);
            if (list == null) return;
            for (Iterator<Like> it = list.iterator(); it.hasNext(); ) {
                Like like = it.next();
                if (like.creator != null && userId != null && userId.equals(like.creator.id)) it.remove();
            }
        }
    }
}
