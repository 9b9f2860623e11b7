/*
 * Fragment that only inflates the risk_control layout and returns it, with no listeners and no
 * data loading.
 */
package com.rd.yunfu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rd.yunfu.app.R;

/**
 * 风控
 */
public class DiskFrag extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.risk_control, null);
    }
}
