/*
 * Lists NoWeizhangbean entries in a ListView, or shows an empty-state layout when AppState holds
 * no list. onCreateView attaches an adapter over an empty local list. onViewCreated, which Android
 * calls after it, replaces that adapter with one over AppState's noWeizhangList when that list is
 * non-null. The divider colour and height are applied at both points.
 */
package com.zendatix.sichuan.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.adapter.NoViolationAdapter;
import com.zendatix.sichuan.application.AppState;
import com.zendatix.sichuan.models.NoWeizhangbean;

import java.util.ArrayList;
import java.util.List;

/**
 未处理记录
 */
public class WeizhangNoHandleFragment extends Fragment implements View.OnClickListener{

    private final String logTag = "WeizhangNoHandleFragment";

    View rootView;
    RelativeLayout emptyLayout;
    TextView blueTipText;
    private ArrayList<NoWeizhangbean> cachedList;
    /**
     * Starts empty so the ListView has a valid adapter before onViewCreated runs.
     */
    List<NoWeizhangbean> weizhangList =new ArrayList<>();
    NoViolationAdapter adapter;
    private ListView listView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weizhang_nohandle, container, false);
        emptyLayout = rootView.findViewById(R.id.rl_null);
        blueTipText = rootView.findViewById(R.id.tv_blue);
        listView = rootView.findViewById(R.id.lv_bluetooth_list);
        adapter = new NoViolationAdapter(getActivity(), weizhangList);
        listView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        listView.setDividerHeight(2);

        listView.setAdapter(adapter);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is read once each time the view is created, so a different list stored in
        // AppState later is picked up only when the view is recreated.
        cachedList = AppState.getInstance().noWeizhangList;
        // Only null selects the empty layout. A non-null but empty list still shows the ListView,
        // with no rows.
        if (cachedList != null) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // From here on weizhangList and AppState.noWeizhangList are the same list object.
            weizhangList = cachedList;
            // A fresh adapter is needed because the one from onCreateView was built over the
            // earlier empty list.
            adapter = new NoViolationAdapter(getActivity(), weizhangList);
            listView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
            listView.setDividerHeight(2);
            listView.setAdapter(adapter);

        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }


}
