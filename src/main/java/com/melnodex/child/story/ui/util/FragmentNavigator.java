/*
 * Wraps support-library fragment transactions on MainActivity.Instance or a given activity. It
 * keeps a static record stack of (name, fragment) pairs alongside the FragmentManager back stack.
 * addFragmentToActivity pushes a record and hides the previous top record's fragment.
 * popBackStackFragment pops one back-stack entry and one record. popToRoot empties both. Replace
 * transactions add a back-stack entry but push no record.
 */
package com.melnodex.child.story.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.event.ActivityEvent;
import com.melnodex.child.story.event.ActivityEvent;
import com.melnodex.child.story.ui.activity.MainActivity;

import lib.common.base.log.Logger;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面堆栈简单封装，记录页面堆栈
 *
 */
public class FragmentNavigator {
    static final String TAG = "FragmentControl";

    public static boolean popToRoot(FragmentActivity fa) {
        FragmentManager fm = fa.getSupportFragmentManager();
        // With a null name and POP_BACK_STACK_INCLUSIVE, every back-stack entry is popped. The pop
        // is asynchronous, but the record stack is cleared at once.
        fm.popBackStack((String) null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        clearFragmentStack();
        return true;
    }

    /**
     * Shows the tab through MainActivity only when an instance exists. The event is posted sticky
     * so that subscribers registering after the tab switch still receive it.
     */
    public static void switchMainTab(FragmentActivity fa, KidsMode tabType, int categoryType) {
        popToRoot(fa);
        if (null != MainActivity.Instance) {
            MainActivity.Instance.navigateByType(tabType.getValue());
        }
        EventBus.getDefault().postSticky(new ActivityEvent.ItemAction(tabType, categoryType));
    }

    public static void switchMainTabWithTitle(FragmentActivity fa, KidsMode tabType, String title) {
        popToRoot(fa);
        if (null != MainActivity.Instance) {
            MainActivity.Instance.navigateByType(tabType.getValue());
        }
        EventBus.getDefault().postSticky(new ActivityEvent.NamedItem(title, tabType));
    }


    /**
     * Needs MainActivity.Instance to be set, because its fragment manager is taken directly.
     */
    public static final void replaceMainFragment(int viewId, Fragment f) {
        replaceFragment(MainActivity.Instance, viewId, f);
    }

    public static final void replaceFragment(FragmentActivity activity, int viewId, Fragment f) {
        FragmentManager mm = activity.getSupportFragmentManager();
        replaceFragmentInManager(mm, viewId, f);
    }

    /**
     * The new fragment replaces whatever is in the container, and the transaction is added to the
     * back stack without a name, so Back restores the previous content. commitAllowingStateLoss
     * lets this run after the activity has saved its state, but such a commit can be lost if the
     * state is later restored.
     */
    public static final void replaceFragmentInManager(FragmentManager fm, int viewId, Fragment fragment) {
        FragmentTransaction mFragTransaction = fm.beginTransaction();
        mFragTransaction.replace(viewId, fragment);
        mFragTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        mFragTransaction.addToBackStack(null);

        mFragTransaction.commitAllowingStateLoss();
    }

    public static final boolean popCurrentFragment() {
        return popFragment(MainActivity.Instance);
    }

    public static final boolean popFragment(FragmentActivity activity) {
        FragmentManager mm = activity.getSupportFragmentManager();
        return popBackStackFragment(mm, 0);
    }

    /**
     * Pops only when the back stack holds more than stackSize entries. With stackSize 0 and two
     * entries, the entry at index 1 is popped by its id, inclusive, and one record is dropped. Any
     * exception is logged and yields false.
     */
    public static final boolean popBackStackFragment(FragmentManager fm, int stackSize) {
        boolean bPop = false;
        try {
            if (fm.getBackStackEntryCount() > stackSize) {
                int idx = fm.getBackStackEntryCount() - 1;
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(idx);
                int id = entry.getId();
                fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentNavigator.popStackEntries(1);
                bPop = true;
            }
        } catch (Throwable e) {
            Logger.error("NavigationUtil", e);
        }

        return bPop;
    }

    /**
     * Its top record is the page shown last by addFragmentToActivity, and that is the one the next
     * add hides.
     */
    static Stack<Pair<String, Fragment>> fragmentStack = new Stack<Pair<String, Fragment>>();

    static void clearFragmentStack() {
        fragmentStack.clear();
    }

    /**
     * Pops up to count records; each pop requested on an empty stack is only logged.
     */
    static void popStackEntries(int count) {
        for (int i = 0; i < count; i++) {
            if (fragmentStack.size() > 0) {
                Pair<String, Fragment> pair = fragmentStack.pop();
                Logger.info(TAG, "pop fragment:" + pair.first);
            } else {
                Logger.debug(TAG, "pop fragment error");
            }
        }
    }

    static void pushFragmentRecord(Fragment fragment, String name) {
        Pair<String, Fragment> pair = new Pair<String, Fragment>(name,
                fragment);
        fragmentStack.push(pair);
        return;
    }

    /**
     * Type_Sub_Flag sends the fragment to realtabcontent, and any other value sends it to
     * app_child_layout.
     */
    enum FragmentType {
        Type_Main_Flag, Type_Sub_Flag, Type_Content_Flag;
    }


    private static boolean addMainFragment(Fragment fragment, String name,
                                           FragmentType type, int anim) {
        return addFragmentToActivity(MainActivity.Instance, fragment, name, type, anim);
    }

    /**
     * Adds rather than replaces, so the previous page stays attached but hidden. The anim value is
     * used as the enter animation only, with no exit animation. The back-stack entry is named
     * after the fragment name. The record is pushed before commit, and an exception thrown while
     * building the transaction propagates to the caller with no record pushed.
     */
    private static boolean addFragmentToActivity(FragmentActivity aty,
                                                 Fragment fragment, String name,
                                                 FragmentType type, int anim) {
        boolean retVal = false;
        FragmentManager mm = aty.getSupportFragmentManager();
        FragmentTransaction st = mm.beginTransaction();
        if (anim != 0) {
            st.setCustomAnimations(anim, 0);
        }
        if (type == FragmentType.Type_Sub_Flag) {
            st.add(R.id.realtabcontent, fragment, name);
        } else {
            st.add(R.id.app_child_layout, fragment, name);
        }
        // 隐藏栈中的上一个页面
        int size = fragmentStack.size();
        // The new fragment is recorded only after this check, so size - 1 is the current top
        // page. With no record nothing is hidden.
        if (size > 0) {
            Pair<String, Fragment> fragmentEntry = fragmentStack
                    .get(size - 1);
            st.hide(fragmentEntry.second);
        }
        st.setTransition(FragmentTransaction.TRANSIT_NONE);
        st.addToBackStack(name);
        pushFragmentRecord(fragment, name);
        retVal = true;
        st.commitAllowingStateLoss();

        return retVal;
    }

    public static boolean showMainFragment(Fragment fragment, String name) {
        return showMainFragmentWithAnim(fragment, name, 0);
    }

    /**
     * Any Throwable from the add, for example when MainActivity.Instance is null, is logged and
     * turned into false.
     */
    public static boolean showMainFragmentWithAnim(Fragment fragment, String name,
                                                   int anim) {

        try {
            return addMainFragment(fragment, name, FragmentType.Type_Main_Flag,
                    anim);
        } catch (Throwable e) {
            Logger.debug(TAG, "show main fragement error");
        }
        return false;
    }


}
