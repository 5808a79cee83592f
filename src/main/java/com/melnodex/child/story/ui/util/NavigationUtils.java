/*
 * Static helpers that show, replace and pop fragments in the main activity while keeping a stack
 * of tag and fragment pairs. showMainFragment and showSubFragment add a fragment to one of two
 * containers, add a back-stack entry and push onto fragmentStack; popFragment pops one back-stack
 * entry and one pair, and clearBackStack empties both. The stack must stay in step with the
 * FragmentManager back stack for getTopFragment, getTopTag and findFragment to report the right
 * fragment. replaceFragment adds a back-stack entry without touching fragmentStack, and overloads
 * without an activity use MainActivity.Instance.
 */
package com.melnodex.child.story.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.TabEvents;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.base.utils.StringUtils;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

public class NavigationUtils {

    /**
     * Tag that getTopTag returns when fragmentStack is empty.
     */
    public static final String MAIN_FRAGMENT = "TabFragment";

    static final String LOG_TAG = "FragmentControl";
    static enum FragType {
        Type_Main_Flag,
        Type_Sub_Flag,
        Type_Content_Flag ;
    }

    /**
     * Shared by all callers; the top pair is the most recently added fragment, and pairs leave
     * only through popFragments or clearStack.
     */
    static Stack<Pair<String, Fragment> > fragmentStack = new Stack<Pair<String, Fragment> >();


    /**
     * 用replace方式显示fragment，并加入回退栈
     * @param resId
     * @param fragment
     */

    public static final void replaceFragment(int resId, Fragment fragment) {
        replaceFragment(MainActivity.Instance, resId, fragment);
    }

    public static final void replaceFragment(FragmentActivity ftAct, int resId,
            Fragment fragment) {
        replaceFragment(ftAct.getSupportFragmentManager(), resId, fragment);
    }

    public static final void replaceFragment(FragmentManager fm, int resId,
            Fragment fragment) {
        // The new fragment replaces whatever is in resId, the change goes on the back stack with
        // no name, and commitAllowingStateLoss lets it run even after the activity has saved its
        // state.
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(resId, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * pop 一个fragment
     *
     * @return
     */
    public static final boolean popFragment() {
        return popFragment(MainActivity.Instance);
    }

    /**
     * pop 一个fragment
     *
     * @param ftAct
     * @return
     */
    public static final boolean popFragment(FragmentActivity ftAct) {
        // A minimum count of 0 pops whenever at least one back-stack entry exists.
        return popFragment(ftAct.getSupportFragmentManager(), 0);
    }

    /**
     * pop 一个fragment
     *
     * @param fm
     * @return
     */
    public static final boolean popFragment(FragmentManager fm, int minStackCnt) {
        try {
            int cnt = fm.getBackStackEntryCount();
            // Pops only when there are more entries than minStackCnt; e.g. with 3 entries and
            // minStackCnt 2 the top one is popped, with 2 entries nothing happens and false is
            // returned.
            if (cnt > minStackCnt) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(cnt - 1);
                // An inclusive pop by the top entry's id removes just that entry; popBackStack is
                // asynchronous, while the matching fragmentStack pop below happens immediately.
                fm.popBackStack(entry.getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);

                popFragments(1);

                return true;
            }
        } catch (Throwable e) {
            // Any failure is logged and reported as false.
            AppLog.logException("NavigationUtil", e);
        }
        return false;
    }


    /**
     * 向当前主界面展示副Fragment
     *
     * @param frag
     * @return
     */
    public static boolean showSubFragment(Fragment frag, String tag) {
        boolean bResult = false;
        try {
            // Sub fragments are shown without an enter animation; an Exception becomes a false
            // result.
            bResult = showFragment(frag, tag, FragType.Type_Sub_Flag, 0);
        } catch (Exception e) {
            AppLog.error(LOG_TAG, "show sub fragement error");
        }
        return bResult;
    }


    /**
     * 清楚栈中所有的Fragment
     * @param ftAct
     * @return
     */
    public static boolean clearBackStack(FragmentActivity ftAct) {
        FragmentManager fm = ftAct.getSupportFragmentManager();
        // A null name with the inclusive flag pops every back-stack entry, and clearStack then
        // drops all pairs to match.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        clearStack();

        return true;
    }

    /**
     * 跳转到指定Tab的Fragment
     *
     * @param ftAct
     * @param tab
     */
    public static void goToMainTab(FragmentActivity ftAct, int tab, String tag) {
        // Clears all stacked fragments first, then switches tab only if the activity exists, and
        // posts a SwitchTab event with the tag in either case.
        clearBackStack(ftAct);
        if (null != MainActivity.Instance) {
            MainActivity.Instance.switchTab(tab);
        }
        EventBus.getDefault().post(new TabEvents.SwitchTab(tag));
    }

    /**
     * 在主Activity中显示一个页面
     *
     * @param frag
     * @return
     */
    public static boolean showMainFragment(Fragment frag, String tag) {
        return showMainFragment(frag, tag, 0);
    }

    /**
     * 在主Activity中显示一个页面
     *
     * @param frag
     * @return
     */
    public static boolean showMainFragment(Fragment frag, String tag, int enterAnim) {
        boolean bResult = false;
        try {
            // Throwable is caught here, unlike showSubFragment which catches only Exception, so
            // errors as well become a false result.
            bResult = showFragment(frag, tag, FragType.Type_Main_Flag, enterAnim);
        } catch (Throwable e) {
            AppLog.error(LOG_TAG, "show main fragement error");
        }
        return bResult;
    }

    /**
     *
     * @param frag  Fragment
     * @param tag   标记
     * @param type  {@link FragType}
     * @return
     */
    private static boolean showFragment(Fragment frag, String tag, FragType type, int enterAnim) {
        return addFragment(MainActivity.Instance, frag, tag, type, enterAnim);
    }


    /**
     * 添加一个fragment
     *
     * @param ftAct
     * @param frag
     * @param tag
     * @param fragType
     * @param enterAnim
     * @return
     */
    private static boolean addFragment(FragmentActivity ftAct, Fragment frag,
            String tag, FragType fragType, int enterAnim) {

        FragmentManager fm = ftAct.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // 0 means no custom animation; the exit animation passed is always 0.
        if (enterAnim != 0) {
            ft.setCustomAnimations(enterAnim, 0);
        }

        // Sub fragments go into realtabcontent, main fragments and any other type into
        // app_child_layout.
        if (fragType == FragType.Type_Sub_Flag) {
            ft.add(R.id.realtabcontent, frag, tag);
        } else {
            ft.add(R.id.app_child_layout, frag, tag);
        }

        // Read before the new fragment is pushed, so index size-2 is the second-from-top existing
        // pair; e.g. with three pairs the one at index 1 is hidden, and with one or zero pairs
        // nothing is hidden.
        if (fragmentStack.size() > 1) {
            Fragment lastFrag = fragmentStack.get(fragmentStack.size()-2).second;
            ft.hide(lastFrag);
        }

        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        // The back-stack entry is named by the tag, matching the pair pushed below, so one
        // popFragment later removes both together.
        ft.addToBackStack(tag);

        // Pushed before the commit; the method returns true whenever no exception is thrown.
        pushFragment(frag, tag);
        ft.commitAllowingStateLoss();

        return true;
    }

    /**
     * fragment 栈的push和pop要相对应才能保证正常操作
     *
     * @param
     */
    static void pushFragment(Fragment fragment, String tag) {
        Pair<String, Fragment> pair = new Pair<String, Fragment>(tag, fragment);
        fragmentStack.push(pair);
    }


    /**
     * 遍历整个{@link #fragmentStack} 找出需要的Fragment，没有找到则返回null
     *
     * @param tag
     */
    public static Fragment findFragment(String tag){
        // An empty tag returns null without searching.
        if(StringUtils.isEmpty(tag)){
            return null;
        }

        Fragment needFragment = null;
        Pair<String,Fragment> curPair = null;

        // Searches from the bottom of the stack, so with duplicate tags the oldest matching
        // fragment is returned.
        for(int i = 0;i<fragmentStack.size();i++){

            curPair = fragmentStack.get(i);

            if(curPair.first.equals(tag)){
                needFragment =  curPair.second;
                break;
            }
        }
        return needFragment;
    }

    /**
     * fragment 栈的push和pop要相对应才能保证正常操作
     */
    static void popFragments(int size) {
        for (int i = 0; i < size; i++) {
            // Popping an empty stack logs an error instead of throwing, so asking for more pops
            // than there are pairs is tolerated.
            if (fragmentStack.size() > 0) {
                AppLog.debug(LOG_TAG,
                        "pop fragment:" + fragmentStack.pop().first);
            } else {
                AppLog.error(LOG_TAG, "pop fragment error");
            }
        }
    }

    /**
     * 栈中pop所有的fragment
     */
    static void clearStack() {
        fragmentStack.clear();
    }


    /**
     * 获取栈顶的fragment对象
     * @return the top
     */
    public static Fragment getTopFragment() {
    	// The top is the last element; this returns null when the stack is empty, while getTopTag
    	// falls back to MAIN_FRAGMENT.
    	return fragmentStack.size() > 0 ? fragmentStack.get(fragmentStack.size() - 1).second : null;
    }

    public static String getTopTag(){
        return fragmentStack.size() > 0 ? fragmentStack.get(fragmentStack.size() - 1).first : MAIN_FRAGMENT;
    }



}
