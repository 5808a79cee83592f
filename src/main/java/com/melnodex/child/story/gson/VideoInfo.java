/*
 * Holds one play address of a video, built from JSON by Gson through the field names, carried
 * between components as a Parcelable and written back to JSON by toJSONObject; its natural order
 * sorts higher quality first.
 */
package com.melnodex.child.story.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melnodex.child.story.data.VideoQuality;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One play address of a video as the server lists it: {"vc":1,"vq":1,"url":"...","showvip":1}.
 * vc is the kind of entry (1 for the one played), vq the quality value of VideoQuality.
 */
public class VideoInfo implements Parcelable, Comparable<VideoInfo> {
    @SerializedName("vc")
    private int vc;
    @SerializedName("vq")
    private int vq;
    @SerializedName("url")
    private String url;
    @SerializedName("showvip")
    private int showvip;

    public VideoInfo() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: vc, vq, url, showvip; changing one
     * order without the other mixes up the values.
     */
    protected VideoInfo(Parcel in) {
        vc = in.readInt();
        vq = in.readInt();
        url = in.readString();
        showvip = in.readInt();
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public int getVc() {
        return vc;
    }

    public int getVq() {
        return vq;
    }

    public void setVq(int vq) {
        this.vq = vq;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShowVip() {
        // Any positive showvip counts; 0 or negative does not.
        return showvip > 0;
    }

    public VideoQuality getQuality() {
        return VideoQuality.fromValue(vq);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("vc", vc);
            json.put("vq", vq);
            // A null url drops the key, as org.json removes null values.
            json.put("url", url);
            json.put("showvip", showvip);
        } catch (JSONException e) {
            // On failure the object keeps only the keys written so far.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Higher quality first.
     */
    @Override
    public int compareTo(VideoInfo other) {
        // The arguments are swapped so ascending sorts put larger vq first: vq 3 before vq 1.
        return Integer.compare(other.vq, vq);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vc);
        dest.writeInt(vq);
        dest.writeString(url);
        dest.writeInt(showvip);
    }
}
