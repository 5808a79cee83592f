/*
 * Holds marker classes and two list carriers: one for a list of StudyBean and a mutable holder for
 * a list of SingleAudioBean.
 */
package com.melnodex.child.story.event;

import com.melnodex.child.story.gson.SingleAudioListBean;
import com.melnodex.child.story.gson.StudyBean;

import java.util.ArrayList;
import java.util.List;

public class BuyEvents {

    public static class TrackListStart {

    }

    public static class TrackListEnd {

    }


    public static class StudyListEvent {
        public StudyListEvent(List<StudyBean> studies) {
            this.studies = studies;
        }

        public List<StudyBean> getStudies() {
            return studies;
        }

        /**
         * Package-private, so classes in this package can read or replace the list directly,
         * bypassing the getter.
         */
        List<StudyBean> studies;
    }


    /**
     * getAudios lazily creates an empty ArrayList when none is set, so after the no-argument
     * constructor or setAudios(null) it still returns a list; items added to that list are kept
     * because the same instance is stored.
     */
    public static class AudioListHolder {

        public AudioListHolder() {

        }

        public ArrayList<SingleAudioListBean.SingleAudioBean> getAudios() {
            if (audios == null) {
                audios = new ArrayList<>();
            }
            return audios;
        }

        public AudioListHolder(ArrayList<SingleAudioListBean.SingleAudioBean> audios) {
            this.audios = audios;
        }

        public void setAudios(ArrayList<SingleAudioListBean.SingleAudioBean> audios) {
            this.audios = audios;
        }

        private ArrayList<SingleAudioListBean.SingleAudioBean> audios;
    }

    public static class VipUpdateEvent {
    }
}
