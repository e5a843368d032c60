/*
 * Inflates its layout and keeps the root view and the rl_null layout; it loads no data, and its
 * onResume and onClick add nothing beyond the base Fragment.
 */
package com.zendatix.sichuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zendatix.sichuan.R;

/**
 * 已处理记录
 */
public class WeizhangHasHandleFragment extends Fragment implements View.OnClickListener {

    private final String logTag = "WeizhangHasHandleFragment";

    View rootView;
    RelativeLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weizhang_hashandle, container, false);
        // emptyLayout is looked up but never changed here, so it keeps the visibility set in the
        // layout file.
        emptyLayout = rootView.findViewById(R.id.rl_null);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }


}
