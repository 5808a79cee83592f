/*
 * Holds the app's single static play queue: the parent bean (curBean), the item list, the index
 * and id of the playing item, and the play mode. Callers set the list with setPlayList and the
 * parent with setCurBean, then step through it with playNext, autoNext and prev, each of which
 * updates playingId. When the index nears the end of a list at least one page long,
 * prefetchNextPage requests the next page. onPageLoaded appends that page only if the parent and
 * the list length still match, then saves the list through AudioRepository. loadingUrls keeps the
 * same page from being requested twice at once.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

import lib.common.base.log.Logger;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

public class PlayListManager {
	public static boolean mPlaying = false;
	/**
	 * In mode 0 autoNext advances and prev wraps from the first item to the last; in any other
	 * mode autoNext leaves the index where it is.
	 */
	public static int mPlayMode = 0;

	public static CommonBean mPictureStoryBean;
	public static CommonBean mPictureStoryParentBean;

	private static CommonBean curBean;
	private static int playingId;
	private static int playIndex = -1;
	private static FilterableList<CommonBean> playList;
	/**
	 * Base urls of page requests in flight; onPageLoaded removes the entry on each of its return
	 * paths.
	 */
	private static HashSet<String> loadingUrls = new HashSet<>();
	// 4: set by setPlayList, 19: picture story
	private static int playSource;

    /**
     * Zero-based page holding the last of size items, e.g. size 40 with page size 20 gives
     * (40-1)/20 = 1; size 0 gives 0 because -1/20 truncates to 0.
     */
    private static int pageOf(int size) {
        return (size - 1) / getPageSize();
    }

    /**
     * Returns false without moving for an empty or one-item list; otherwise it advances and wraps
     * past the last item to 0. playList must be set first.
     */
    public static boolean playNext() {
        if (playList.size() == 0) {
			return false;
		} else if (playList.size() == 1) {
			return false;
		}
		playIndex++;
		if (playIndex > playList.size() - 1) {
			playIndex = 0;
		}
		prefetchNextPage();
		playingId = getPlayingId();
		return true;
	}

	/**
	 * As a side effect this clamps a negative index to 0 before the bounds test.
	 */
	public static boolean hasCurrent() {
		if (playIndex < 0) {
			playIndex = 0;
		}
		return (playIndex < playList.size());
	}

	/**
	 * Unlike playNext, a one-item list still returns true and wraps back to index 0, unless the
	 * source is a picture story.
	 */
	public static boolean autoNext() {
		if (playList.size() == 0) {
			return false;
		} else if (playList.size() == 1 && playSource == 19) {
			return false;
		}
		if (mPlayMode == 0) {
			playIndex++;
			if (playIndex > playList.size() - 1) {
				playIndex = 0;
			}
			prefetchNextPage();
			playingId = getPlayingId();
		}

		return true;
	}

	/**
	 * Clears the list, index, playing id and parent, but not playSource, the play mode or the
	 * picture-story beans.
	 */
	public static void reset() {
		playList = null;
		playingId = 0;
		playIndex = -1;
		curBean = null;
	}

	private static void onPageLoaded(JSONObject response, final int pid, int curPage, String baseUrl) {
		Logger.d("TAG", "pid: " + pid + " pid2：" + getCurBeanId() + " curPage: " + curPage + " list.page:" + (getPlayList() == null ? -1 : getPlayList().getPage()));

		// Drops the response if the parent changed or the list was cleared while the request was
		// out.
		if (pid != getCurBeanId() || getPlayList() == null) {
			loadingUrls.remove(baseUrl);
            return;
		}

		// Accepts the page only if it directly follows the list's last page, e.g. a list of 40
		// with page size 20 gives 1, which matches curPage 2; a stale or repeated response fails
		// this test.
		int nextPageNum = pageOf(getPlayList().size());
		if (nextPageNum != curPage - 1) {
			loadingUrls.remove(baseUrl);
			return;
		}

		FilterableList<CommonBean> newList;
        String cdnHost = JsonUtil.getString(response, "cdnhost", "");
		// Album responses carry items under "data" and metadata under "info"; other lists carry
		// items under "list".
		if (isAlbum()) {

			// parse media list
            PagedListParser<CommonBean> parser = new PagedListParser<CommonBean>();
            newList = parser.parsePage(response, "data", CommonBeanParser.forBaseUrl(cdnHost), null, new Callback<CommonBean>() {
                @Override
                public CommonBean call(CommonBean commonBean, Object o) {
                    // Fills each parsed item's cache and download state before it joins the list.
                    CacheKeyHelper.getInstance().applyCacheState(commonBean);
                    CacheKeyHelper.getInstance().applyState(commonBean);
                    return commonBean;
                }
            });
			// parse media info list
			parser = new PagedListParser<>();
			ArrayList<CommonBean> infoList = parser.parsePage(response, "info", CommonBeanParser.forBaseUrl(cdnHost), null, null);
			// Merges picture and album title from the "info" array into items whose parentPid matches
			// an info rid.
			if (infoList != null && infoList.size() > 0 && newList != null && newList.size() > 0) {
				// Keying the info items by resourceId gives one lookup per item; a duplicated rid
				// keeps the last entry.
				HashMap<Integer, CommonBean> infoMap = new HashMap<>();
				for (CommonBean infoBean : infoList) {
					infoMap.put(infoBean.resourceId, infoBean);
				}

				for (CommonBean commonBean : newList) {
					CommonBean infoBean = infoMap.get(commonBean.parentPid);
					if (infoBean != null) {
						commonBean.image = infoBean.image;
						commonBean.album = infoBean.title;
					}
				}
			}
			if (newList != null) {
				// A missing "hasmore" counts as 0, meaning no further pages.
				newList.setMore(JsonUtil.getInt(response, "hasmore", 0) == 1);
			}
        }else {
            JsonArrayParser<CommonBean> parser = new JsonArrayParser<>();
            newList = parser.parsePage(response, "list", CommonBeanParser.forBaseUrl(cdnHost), null, new Callback<CommonBean>() {
                @Override
                public CommonBean call(CommonBean commonBean, Object o) {
                    CacheKeyHelper.getInstance().applyCacheState(commonBean);
                    CacheKeyHelper.getInstance().applyState(commonBean);
                    return commonBean;
                }
            });
        }

        // An empty or unparsable page turns paging off, so later prefetch calls stop at the isMore
        // check.
        if (newList == null || newList.size() == 0) {
            getPlayList().setMore(false);

        } else {
            getPlayList().addAll(newList);
            getPlayList().setPage(newList.getPage());
            getPlayList().setMore(newList.isMore());

			// save the updated play list
            AudioRepository.Ins.savePlayList(getCurBean(), getPlayIndex(), getPlayList());

		}

        loadingUrls.remove(baseUrl);
    }

	/**
	 * Needs a parent id and a list of at least one full page; nextPageNum is the page after the
	 * list's last one.
	 */
	private static void prefetchNextPage() {
		if (getCurBeanId() <= 0)
		    return;
		if (playList == null || playList.size() < getPageSize())
            return;
		final int size = playList.size();
		final int pid = getCurBeanId();
		final int nextPageNum = pageOf(size) + 1;

        final RequestParams requestParams = isAlbum() ? BabyApi.listRequest(pid, nextPageNum, getPageSize())
                                                     : BabyApi.listWithCache(pid, nextPageNum, getPageSize());
        // Returns early if this page's base url is already in flight.
        if (loadingUrls.contains(requestParams.getBaseUrl()))
            return;
		// Loading begins once the index is within the last four items, e.g. with size 20 it starts
		// at index 16.
		if (playIndex > size - 5) {
			// preload next page
			if (!playList.isMore())
                return;
            loadingUrls.add(requestParams.getBaseUrl());

            Logger.d("TAG", "url: " + requestParams.getBaseUrl());
            // Both callbacks pass the response to onPageLoaded, which also clears the in-flight
            // entry.
            RequestFactory.newJsonEntityRequest().execute(requestParams,
                    new RequestCallbacks.SimpleCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject response) {
                            onPageLoaded(response, pid, nextPageNum, requestParams.getBaseUrl());
                        }
                    },
                    true,
                    new RequestCallbacks.EmptyCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject response) {
                            onPageLoaded(response, pid, nextPageNum, requestParams.getBaseUrl());
                        }
                    },
                    null
            );
		}
	}


	public static CommonBean getCurBean() {
		return curBean;
	}

	/**
	 * Returns null instead of failing when the list is unset or the index is out of range.
	 */
	public static CommonBean getPlayingBean() {
		if (playIndex < 0 || playList == null || playIndex >= playList.size()) {
			return null;
		}
		return playList.get(playIndex);
	}

	public static int getPlayIndex() {
		return playIndex;
	}

	public static FilterableList<CommonBean> getPlayList() {
		return playList;
	}

	private static int getPageSize() {
		return LoadableFrg.getPageSize();
	}

	public static int getCurBeanId() {
		return curBean == null ? 0 : curBean.resourceId;
	}

	/**
	 * Gives -1 when there is no valid item at the index.
	 */
	public static int getPlayingId() {
        CommonBean bean = getPlayingBean();
        return bean == null ? -1 : bean.resourceId;
	}

	/**
	 * Only an album parent yields a parent id; any other parent gives 0.
	 */
	public static int getParentId() {
		if (isAlbum()) {
			return curBean.resourceId;
		}
		return 0;
	}

	/**
	 * Ids of 0 or less never match, so the 0 reported for a missing parent cannot count as a
	 * match.
	 */
	public static boolean isCurBean(int id) {
		return curBean != null && id > 0 && curBean.resourceId == id;
	}

	public static boolean isPlayingId(int id) {
        return playingId == id;
	}

	public static boolean hasPlayList() {
		return playList != null && playList.size() > 0;
	}

    public static boolean isPictureStory() {
        return playSource == 19;
    }

    public static boolean isAlbum() {
        return curBean != null && curBean.method == AppConstants.METHOD_RADIO;
    }

	public static void setCurBean(CommonBean bean) {
		curBean = bean;
	}

	public static void setPlayingId(int playingId) {
		PlayListManager.playingId = playingId;
	}

	/**
	 * Going back from index 0 wraps to the last item in mode 0 and stays at 0 otherwise.
	 */
	public static void prev() {
		playIndex--;
		if (playIndex < 0 && mPlayMode == 0) {
			playIndex = playList.size() - 1;
		}
		if (playIndex < 0) {
			playIndex = 0;
		}
		playingId = getPlayingId();
	}

    /**
     * Sets source 4 and may start a prefetch at once if the given index is near the end of the
     * list.
     */
    public static void setPlayList(FilterableList<CommonBean> list, int playIndex) {
        playSource = 4;
        playList = list;
        PlayListManager.playIndex = playIndex;
        prefetchNextPage();
    }

	/**
	 * Records only the beans and the source; the list and the index are left unchanged.
	 */
	public static void setPictureStory(CommonBean pictureStoryBean, CommonBean storyParentBean) {
		mPictureStoryBean = pictureStoryBean;
		mPictureStoryParentBean = storyParentBean;
		playSource = 19;
	}

}
