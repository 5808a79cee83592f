/*
 * Keeps a short, saved list of played items for each enum constant, newest first. Each constant's
 * constructor loads its JSON file into mQueue and trims it to its count. saveRecent puts a new
 * item at the head, drops repeats and overflow, notifies the single listener and rewrites the
 * file. getRecent returns mQueue itself, so callers see later changes.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.util.FileUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.parser.JsonListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.base.utils.StringUtils;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public enum RecentPlayMgr {
    Cartoon(2, "cartoon_recent"),
    EngCartoon(2, "eng_cartoon_recent");
    public static final int ENG_CARTOON_ROOTID = 38;
    public interface OnChangedListener {
        void onChanged();
    }

    private OnChangedListener mListener;

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    private DuoList<CommonBean> mQueue;
    private int mSaveCount = 2;
    private String mSaveFileName;

    RecentPlayMgr(int count, String fileName) {
        mQueue = new DuoList<CommonBean>();
        mSaveCount = count;
        mSaveFileName = fileName;
        // A missing or empty file leaves the queue empty, and the catch below ignores a malformed
        // one.
        String listJson = FileUtils.readFileAsString(mSaveFileName);
        if (StringUtils.isEmpty(listJson)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(listJson);
            DuoList<CommonBean> list = new JsonListParser<CommonBean>().parseList(jsonObject, "list",
                    ParserFactory.getInstance(), null, null);
            if (list != null && list.size() > 0) {
                mQueue.appendList(list);
                // Loaded entries are only cut to count here; they are not checked for repeated
                // resource ids.
                if (mQueue.size() > count) {
                    while (count < mQueue.size()) {
                        mQueue.remove(count);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    public void saveRecent(CommonBean saveObj) {
        if (saveObj == null) {
            return;
        }
        if (mQueue.size() == 0) {
            mQueue.add(saveObj);
        } else {
            // Saving the item that is already at the head stores nothing new: the method returns
            // before the listener call and the file write.
            if (mQueue.get(0).resourceId == saveObj.resourceId) {
                saveObj.isMusic = 4;
                return;
            }
            mQueue.add(0, saveObj);

            // 去重，并只保留 mSaveCount 条
            HashSet<Integer> ids = new HashSet<>();
            ids.add(saveObj.resourceId);
            int i = 1;
            // Index 0 holds the new item. A later entry stays only if it is within the first
            // mSaveCount slots and its id has not been seen yet. With a count of 2, saving C into
            // [A, B] gives [C, A, B]; A is kept at index 1 and B is removed at index 2.
            while (i < mQueue.size()) {
                CommonBean bean = mQueue.get(i);
                if (i <= mSaveCount-1 && !ids.contains(bean.resourceId)) {
                    ids.add(bean.resourceId);
                    i++;
                } else {
                    mQueue.remove(i);
                }
            }
        }

        if (mListener != null) {
            mListener.onChanged();
        }
        saveObj.isMusic = 4;

        JSONObject jsonObject = new JsonListParser<CommonBean>().toJson(mQueue,ParserFactory.getInstance());
        if (jsonObject != null) {
            try {
                FileUtils.writeString(mSaveFileName, jsonObject.toString());
            } catch (Exception e) {
            }
        }
    }

    public DuoList<CommonBean> getRecent() {
        return mQueue;
    }

}
