/*
 * Holds four small carriers: a KidsMode item with a name, a KidsMode item with an int index, a
 * Fragment class alone, and a Fragment class with a Bundle of arguments. All fields are set in
 * constructors and exposed only through getters, so each object keeps the values it was built
 * with.
 */
package com.melnodex.child.story.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import com.melnodex.child.story.data.KidsMode;

public class ActivityEvent {
    public static class NamedItem {
        private String name;
        private KidsMode item;

        public NamedItem(String name, KidsMode item) {
            this.name = name;
            this.item = item;
        }

        public KidsMode getItem() {
            return item;
        }

        public String getName() {
            return name;
        }


    }

    public static class ItemAction {
        private int index;
        private KidsMode item;

        /**
         * The index is stored as given, with no range check, so negative or out-of-range values
         * pass through unchanged to getIndex.
         */
        public ItemAction(KidsMode item, int index) {
            this.item = item;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public KidsMode getItem() {
            return item;
        }

    }

    public static class FragmentTarget {
        /**
         * Bounded to Fragment subclasses, so only a support-library Fragment type can be named;
         * the class object is stored, not an instance.
         */
        private Class<? extends Fragment> fragmentClass;

        public FragmentTarget(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }
    }

    public static class FragmentRequest {
        /**
         * 要显示的fragment
         */
        private Class<? extends Fragment> fragmentClass;
        /**
         * 该fragment的启动参数
         */
        private Bundle args;

        /**
         * 请求显示的fragment和对应的参数
         *
         * @param fragmentClass 要显示的fragment
         * @param args          要显示的fragment对应的参数
         */
        public FragmentRequest(Class<? extends Fragment> fragmentClass, Bundle args) {
            // Both values are stored by reference, and a null args Bundle is accepted and later
            // returned as null by getArgs.
            this.fragmentClass = fragmentClass;
            this.args = args;
        }

        public Bundle getArgs() {
            return args;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }
    }
}
