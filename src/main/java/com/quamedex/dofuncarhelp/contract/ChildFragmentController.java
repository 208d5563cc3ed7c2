/*
 * Manages three child fragments of a host fragment inside one container. They are kept in a fixed
 * list: NewPersonalFlowListFragment at position 0, PersonalContentFragment at 1 and
 * NewPersonalSettingInfoFragment at 2. The constructor takes the host's child FragmentManager and
 * adds all three right away under string tags. After that, showFragment switches pages by hiding
 * every fragment and then showing the one at the given position. Restores look the fragments up by
 * those same tags, so the strings used in findFragmentByTag and in the add calls must stay
 * identical.
 */
package com.quamedex.dofuncarhelp.contract;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Pair;

import com.quamedex.dofuncarhelp.view.NewPersonalFlowListFragment;
import com.quamedex.dofuncarhelp.view.NewPersonalSettingInfoFragment;
import com.quamedex.dofuncarhelp.view.PersonalContentFragment;

import java.util.ArrayList;

public class ChildFragmentController {
    private Fragment mFragment;
    private FragmentManager mFragmentManager;
    private ArrayList<Pair<Fragment, String>> fragments;
    private int containerId;

    public ChildFragmentController(Fragment mFragment, int containerId, Bundle savedInstanceState) {
        this.containerId = containerId;
        this.mFragmentManager = mFragment.getChildFragmentManager();
        this.mFragment = mFragment;
        initFragment(savedInstanceState);
    }

    /**
     * 初始化fragment和fragment数据
     */
    private void initFragment(Bundle savedInstanceState) {
        fragments = new ArrayList<>();
        Fragment mPersonalFlowListFragment, mPersonalContentFragment, mNewPersonalSettingInfoFragment;
        // When state is being restored, the manager has already recreated the children, so they
        // are fetched by tag instead of being built again; a second copy of each in the container
        // is avoided this way.
        if (savedInstanceState != null) {
            mPersonalFlowListFragment = mFragmentManager.findFragmentByTag("mPersonalFlowListFragment");
            mPersonalContentFragment = mFragmentManager.findFragmentByTag("mPersonalContentFragment");
            mNewPersonalSettingInfoFragment = mFragmentManager.findFragmentByTag("mNewPersonalSettingInfoFragment");
        } else {
            mPersonalFlowListFragment = new NewPersonalFlowListFragment();
            mPersonalContentFragment = new PersonalContentFragment();
            mNewPersonalSettingInfoFragment = new NewPersonalSettingInfoFragment();
        }
        fragments.add(new Pair<Fragment, String>(mPersonalFlowListFragment, "mPersonalFlowListFragment"));
        fragments.add(new Pair<Fragment, String>(mPersonalContentFragment, "mPersonalContentFragment"));
        fragments.add(new Pair<Fragment, String>(mNewPersonalSettingInfoFragment, "mNewPersonalSettingInfoFragment"));
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (Pair<Fragment, String> pair : fragments) {
            Fragment fragment = pair.first;
            // Skips fragments the manager already holds, such as restored ones, so a restore adds
            // nothing and a fresh start adds all three in one transaction.
            if (!fragment.isAdded()) {
                ft.add(containerId, fragment, pair.second);
            }
        }
        ft.commit();
    }

    /**
     * Position must be 0 to 2, matching the list order; any other value makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position).first;

    }

    /**
     * 隐藏所有fragment
     */
    public void hideFragments() {
        //得到一个事务
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        //遍历隐藏所有的Fragment
        for (Pair<Fragment, String> pair : fragments) {
            Fragment fragment = pair.first;
            if (fragment != null) {
                ft.hide(fragment);
            }
        }
        //提交事务
        ft.commit();
    }

    /**
     * 页面跳转事务
     */
    public void showFragment(int position) {
        //隐藏所有的Fragment
        hideFragments();
        //根据位置得到对应的Fragment
        Fragment fragment = fragments.get(position).first;
        //得到一个事务
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // When the stored entry is null, falls back to a new instance of the class that belongs at
        // that position in the list.
        if (fragment == null) {
            if (position == 0) {
                fragment = new NewPersonalFlowListFragment();
            } else if (position == 1) {
                fragment = new PersonalContentFragment();
            } else if (position == 2) {
                fragment = new NewPersonalSettingInfoFragment();
            }
        }
        //对应的Fragment显示出来
        ft.show(fragment);
        //提交事务
        ft.commit();
    }

}
