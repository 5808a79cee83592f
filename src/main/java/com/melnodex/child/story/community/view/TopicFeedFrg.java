/*
 * Lists the feeds of one topic. create picks the class, stores the topic and, for non-local
 * topics, attaches a listener that announces a topic update whenever a newly created feed carries
 * this topic. The first page comes from fetchTopicFeeds by topic id, and later pages come from
 * fetchFeedsByUrl on nextPageUrl. The topic listener is registered and unregistered under the same
 * topic id. Most methods read topic without a null check, so the topic must be set, as create
 * does, before the fragment loads.
 */
package com.melnodex.child.story.community.view;

import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.community.core.manager.CommManager;
import com.melnodex.child.story.community.utils.TextFormatter;
import com.melnodex.child.story.community.utils.TopicUtils;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.nets.responses.TopicResponse;

/**
 * 用于展示某个话题下面的Feed
 */
public class TopicFeedFrg extends BaseFeedsFrg {

    private TextView titleView;
    private TextView descView;

    private View headerView;

    /**
     * 根据话题创建TopicFeedFrg，本地话题创建LocalTopicFeedFrg
     */
    public static TopicFeedFrg create(final Topic topic) {
        boolean isLocalTopic = TopicUtils.isLocalTopic(topic);

        TopicFeedFrg frg;
        if (isLocalTopic) {
            frg = new LocalTopicFeedFrg();
        } else {
            frg = new TopicFeedFrg();
        }

        // The topic is set on the instance directly, so both classes have it before any lifecycle
        // call.
        frg.topic = topic;
        if (!isLocalTopic) {
            frg.setCommListener(new CommUIListenerAdapter(){
                @Override
                public void onCreateFeed(FeedItem feedItem) {
                    if (feedItem != null && feedItem.topics != null) {
                        // contains relies on Topic.equals, so whether a feed matches depends on
                        // how Topic defines equality.
                        if (feedItem.topics.contains(topic)) {
                            CommManager.getInstance().getTopicListeners()
                                    .notifyTopicUpdated(topic);
                        }
                    }
                }
            });
        }
        return frg;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public void reloadData() {
        initHeader();
        super.reloadData();
    }

    @Override
    protected String getEmptyHint() {
        return "这个圈子好安静~~";
    }

    private void initHeader() {
    }

    @Override
    protected String getTitle() {
        return TextFormatter.formatTopicName(topic.name);
    }

    @Override
    protected void loadTopicInfo() {
        commApi.fetchTopic(getActivity(), new Listeners.FetchListener<TopicResponse>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(TopicResponse response) {
                // A failed reply, or one without a topic, keeps the current topic.
                if (response == null || response.errCode != 0 || response.topic == null) {
                    return;
                }
                setTopic(response.topic);
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
    }

    @Override
    protected void updateStatusImage() {
        // The image is looked up by resource name and is shown each time the status is updated.
        statusView.setStatusImage("community_icon_post_feed", getHostActivity());
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadMoreFeeds() {
        // An empty cursor means the last page was reached.
        if (StringUtils.isEmpty(nextPageUrl)) {
            listView.setHasMore(false);
        } else {
            commApi.fetchFeedsByUrl(nextPageUrl,
                    new Listeners.FetchListener<FeedsResponse>() {

                        @Override
                        public void onComplete(FeedsResponse response) {
                            if (response == null || response.errCode != 0
                                    || response.result == null) {
                                return;
                            }
                            onLoadMoreFeedsFinished(response.result,
                                    response.nextPageUrl);
                        }

                        @Override
                        public void onStart() {
                        }
                    });
        }
    }

    @Override
    protected void loadFeeds() {
        commApi.fetchTopicFeeds(topic.id, (Listeners.FetchListener) feedsListener);
    }

    /**
     * 返回当前的话题名称
     */
    @Override
    public String getTopicName() {
        return topic.name;
    }

    /**
     * The registration key is topic.id, which removeTopicListener uses again to unregister.
     */
    @Override
    protected void addTopicListener() {
        CommManager.getInstance().getTopicListeners()
                .register(topic.id, topicListener);
    }

    @Override
    protected void removeTopicListener() {
        // Without a topic there is no id to unregister by, so the base class's removal runs
        // instead.
        if (topic == null) {
            super.removeTopicListener();
        } else {
            CommManager.getInstance().getTopicListeners()
                    .unregister(topic.id);
        }
    }
}
