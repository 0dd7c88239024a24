/*
 * Base fragment that caches the hosting activity and the AppContextProvider context in onCreate
 * for subclasses. Both fields stay null until onCreate has run.
 */
package com.talvalia.appclonemultiaccount.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talvalia.appclonemultiaccount.utils.AppContextProvider;

public class BasicFragment extends Fragment {
    protected Activity mActivity;
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mContext = AppContextProvider.getContext();
    }
}
