/*
 * Base activity that manages support-library fragments in a container, tagging each fragment by
 * its class name so that later calls can find, show or hide it. currentFragment tracks what the
 * activity last put on screen. fragmentContainerId must be set (by setContainerId,
 * setFragmentContainerId or addFragment) before the switch and replace methods run, because
 * checkContainerId throws otherwise. Every transaction except detach is committed allowing state
 * loss. On each resume the activity reloads the logged-in user in CommConfig, which the community
 * fragments read.
 */
package com.melnodex.child.story.community.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.melnodex.child.story.ui.activity.DdFragmentActivity;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.nets.responses.AbsResponse;
import com.umeng.comm.core.nets.uitls.NetworkUtils;
import com.umeng.comm.core.utils.CommonUtils;

/**
 * 基于androidsupport包，定义了一些通用函数的BaseActivity类
 */
public class BaseFragmentActivity extends DdFragmentActivity {
    protected com.melnodex.child.story.thirdparty.ThirdPartyManager shareManager;
    /**
     * Fragment容器的Id，方便fragment事务管理
     */
    protected int fragmentContainerId;

    protected FragmentManager fragmentManager = null;
    public Fragment currentFragment;

    /**
     * Set the FragmentContainerId
     *
     * @param fragmentContainerId
     */
    public void setContainerId(int fragmentContainerId) {
        setFragmentContainerId(fragmentContainerId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        shareManager = com.melnodex.child.story.thirdparty.ThirdPartyManager.getInstance(BaseFragmentActivity.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        // After the superclass resume, the logged-in user in CommConfig is reloaded so that
        // fragments see account changes.
        super.onResume();
        // 更新用户
        CommConfig.getConfig().loginedUser = CommonUtils.getLoginUser(this);
    }

    /**
     * Add fragment to the container with given resId.
     *
     * @param containerId
     * @param frg
     */
    public void addFragment(int containerId, Fragment frg) {
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        // Attachment is judged by the class-name tag. For a second instance of an attached class,
        // the fragment already attached is shown and currentFragment is left unchanged.
        if (!isFragmentAttached(frg)) {
            transaction.add(containerId, frg, frg.getClass().getName()).commitAllowingStateLoss();
            currentFragment = frg;
        } else {
            transaction.show(fragmentManager.findFragmentByTag(frg.getClass().getName())).commitAllowingStateLoss();
        }

        // Also records the container, so later switch and replace calls pass checkContainerId.
        fragmentContainerId = containerId;
    }

    /**
     * 由于一个Activity中可能有多个Fragment，因此必须要使用该函数先将fragment container id设置好，才能使用fragment相关的事务管理函数
     *
     * @param fragmentContainerId
     */
    public void setFragmentContainerId(int fragmentContainerId) {
        this.fragmentContainerId = fragmentContainerId;
    }

    /**
     * 判断一个Fragment是否已经attached
     *
     * @param fragment
     * @return
     */
    public boolean isFragmentAttached(Fragment fragment) {
        return (fragment != null && fragmentManager.findFragmentByTag(fragment.getClass().getName()) != null);
    }

    private void checkContainerId() {
        // Any id of zero or below counts as unset.
        if (fragmentContainerId <= 0) {
            throw new RuntimeException("在调用replaceFragment函数之前请调用setFragmentContainerId函数来设置fragment container id");
        }
    }

    /**
     * Show fragment in the container.
     *
     * @param fragment
     */
    public void showFragment(Fragment fragment) {
        switchFragment(fragmentContainerId, fragment);
    }

    /**
     * Hide current showing fragment, and display the target fragment.
     *
     * @param containerId The container id of {@link FragmentTransaction}
     * @param frg         The target fragment to show
     */
    public void switchFragment(int containerId, Fragment frg) {
        checkContainerId();
        // Switching to the fragment that is already current does nothing.
        if (currentFragment != frg) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            if (fragmentManager.findFragmentByTag(frg.getClass().getName()) == null) {
                fragmentTransaction.add(containerId, frg, frg.getClass().getName());
            } else {
                // If a fragment of the same class is already attached, that instance is shown and
                // becomes currentFragment in place of the argument.
                frg = fragmentManager.findFragmentByTag(frg.getClass().getName());
                fragmentTransaction.show(frg);
            }
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = frg;
        }
    }

    /**
     * 将一个fragment替换当前的fragment container中的内容
     *
     * @param fragment
     */
    public void replaceFragment(Fragment fragment) {
        this.replaceFragmentWithOptionalBackStack(fragment, false);
    }

    /**
     * 将一个fragment替换当前的fragment container中的内容，并有选择性的加入回退栈中
     *
     * @param fragment
     * @param addBackStack
     */
    public void replaceFragmentWithOptionalBackStack(Fragment fragment, boolean addBackStack) {
        checkContainerId();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces without a tag, so a fragment added this way is not found by the class-name
        // lookups.
        transaction.replace(fragmentContainerId, fragment);
        if (addBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    public void replaceFragmentInContainer(int containerId, Fragment frg) {
        // Checks the recorded container id, although the transaction itself uses containerId.
        checkContainerId();
        if (currentFragment != frg) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(containerId, frg, frg.getClass().getName());
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = frg;
        }
    }

    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void detachFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.detach(fragment);
            transaction.commit();
        }
    }

    public boolean handleResponse(AbsResponse<?> response) {
        // Response checking is delegated to the community SDK's NetworkUtils.
        return NetworkUtils.handleResponseAll(response);
    }
}
