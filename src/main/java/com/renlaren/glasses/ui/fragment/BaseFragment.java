package com.renlaren.glasses.ui.fragment;

/**
 * fragment的基类，全部实现见SlidingBaseFragment
 */
public abstract class BaseFragment extends SlidingBaseFragment {
}
