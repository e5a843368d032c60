/*
 * Turns a list of journeys into a flat display list that interleaves date header entries with the
 * journeys, then renders two row layouts from it. The constructor runs manage(), which walks the
 * journeys in the given order and inserts a header whenever a journey's start day differs from the
 * previous journey's. A header is a fresh JourneyDetailsModel carrying a marker string and the
 * start time. getView tells headers from journeys by whether that marker is blank, inflates or
 * reuses a row of the matching layout, and fills it with the full date or with the journey's time,
 * score, duration, distance and integral value.
 */
package com.zendatix.sichuan.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.JourneyDetailsModel;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 个人行程列表界面，显示日期
 */

public class HistoryListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Comparison day before any journey is seen, so the first journey gets a header unless it
     * falls on this same day; the deprecated Date(int,int,int) constructor treats the year as an
     * offset from 1900 and the month as zero-based.
     */
    Date lastDate=new Date(2015,7,30);
    /**
     * Scratch field holding the start time of the journey manage() is currently examining.
     */
    Date startDate;
    /**
     * Type of an item.
     * 日期类型
     */
    final int TYPE_DATE = 0;
    /**
     * 数据类型
     */
    final int TYPE_MODE = 1;
       Context mContext;
     /**
      * Read only by manage() during construction; later changes to this list do not reach
      * mChuLiJouney.
      */
     ArrayList<JourneyDetailsModel> mAllJouney;
    /**
     * Display list of headers and journeys; getCount and getView index into it.
     */
    ArrayList<JourneyDetailsModel> mChuLiJouney;
    /**
     * Holds the journey whose header is being built inside manage().
     */
    private JourneyDetailsModel journey;
    public HistoryListAdapter(Context context, ArrayList<JourneyDetailsModel> allJouney){
        mContext=context;
        mAllJouney=allJouney;
        manage();
    }

    /**
     * Because i is stepped back after a header, each journey is visited twice when it starts a new
     * day: once to add the header and once to add itself. For example, if isSameDay treats A and B
     * as one day and C as another, A, B, C become header(A), A, B, header(C), C. Only consecutive
     * journeys are grouped, so an unsorted list can produce two headers for the same day. An empty
     * input gives an empty display list.
     */
    private void manage() {
        mChuLiJouney= new ArrayList<JourneyDetailsModel>();
        for(int i=0;i<mAllJouney.size();i++){
            startDate =mAllJouney.get(i).getStartTime();
            if(!(DateUtils.isSameDay(lastDate, startDate))) {
                journey = mAllJouney.get(i);
                JourneyDetailsModel journeyDetailsModel =new JourneyDetailsModel();
                // The non-blank marker is what makes getView treat this entry as a header; only
                // the start time is copied from the journey.
                journeyDetailsModel.setmCeiShi("显示日期");
                journeyDetailsModel.setStartTime(journey.getStartTime());
                mChuLiJouney.add(journeyDetailsModel);
                // lastDate is updated before stepping back, so the retried journey takes the else
                // branch and the loop cannot repeat forever.
                lastDate=mAllJouney.get(i).getStartTime();
                i--;//回退一位，让该行程在日期标题之后再加入
            }else {
                mChuLiJouney.add(mAllJouney.get(i));
                lastDate=mAllJouney.get(i).getStartTime();
            }


        }
    }

    /**
     * getItemViewType is not overridden, so BaseAdapter reports type 0 for every row and the list
     * may hand getView a recycled row built for the other layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mChuLiJouney.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 viewhoder1=null;
        ViewHolder2 viewhoder2=null;
        int type = 0;
        // 没有日期标记的是行程数据，否则是日期标题
        if (GeneralUtils.isBlank(mChuLiJouney.get(position).getmCeiShi())){
            type = TYPE_MODE;
        }else{
            type = TYPE_DATE;
        }

        if (convertView == null) {
            // The recycled-row branch below reuses this inflater, which is set the first time a
            // row is created here.
            inflater = LayoutInflater.from(mContext);

            switch (type) {
                case TYPE_DATE:
                   convertView=inflater.inflate(R.layout.item_history_list01, parent, false);
                    viewhoder1=new ViewHolder1();
                    viewhoder1.tv_history_days=convertView.findViewById(R.id.tv_history_days);
                    convertView.setTag( viewhoder1);
                    break;
                case TYPE_MODE:
                   convertView=inflater.inflate(R.layout.item_history_list02, parent, false);
                    viewhoder2 =new ViewHolder2();
                    viewhoder2.tv_riskScore=convertView.findViewById(R.id.tv_riskScore);
                    viewhoder2.tv_juli=convertView.findViewById(R.id.tv_juli);
                    viewhoder2.tv_time=convertView.findViewById(R.id.tv_time);//行程时长
                    viewhoder2.tv_giveMoney=convertView.findViewById(R.id.tv_giveMoney);
                    viewhoder2.tv_startTime=convertView.findViewById(R.id.tv_startTime);
                    convertView.setTag( viewhoder2);
                    break;
            }
        }else{
            // A recycled row can hold the other kind of holder: casting it throws
            // ClassCastException, and both that and a null tag lead to inflating a fresh row of
            // the needed layout.
            switch (type) {
                case TYPE_DATE:
                    try {

                        viewhoder1=(ViewHolder1)convertView.getTag();


                        if (viewhoder1==null){

                            convertView=inflater.inflate(R.layout.item_history_list01, parent, false);
                            viewhoder1=new ViewHolder1();
                            viewhoder1.tv_history_days=convertView.findViewById(R.id.tv_history_days);
                            convertView.setTag( viewhoder1);
                        }
                    } catch (Exception e) {
                        convertView=inflater.inflate(R.layout.item_history_list01, parent, false);
                        viewhoder1=new ViewHolder1();
                        viewhoder1.tv_history_days=convertView.findViewById(R.id.tv_history_days);
                        convertView.setTag( viewhoder1);
                    }
                    break;
                case TYPE_MODE:
                    try {
                        viewhoder2=(ViewHolder2)convertView.getTag();
                        if (viewhoder2==null){

                            convertView=inflater.inflate(R.layout.item_history_list02, parent, false);
                            viewhoder2 =new ViewHolder2();
                            viewhoder2.tv_riskScore=convertView.findViewById(R.id.tv_riskScore);
                            viewhoder2.tv_juli=convertView.findViewById(R.id.tv_juli);
                            viewhoder2.tv_time=convertView.findViewById(R.id.tv_time);//行程时长
                            viewhoder2.tv_giveMoney=convertView.findViewById(R.id.tv_giveMoney);
                            viewhoder2.tv_startTime=convertView.findViewById(R.id.tv_startTime);
                            convertView.setTag( viewhoder2);
                        }
                    } catch (Exception e) {
                        convertView=inflater.inflate(R.layout.item_history_list02, parent, false);
                        viewhoder2 =new ViewHolder2();
                        viewhoder2.tv_riskScore=convertView.findViewById(R.id.tv_riskScore);
                        viewhoder2.tv_juli=convertView.findViewById(R.id.tv_juli);
                        viewhoder2.tv_time=convertView.findViewById(R.id.tv_time);//行程时长
                        viewhoder2.tv_giveMoney=convertView.findViewById(R.id.tv_giveMoney);
                        viewhoder2.tv_startTime=convertView.findViewById(R.id.tv_startTime);
                        convertView.setTag( viewhoder2);
                    }
                    break;
            }
        }

        switch (type){

            case TYPE_DATE:
                // A new formatter is built for each header row and formats the start time as year,
                // month and day with Chinese unit characters.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                viewhoder1.tv_history_days.setText(sdf.format(mChuLiJouney.get(position).getStartTime()));
                break;
            case TYPE_MODE:
                JourneyDetailsModel journeyDetailsModel=
                    mChuLiJouney.get(position);
            if (journeyDetailsModel!=null) {

                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                viewhoder2.tv_startTime.setText(sdf1.format(journeyDetailsModel.getStartTime()));



                // Scores from 60 to 79, 80 to 89 and 90 to 100 each get their own color, and
                // anything else, such as below 60 or above 100, gets the last color. For example,
                // 85 falls in the second band and is shown in #84ccfd. Prefixing with "" turns the
                // int into text, so setText takes a string and not a resource id.
                if (journeyDetailsModel.getRiskScore()>=60&&journeyDetailsModel.getRiskScore()<=79){
                    viewhoder2.tv_riskScore.setText(""+journeyDetailsModel.getRiskScore());
                    viewhoder2.tv_riskScore.setTextColor(Color.parseColor("#09D8A3"));

                }else if (journeyDetailsModel.getRiskScore()>=80&&journeyDetailsModel.getRiskScore()<=89){
                    viewhoder2.tv_riskScore.setText(""+journeyDetailsModel.getRiskScore());
                    viewhoder2.tv_riskScore.setTextColor(Color.parseColor("#84ccfd"));

                }else if (journeyDetailsModel.getRiskScore()>=90&&journeyDetailsModel.getRiskScore()<=100){
                    viewhoder2.tv_riskScore.setText(""+journeyDetailsModel.getRiskScore());
                    viewhoder2.tv_riskScore.setTextColor(Color.parseColor("#FFCD5E"));
                }else{
                    viewhoder2.tv_riskScore.setText(""+journeyDetailsModel.getRiskScore());
                    viewhoder2.tv_riskScore.setTextColor(Color.parseColor("#f92f4b"));
                }

                viewhoder2.tv_time.setText(journeyDetailsModel.getDuration());
                // The distance is shown with a "Km" suffix appended to whatever
                // getDistanceTravelled returns.
                viewhoder2.tv_juli.setText(journeyDetailsModel.getDistanceTravelled() + "Km");
                viewhoder2.tv_giveMoney.setText(""+journeyDetailsModel.getmIntegral());
            }

                break;
        }

        return convertView;
    }
    /**
     * Holder for journey rows, cached in the row's tag.
     */
    public class ViewHolder2{
        TextView tv_riskScore;//风险分
        TextView tv_giveMoney;
        TextView tv_juli;
        TextView tv_time;
        TextView tv_startTime;

    }
    /**
     * Holder for date header rows.
     */
    public class ViewHolder1{
        TextView tv_history_days;
    }

    public ArrayList<JourneyDetailsModel> getmChuLiJouney() {
        return mChuLiJouney;
    }

    /**
     * Replaces the display list; the list view only redraws from it after notifyDataSetChanged is
     * called.
     */
    public void setmChuLiJouney(ArrayList<JourneyDetailsModel> mChuLiJouney) {
        this.mChuLiJouney = mChuLiJouney;
    }
}
