/*
 * Turns a list of journeys into a display list where a date header row comes before the first
 * journey of each day. It then draws header rows and journey rows with two layouts.
 * buildDisplayList runs once from the constructor and marks each header with a non-blank mCeiShi
 * value and the start time of the journey that follows. getView tells the two row kinds apart by
 * that field alone. The input should be sorted by start time, since a day that appears again after
 * another day gets a second header.
 */
package com.zendatix.sichuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.JourneyDetailsModel;
import com.zendatix.sichuan.utilities.DateUtils;
import com.zendatix.sichuan.utilities.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class JourneyListAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;

    /**
     * journeyList is the caller's list. displayList is built from it only once, in the
     * constructor, so later changes to journeyList do not appear.
     */
    ArrayList<JourneyDetailsModel> journeyList;
    ArrayList<JourneyDetailsModel> displayList;

    /**
     * The first journey is compared against this date. The deprecated Date(int, int, int)
     * constructor adds 1900 to the year and counts months from 0.
     */
    Date lastDate = new Date(2015, 7, 30);
    /**
     * Scratch fields used only while buildDisplayList runs.
     */
    Date itemDate;
    JourneyDetailsModel currentItem;

    final int TYPE_DATE = 0;
    final int TYPE_DETAIL = 1;

    public JourneyListAdapter(Context context, ArrayList<JourneyDetailsModel> list) {
        this.context = context;
        journeyList = list;

        buildDisplayList();
    }

    // Inserts a date header row before the first journey of each day
    private void buildDisplayList() {
        displayList = new ArrayList<JourneyDetailsModel>();

        for (int i = 0; i < journeyList.size(); i++) {
            itemDate = journeyList.get(i).getStartTime();

            // Example: journeys at 09:00 and 18:00 on one day and 08:00 the next give header,
            // 09:00, 18:00, header, 08:00.
            if (!DateUtils.isSameDay(lastDate, itemDate)) {
                currentItem = journeyList.get(i);

                JourneyDetailsModel detailsModel = new JourneyDetailsModel();
                detailsModel
                        .setmCeiShi("显示日期");
                detailsModel.setStartTime(currentItem.getStartTime());
                displayList.add(detailsModel);

                // lastDate moves to this journey's day and i steps back, so the same journey is
                // checked again and taken by the else branch. This needs isSameDay to return true
                // for equal dates, or the loop never ends.
                lastDate = journeyList.get(i).getStartTime();
                i--;
            } else {

                displayList.add(journeyList.get(i));
                lastDate = journeyList.get(i).getStartTime();
            }
        }
    }

    @Override
    public int getCount() {
        return displayList.isEmpty() ? 0 : displayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not a model. Callers that need the row's data should index
        // getDisplayList(), which includes header rows.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Declares two view types, but getItemViewType keeps BaseAdapter's default of 0 for every
        // row. The list may therefore hand back a recycled view of either layout, and the else
        // branch below copes with that.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        JourneyDateViewHolder dateViewHolder = null;
        JourneyDetailViewHolder detailViewHolder = null;
        // A blank mCeiShi marks a real journey (type 1). A header's non-blank marker gives type 0.
        int itemViewtype = (GeneralUtils.isBlank(displayList.get(position).getmCeiShi())) ? 1 : 0;
        if (convertView == null) {
            // The inflater is created only here, so the else branch depends on this path having
            // run at least once.
            inflater = LayoutInflater.from(context);
            switch (itemViewtype) {
                case 0:
                    view = inflater.inflate(R.layout.item_history_list01, parent, false);
                    dateViewHolder = new JourneyDateViewHolder();
                    dateViewHolder.dateView = view
                            .findViewById(R.id.tv_history_days);
                    view.setTag(dateViewHolder);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.item_history_list02, parent, false);
                    detailViewHolder = new JourneyDetailViewHolder();
                    detailViewHolder.riskScoreView = view
                            .findViewById(R.id.tv_riskScore);
                    detailViewHolder.distanceView = view
                            .findViewById(R.id.tv_juli);
                    detailViewHolder.durationView = view
                            .findViewById(R.id.tv_time);
                    detailViewHolder.giveMoneyView = view
                            .findViewById(R.id.tv_giveMoney);
                    detailViewHolder.startTimeView = view
                            .findViewById(R.id.tv_startTime);
                    view.setTag(detailViewHolder);
                    break;
                default:
                    // Something went wrong
                    break;
            }
        } else {
            switch (itemViewtype) {
                case 0:
                    try {
                        // If convertView holds a detail holder, the cast throws and the catch
                        // inflates a fresh date row. A null tag is handled the same way.
                        dateViewHolder = (JourneyDateViewHolder) convertView
                                .getTag();
                        // convertView已经被缓存，直接使用不需要设置setTag
                        view = convertView;
                        if (dateViewHolder == null) {
                            view = inflater.inflate(R.layout.item_history_list01,
                                    parent, false);
                            dateViewHolder = new JourneyDateViewHolder();
                            dateViewHolder.dateView = view
                                    .findViewById(R.id.tv_history_days);
                            view.setTag(dateViewHolder);
                        }
                    } catch (Exception e) {
                        view = inflater.inflate(R.layout.item_history_list01,
                                parent, false);
                        dateViewHolder = new JourneyDateViewHolder();
                        dateViewHolder.dateView = view
                                .findViewById(R.id.tv_history_days);
                        view.setTag(dateViewHolder);
                    }
                    break;
                case 1:
                    try {
                        // Mirror of the date case: a date holder makes the cast fail, and the
                        // catch builds a new detail row.
                        detailViewHolder = (JourneyDetailViewHolder) convertView
                                .getTag();
                        // convertView已经被缓存，直接使用不需要设置setTag
                        view = convertView;
                        if (detailViewHolder == null) {
                            view = inflater.inflate(R.layout.item_history_list02,
                                    parent, false);
                            detailViewHolder = new JourneyDetailViewHolder();
                            detailViewHolder.riskScoreView = view
                                    .findViewById(R.id.tv_riskScore);
                            detailViewHolder.distanceView = view
                                    .findViewById(R.id.tv_juli);
                            detailViewHolder.durationView = view
                                    .findViewById(R.id.tv_time);
                            detailViewHolder.giveMoneyView = view
                                    .findViewById(R.id.tv_giveMoney);
                            detailViewHolder.startTimeView = view
                                    .findViewById(R.id.tv_startTime);
                            view.setTag(detailViewHolder);
                        }
                    } catch (Exception e) {
                        view = inflater.inflate(R.layout.item_history_list02,
                                parent, false);
                        detailViewHolder = new JourneyDetailViewHolder();
                        detailViewHolder.riskScoreView = view
                                .findViewById(R.id.tv_riskScore);
                        detailViewHolder.distanceView = view
                                .findViewById(R.id.tv_juli);
                        detailViewHolder.durationView = view
                                .findViewById(R.id.tv_time);
                        detailViewHolder.giveMoneyView = view
                                .findViewById(R.id.tv_giveMoney);
                        detailViewHolder.startTimeView = view
                                .findViewById(R.id.tv_startTime);
                        view.setTag(detailViewHolder);
                    }
                    break;
                default:
                    // Something went wrong
                    view = convertView;
                    break;
            }
        }

        switch (itemViewtype) {
            case 0:
                // The header shows the day of the journey it was built from, in the yyyy年MM月dd日
                // pattern and default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                dateViewHolder.dateView.setText(sdf.format(displayList.get(position).getStartTime()));
                break;
            case 1:
                JourneyDetailsModel detailsModel = displayList.get(position);
                if (detailsModel == null) {
                    return view;
                }

                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                detailViewHolder.startTimeView.setText(sdf2.format(detailsModel.getStartTime()));
                // Scores of 60–79, 80–89 and 90–100 each get their own color, and anything else,
                // below 60 or above 100, uses #f92f4b. For example, 85 shows in #84ccfd and 55 in
                // #f92f4b.
                if (detailsModel.getRiskScore() >= 60 && detailsModel.getRiskScore() <= 79) {
                    detailViewHolder.riskScoreView.setText(detailsModel.getRiskScore()
                            + "");
                    detailViewHolder.riskScoreView.setTextColor(Color
                            .parseColor("#09D8A3"));
                } else if (detailsModel.getRiskScore() >= 80 && detailsModel.getRiskScore() <= 89) {
                    detailViewHolder.riskScoreView.setText(detailsModel.getRiskScore()
                            + "");
                    detailViewHolder.riskScoreView.setTextColor(Color
                            .parseColor("#84ccfd"));
                } else if (detailsModel.getRiskScore() >= 90 && detailsModel.getRiskScore() <= 100) {
                    detailViewHolder.riskScoreView.setText(detailsModel.getRiskScore()
                            + "");
                    detailViewHolder.riskScoreView.setTextColor(Color
                            .parseColor("#FFCD5E"));
                } else {
                    detailViewHolder.riskScoreView.setText(detailsModel.getRiskScore()
                            + "");
                    detailViewHolder.riskScoreView.setTextColor(Color
                            .parseColor("#f92f4b"));
                }
                detailViewHolder.durationView.setText(detailsModel.getDuration());
                // Distance is shown with a "Km" suffix, and duration as the model's own text.
                detailViewHolder.distanceView.setText(detailsModel
                        .getDistanceTravelled() + "Km");
                detailViewHolder.giveMoneyView.setText(detailsModel.getmIntegral() + "");
                break;
            default:
                // Something went wrong
                break;
        }

        return view;
    }

    /**
     * Includes the header rows, so positions here match the positions getView receives.
     */
    public ArrayList<JourneyDetailsModel> getDisplayList() {
        return displayList;
    }

    /**
     * Holder for a header row: only the date text.
     */
    public class JourneyDateViewHolder {

        TextView dateView;
    }

    /**
     * Holder for a journey row, filled once per inflated view and reused through its tag.
     */
    public class JourneyDetailViewHolder {

        TextView riskScoreView;
        TextView distanceView;
        TextView durationView;
        TextView giveMoneyView;
        TextView startTimeView;
    }

}
