/*
 * Base for the app's fragments: it keeps a typed reference to the hosting activity, so subclasses
 * can call shared helpers such as the progress dialog.
 */
package com.downloader.tiktoktr.downloader.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.downloader.tiktoktr.downloader.activities.BaseActivity;

public class BaseFragment extends Fragment {

    /**
     * The host activity, set on attach.
     */
    protected BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a BaseActivity.
        mActivity = (BaseActivity) context;
    }
}
