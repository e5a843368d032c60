/*
 * Shows one row per journey with its total, acceleration, deceleration and speed scores, each
 * prefixed with a short Chinese label. Rows are reused through a holder kept in the view's tag,
 * and the list passed to the constructor is read directly, so the caller's list is the data
 * source.
 */
package com.zendatix.sichuan.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.JourneyDetailsModel;

import java.util.List;

/**
 * 各项评分
 */

public class InestmentRankingListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    List<JourneyDetailsModel>  list;
    private Handler mHandler;

    public InestmentRankingListAdapter (Context context, List<JourneyDetailsModel> list_){
        mContext =context ;
        inflater= LayoutInflater.from(mContext);
        list=list_;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       HolderView holderView=null;
       if (convertView==null){
           holderView =new HolderView();
           // Inflated with a null parent, so the root's layout_ attributes from item_invest_r are
           // not used to size the row.
           convertView=inflater.inflate(R.layout.item_invest_r,null);
           holderView.tv_RiskScore=convertView.findViewById(R.id.tv_RiskScore);
           holderView.tv_AccelScore=convertView.findViewById(R.id.tv_AccelScore);
           holderView.tv_DecelScore=convertView.findViewById(R.id.tv_DecelScore);
           holderView.tv_SpeedScore=convertView.findViewById(R.id.tv_SpeedScore);

           convertView.setTag(holderView);
       }else{
           holderView=(HolderView)convertView.getTag();
       }
        // position is always below getCount, which is the list size, so this lookup stays in range
        // as long as the list is not shortened without refreshing the view.
        JourneyDetailsModel journey = list.get(position);


        // String concatenation turns each numeric score into text, so setText takes a string and
        // not an int resource id.
        holderView.tv_RiskScore.setText("总分" + journey.getRiskScore());
        holderView.tv_AccelScore.setText("加速"+journey.getAccelScore());
        holderView.tv_DecelScore.setText("减速"+journey.getDecelScore());
        holderView.tv_SpeedScore.setText("速度"+journey.getSpeedScore());
        return convertView;
    }
    public class HolderView{
        private TextView tv_RiskScore;
        private TextView tv_AccelScore;
        private TextView tv_DecelScore;
        private TextView tv_SpeedScore;

    }
}
