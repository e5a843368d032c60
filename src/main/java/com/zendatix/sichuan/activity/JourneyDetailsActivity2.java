/*
 * Shows one recorded journey: its scores as read-only coloured bars and numbers, and its route
 * with event markers on a Baidu map. onCreate takes the Journey parcelable from the launching
 * Intent, and bindViews fills every label and bar from it. setupMap then adds a map fragment. Once
 * the map is ready and loaded, loadJourneyEvents sends a signed request for the events between the
 * journey's start and end times. On success, drawJourneyRoute draws the path, adds markers and
 * fits the camera to the route. The map reference, the journey model and the marker list are
 * shared across these steps, and onDestroy clears the map so that a late response draws nothing.
 */
package com.zendatix.sichuan.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.zendatix.sichuan.R;
import com.zendatix.sichuan.event.MapReadyListener;
import com.zendatix.sichuan.fragment.BaiduMapFragment;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.JourneysRequest;
import com.zendatix.sichuan.models.JourneyDetailsModel;
import com.zendatix.sichuan.models.JourneyEventModel;
import com.zendatix.sichuan.models.requestModels.JourneysRequestModel;
import com.zendatix.sichuan.ui_elements.ProgressHUD;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *    行程详情页（新）
 */

public class JourneyDetailsActivity2 extends BaseActivity implements View.OnClickListener {


    private Context context;
    private View rootView ;
    private TextView startAddressView;
    private TextView endAddressView;
    private TextView distanceView;
    private TextView travelTimeView ;
    private TextView pointsView;
    private TextView accelerationView;
    private TextView decelerationView;
    private TextView speedView;

    private RelativeLayout pointsHolder;
    private RelativeLayout accelerationHolder;
    private RelativeLayout decelerationHolder;
    private RelativeLayout speedHolder;
    private TextView journeyDateView;

    /**
     * Collects each marker that drawJourneyRoute adds, so they stay reachable after the overlays
     * are placed.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private BaiduMap baiduMap;
    private int mode = 0; //marker filter: 0 all, 1 decel, 2 accel, 3 overspeed
    /**
     * Stays true until drawJourneyRoute has found at least one positioned event and written the
     * speed figures.
     */
    private boolean pathPending = true;

    /**
     * drawJourneyRoute sets this for each positioned event before it checks the event type.
     */
    private boolean markerAdded ;

    /**
     * Starts as the journey passed in the Intent and feeds every label in bindViews. The request
     * callback then replaces it with a model built only from the returned events.
     */
    private JourneyDetailsModel journey;

    private ImageView lookMoreIcon ;//点击我按钮

    private LinearLayout messageLayout; //查看信号

    private ImageButton backButton;

    private TextView durationView ;//行程时长

    private TextView distanceTravelledView ; //距离

    private SeekBar speedSeekBar; //速度分数进度条

    private TextView speedMessageView1; //速度文本信息1

    private TextView speedMessageView2; //速度文本信息2

    private TextView speedScoreView; //速度分数标识

    private SeekBar accelSeekBar; //急加速分数进度条

    private TextView accelMessageView; //急加速文本信息

    private TextView accelScoreView; //急加速分数标识

    private SeekBar decelSeekBar; //减速分数进度条

    private TextView decelMessageView; //减速文本信息

    private TextView decelScoreView; //减速分数标识
    private SeekBar nightSeekBar; //夜间行车分数进度条

    private TextView nightScoreView; //夜间行车分数标识

    private SeekBar areaSeekBar; //高速上路得分、

    private TextView areaScoreView; //高速上路得分标识

    private SeekBar timeSeekBar; //时间得分

    private TextView timeScoreView; //时间得分标识

    private SeekBar distanceSeekBar; //里程得分

    private TextView distanceScoreView; //里程得分标识

    private ImageView sunIcon;
    /**
     * Lower bound of the second band in all three score-styling methods. A score below it gets the
     * lowest-band drawable or colour, e.g. 59 is low and 60 falls in the 60–79 band.
     */
    private int lowScoreLimit = 60;

    /**
     * Box from the south-west to the north-east corner of the drawn route, padded on each side,
     * and used to frame the camera.
     */
    LatLngBounds journeyBounds;

    /**
     * Clearing the overlays and nulling the map reference lets the request callback see that the
     * screen is gone and skip drawing.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (baiduMap != null) {
            baiduMap.clear();
            baiduMap = null;
        }
    }





    /**
     * Order matters here: bindViews reads journey directly, so the Journey extra must be present.
     * It also looks up the speed message views before setupMap can lead to drawJourneyRoute
     * writing into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.fragment_journey_detail);
        rootView = findViewById(R.id.rootView);

        lookMoreIcon = findViewById(R.id.iv_look_more_message);
        // messageLayout is assigned a few lines below, after this listener is attached. That works
        // because the listener only reads it when the icon is tapped.
        lookMoreIcon.setOnClickListener(new View.OnClickListener() { //图标监听事件
            @Override
            public void onClick(View v) {
                // Toggles the message panel and swaps the arrow icon, so each tap flips between
                // the expanded and collapsed states.
                if (messageLayout.getVisibility() == View.VISIBLE)
                {
                    messageLayout.setVisibility(View.GONE);
                    lookMoreIcon.setImageResource(R.drawable.history_look_more); //下拉
                }
                else {
                    messageLayout.setVisibility(View.VISIBLE);
                    lookMoreIcon.setImageResource(R.drawable.present_money_up); //上拉

                }

            }
        });

        messageLayout = findViewById(R.id.ll_message); //信号灯布局


        Bundle extras = getIntent().getExtras();//获取列表中传递过来的数据
        if (extras != null) {
            journey = extras.getParcelable("Journey");//建立journeysModel类
        }

        bindViews();
        setupMap();
    }

    //------------------Marker creation-----------------------


    private Marker createEventMarker(JourneyEventModel event, int iconResource,
                                     boolean isMainRoute) {

        // valueOf throws IllegalArgumentException if the stored type string is not an EventType
        // constant name.
        JourneyEventModel.EventType type = JourneyEventModel.EventType.valueOf(event.getEventType());

        //remove events that don't fit current event mode

        switch (mode) {
            // Start and end events pass every filter, so the route keeps its endpoints whichever
            // category is shown. With mode 0 no case matches and every event goes through.
            case 1: //decell
                if (type != JourneyEventModel.EventType.JOURNEY_START_EVENT
                        && type != JourneyEventModel.EventType.JOURNEY_END_EVENT
                        && type != JourneyEventModel.EventType.DECEL_THRESHOLD_EXCEEDED
                        && type != JourneyEventModel.EventType.MAX_DECELL_EXCEEDED
                        && type != JourneyEventModel.EventType.MID_DECELL_EXCEEDED) {
                    return null;
                }
                break;
            case 2: //accel
                if (type != JourneyEventModel.EventType.JOURNEY_START_EVENT
                        && type != JourneyEventModel.EventType.JOURNEY_END_EVENT
                        && type != JourneyEventModel.EventType.ACCEL_THRESHOLD_EXCEEDED
                        && type != JourneyEventModel.EventType.MAX_ACCEL_EXCEEDED
                        && type != JourneyEventModel.EventType.MID_ACCEL_EXCEEDED) {
                    return null; //keep only start, end and acceleration events in acceleration mode
                }
                break;
            case 3: //speed over
                if (type != JourneyEventModel.EventType.JOURNEY_START_EVENT
                        && type != JourneyEventModel.EventType.JOURNEY_END_EVENT
                        && type != JourneyEventModel.EventType.OVERSPEED_EVENT) {
                    return null;
                }
                break;
        }
        // A zero latitude or longitude is treated as "no position", so such an event gets no
        // marker and the method returns null.
        LatLng markerLatLng = new LatLng(event.getLatitude(), event.getLongitude());
        if (markerLatLng.longitude != 0.0 && markerLatLng.latitude != 0.0) {
            //skip events without a valid position
            MarkerOptions options = new MarkerOptions().position(markerLatLng)
                    .title(event.getStreetAddress()).flat(true).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(iconResource));
            // Flat markers anchored at their centre sit on the point itself rather than above it,
            // which matters for rotated bearing icons.
            Marker marker = (Marker) baiduMap.addOverlay(options);

            // Main-route markers are turned by the negated bearing. Each call in drawJourneyRoute
            // passes false, so those markers stay at 0.
            if (isMainRoute) {
                marker.setRotate((float) -event.getBearing());
            } else {
                marker.setRotate(0.0f);
            }
            return marker;
        }
        return null;
    }


    /**
     * Looks up each view and fills it from journey. Every score bar follows the same steps: block
     * touch, set the progress to the score, then pick the track and thumb for the score's band.
     */
    private void bindViews() {
        //绑定控件并显示行程数据
        startAddressView = rootView.findViewById(R.id.startAddress);
        endAddressView = rootView.findViewById(R.id.endAddress);
        distanceView = rootView.findViewById(R.id.distanceLabel);
        travelTimeView = rootView.findViewById(R.id.travelTimeLabel);
        pointsView = rootView.findViewById(R.id.pointsLabel);
        accelerationView = rootView.findViewById(R.id.accelerationLabel);
        decelerationView = rootView.findViewById(R.id.decelerationLabel);
        speedView = rootView.findViewById(R.id.speedLabel);
        pointsHolder = rootView.findViewById(R.id.pointsHolder);
        accelerationHolder = rootView.findViewById(R.id.accelerationHolder);
        decelerationHolder = rootView.findViewById(R.id.decelerationHolder);
        speedHolder = rootView.findViewById(R.id.speedHolder);
        journeyDateView = rootView.findViewById(R.id.journeyDateLabel);
        speedSeekBar = rootView.findViewById(R.id.progressBar_speed_score1); //分数进度条
        // Returning true consumes every touch, so the bar shows the score but cannot be dragged.
        speedSeekBar.setOnTouchListener(new View.OnTouchListener() { //禁止拖动进度条
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        speedMessageView1 = rootView.findViewById(R.id.tv_item_history_speed_message1); //速度文字1；
        speedMessageView2 = rootView.findViewById(R.id.tv_item_history_speed_message2); //速度文字2
        speedScoreView = rootView.findViewById(R.id.tv_item_history_speed_score); //速度分数
        // The score is used directly as the bar's progress, so it is shown against the bar's
        // maximum with no scaling.
        speedSeekBar.setProgress(journey.getSpeedScore());
        speedSeekBar.setProgressDrawable(getSeekProgressDrawable(journey.getSpeedScore())); //变量速度行程的分数绘制不同颜色的进度条；
        speedSeekBar.setThumb(getSeekThumbDrawable(journey.getSpeedScore())); //绘制圆点图标；
        speedScoreView.setText(journey.getSpeedScore() + "分");
        Logger.logDebug("JourneyDetailsActivity2","速度得分：" + journey.getSpeedScore());

        accelSeekBar = rootView.findViewById(R.id.progressBar_acce_score1);
        //禁止拖动进度条
        accelSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        accelMessageView = rootView.findViewById(R.id.tv_item_history_acce_message3); //急加速次数文本
        accelScoreView = rootView.findViewById(R.id.tv_item_history_acce_score); //最适宜加速得分文本
        Logger.logDebug("JourneyDetailsActivity2","急加速得分：" + journey.getAccelScore());
        accelSeekBar.setProgress(journey.getAccelScore()); //进度条
        accelSeekBar.setProgressDrawable(getSeekProgressDrawable(journey.getAccelScore())); //显示不同颜色的进度条
        accelSeekBar.setThumb(getSeekThumbDrawable(journey.getAccelScore())); //显示突图标
        accelScoreView.setText(journey.getAccelScore() + "分"); //显示最适宜加速得分

        decelSeekBar = rootView.findViewById(R.id.progressBar_decel_score1);

        decelSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        decelMessageView = rootView.findViewById(R.id.tv_item_history_decel_message3); //急减速次数文本
        decelScoreView = rootView.findViewById(R.id.tv_item_history_decel_score);//急减速得分文本
        decelSeekBar.setProgress(journey.getDecelScore());
        decelSeekBar.setProgressDrawable(getSeekProgressDrawable(journey.getDecelScore()));
        decelSeekBar.setThumb(getSeekThumbDrawable(journey.getDecelScore()));
        decelScoreView.setText(journey.getDecelScore() + "分");
        nightSeekBar = rootView.findViewById(R.id.progressBar_night_time_score1); // 夜间行车进度条
        nightSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        sunIcon = findViewById(R.id.im_history_sun);
        // A night flag of 1 picks the night icon, and any other value picks the day icon.
        sunIcon.setImageResource(
                journey.getmNightFlag() == 1 ? R.drawable.history_message_time2_score :
                        R.drawable.history_message_time_score);  //显示图标：白天或月亮
        nightScoreView = rootView.findViewById(R.id.tv_item_history_night_time_score); //夜间行车得分标识
        nightSeekBar.setProgress(journey.getmNightScore()); //夜间行车得分
        nightScoreView.setText(journey.getmNightScore()+"分");
        nightSeekBar.setProgressDrawable(getSeekProgressDrawable(journey.getmNightScore())); //夜间行车进度条颜色
        nightSeekBar.setThumb(getSeekThumbDrawable(journey.getmNightScore())); //夜间行车图标

        areaSeekBar = rootView.findViewById(R.id.progressBar_area_score1); //高速上路进度条
        areaSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        areaScoreView = rootView.findViewById(R.id.tv_item_history_area_score); //高速上路得分标识
        areaSeekBar.setProgress(journey.getmAreaScore()); //高速上路得分
        areaSeekBar.setProgressDrawable(getSeekProgressDrawable(journey.getmAreaScore())); //高速上路进度条颜色

        areaSeekBar.setThumb(getSeekThumbDrawable(journey.getmAreaScore())); //高速上路进度条图标

        areaScoreView.setText(journey.getmAreaScore()+"分"); //高速上路得分标识

        timeSeekBar = rootView.findViewById(R.id.progressBar_time_score1); //时间
        timeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        durationView = findViewById(R.id.tv_item_history_time_message3);
        timeScoreView = rootView.findViewById(R.id.tv_item_history_time_score);//时间分数

        durationView.setText(journey.getDuration()); //时间总信息
        timeSeekBar.setProgress(journey.getmDurationScore());
        timeSeekBar.setProgressDrawable(getSeekProgressDrawable(journey.getmDurationScore()));
        timeSeekBar.setThumb(getSeekThumbDrawable(journey.getmDurationScore()));
        timeScoreView.setText(journey.getmDurationScore() + "分");

        distanceSeekBar = rootView.findViewById(R.id.progressBar_distance_score1); //行驶距离进度条
        distanceSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        distanceTravelledView = findViewById(R.id.tv_item_history_distance_message3);//行驶距离
        // The raw distance value is joined to "km" here, while the summary label below formats it
        // with at most two decimals.
        distanceTravelledView.setText(journey.getDistanceTravelled()+"km");
        distanceScoreView = rootView.findViewById(R.id.tv_item_history_distance_score);
        distanceSeekBar.setProgress(journey.getmDistanceScore());//行驶距离分数
        distanceSeekBar.setProgressDrawable(getSeekProgressDrawable(journey.getmDistanceScore()));
        distanceSeekBar.setThumb(getSeekThumbDrawable(journey.getmDistanceScore()));
        distanceScoreView.setText(journey.getmDistanceScore()+"分");
        accelMessageView.setText( journey.getmAccelCount()  + ""); //急加速信息
        decelMessageView.setText(journey.getmDecelCount() + ""); //急减速信息




        backButton = findViewById(R.id.ib_left); //返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        startAddressView.setText(journey.getFormattedStartAddress());
        endAddressView.setText(journey.getFormattedEndAddress());

        // With "#.##" a whole value loses its decimal point, e.g. 3.0 becomes "3".
        DecimalFormat precision = new DecimalFormat("#.##");
        // The distance comes in km, as the duration panel above shows it; "#.##" keeps at most two
        // decimals.
        String distanceText = precision.format(journey.getDistanceTravelled()) + "km";

        distanceView.setText(distanceText);
        travelTimeView.setText(journey.getDuration());
        // "%d" requires integer scores. A floating-point value here would throw
        // IllegalFormatConversionException.
        pointsView.setText(String.format("%d", journey.getRiskScore()));
        pointsView.setTextColor(getRiskColor(journey.getRiskScore()));
        accelerationView.setText(String.format("%d", journey.getAccelScore()));
        decelerationView.setText(String.format("%d", journey.getDecelScore()));
        speedView.setText(String.format("%d", journey.getSpeedScore()));
        journeyDateView.setText(journey.getStyledReadableDate());
    }

    /**
     * Maps a score to the track drawable for its band: below 60, 60–79, 80–89 or 90–100. For
     * example, 85 gets the 80–89 track. Scores above 100 fall through to the 90–100 track.
     */
    private Drawable getSeekProgressDrawable(int score){
        if (score < lowScoreLimit) {
            return getResources().getDrawable(R.drawable.progress_seekbar_0_60);
        }

        if (score >= lowScoreLimit && score <= 79) {
            return getResources().getDrawable(R.drawable.progress_seekbar_60_79);
        }

        if (score >= 80 && score <= 89) {
            return getResources().getDrawable(R.drawable.progress_seekbar_80_89);
        }

        if (score >= 90 && score <= 100) {
            return getResources().getDrawable(R.drawable.progress_seekbar_90_100);
        }

        // Reached only for scores above 100, since every lower score is caught by one of the four
        // checks.
        return getResources().getDrawable(R.drawable.progress_seekbar_90_100);
    }

    /**
     * Uses the same bands as the track so that thumb and track match, e.g. a score of 72 gets the
     * 60–79 thumb.
     */
    private Drawable getSeekThumbDrawable(int score ){
        if(score < lowScoreLimit){
            return getResources().getDrawable(R.drawable.seek_thumb_0_60);
        }
        if (score >= lowScoreLimit && score <= 79) {
            return getResources().getDrawable(R.drawable.seek_thumb_60_79);
        }

        if (score >= 80 && score <= 89) {
            return getResources().getDrawable(R.drawable.seek_thumb_80_89);
        }

        if (score >= 90 && score <= 100) {
            return getResources().getDrawable(R.drawable.seek_thumb_90_100);
        }

        return getResources().getDrawable(R.drawable.seek_thumb_90_100);
    }

    /**
     *         if percentage >= 90...100, 黄色
     *         if percentage 80...89,   蓝色
     *         if percentage 60...79,  绿色
     *         if percentage < 60,     红色
     */
    private int getRiskColor(int score) {
        // Unlike the bar drawables, a score above 100 misses all four bands and gets the 80–89
        // colour from the final return.
        if (score < lowScoreLimit) {
            return Color.parseColor("#f92f4b");
        }


        if (score >= lowScoreLimit && score <= 79) {
            return Color.parseColor("#09D8A3");
        }

        if (score >= 80 && score <= 89) {
            return Color.parseColor("#84ccfd");
        }

        if (score >= 90 && score <= 100) {
            return Color.parseColor("#FFCD5E");
        }
        return Color.parseColor("#84ccfd");

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Swaps a new map fragment into the container. Nothing is drawn until the map reports it is
     * both ready and loaded.
     */
    public void setupMap() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        BaiduMapFragment mapFragment = new BaiduMapFragment();
        mapFragment.setMapListener(new MapReadyListener() {
            @Override
            public void onMapReady(BaiduMap baiduMap) {
                // Keeping the reference is what createEventMarker and drawJourneyRoute draw on,
                // and what onDestroy clears.
                JourneyDetailsActivity2.this.baiduMap = baiduMap;
                JourneyDetailsActivity2.this.baiduMap
                        .setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                // Requesting events only after the map has loaded ensures baiduMap
                                // is set before drawJourneyRoute adds overlays to it.
                                loadJourneyEvents(); //通过请求获取历史行程数据
                            }
                        });
            }
        });
        fragmentTransaction.replace(R.id.mapContainer, mapFragment, "JourneyMap");
        fragmentTransaction.commit();
    }
    //-------------Draw the route between each journey event----------

    private void drawJourneyRoute() {
        // points holds the route line, speedSet the speed at each point, and eventCount the index
        // within the positioned events only.
        List<LatLng> points = new ArrayList<LatLng>();
        List<Double> speedSet = new ArrayList<Double>();
        int eventCount = 0;
        final ArrayList<JourneyEventModel> events = new ArrayList<JourneyEventModel>();

        // Events with a zero latitude or longitude are dropped first, so the indices used for the
        // start and end checks count positioned events only.
        for (JourneyEventModel event : journey.getEvents()) {
            if (event.getLatitude() != 0d && event.getLongitude() != 0d) {
                events.add(event);
            }

        }

        // Seeds lie outside any real latitude or longitude, so the first event always replaces all
        // four.
        double minLat = 999d;
        double maxLat = -999d;
        double minLon = 999d;
        double maxLon = -999d;

        for (JourneyEventModel event : events) {
            speedSet.add(event.getEventSpeed());
            points.add(new LatLng(event.getLatitude(), event.getLongitude()));
            // Set before the switch, so every markerAdded check below passes for this event.
            markerAdded = true;
            minLat = Math.min(minLat, event.getLatitude());
            minLon = Math.min(minLon, event.getLongitude());
            maxLat = Math.max(maxLat, event.getLatitude());
            maxLon = Math.max(maxLon, event.getLongitude());

            JourneyEventModel.EventType type =
                    JourneyEventModel.EventType.valueOf(event.getEventType());
            Marker marker = null;
            // Each event joins the line. Only some types get a marker, and any type not listed
            // here adds none.
            switch (type) { //根据不同的事件类型，在地图上标记不同事件
                case TIMED_EVENT:
                    // A timed first event is retyped as a journey start before the marker call.
                    // createEventMarker re-reads the type, so the start passes any mode filter.
                    if (eventCount == 0) {
                        event.setEventType(
                                String.valueOf(JourneyEventModel.EventType.JOURNEY_START_EVENT));
                        marker = createEventMarker //创建旅程开始标识
                                (event, R.drawable.icon_start, false);
                    }
                    break;
                case JOURNEY_START_EVENT: //开始  如果是在头部采集点，则在百度地图显示旅程开始标识

                    if (eventCount == 0) {
                        marker = createEventMarker
                                (event, R.drawable.icon_start, false);
                    }
                    break;
                case JOURNEY_END_EVENT: //结束
                    // Compares with the last index of the filtered list, so an end event anywhere
                    // else is drawn as a line point only.
                    if (eventCount == events.size() - 1) { //在尾部采集点，画旅程结束标识
                        marker = createEventMarker
                                (event, R.drawable.icon_end, false);
                    }
                    break;
                case OVERSPEED_EVENT:  //超速
                    // An overspeed first event is drawn as the start, and the break skips the
                    // overspeed icon for it.
                    if ( eventCount == 0) {
                        //假如第一个事件类型是超速事件
                        marker = createEventMarker //创建旅程开始标识
                                (event, R.drawable.icon_start, false);
                        break;
                    }
                    if (markerAdded) { //显示超速标识
                        marker = createEventMarker
                                (event, R.drawable.enent_bearing_speedover,
                                        false);
                    }
                    break;
                case ACCEL_THRESHOLD_EXCEEDED:  //急加速
                case MID_ACCEL_EXCEEDED: //普通加速
                case MAX_ACCEL_EXCEEDED: //严重加速
                    if (markerAdded) {
                        marker = createEventMarker
                                (event, R.drawable.event_bearing_acceleration,
                                        false);
                    }
                    break;
                case DECEL_THRESHOLD_EXCEEDED: //急刹车
                case MID_DECELL_EXCEEDED: //普通刹车
                case MAX_DECELL_EXCEEDED: //严重刹车
                    if (markerAdded) {
                        marker = createEventMarker //显示减速标识
                                (event, R.drawable.event_bearing_deceleration,
                                        false);
                    }
                    break;


            }
            // createEventMarker returns null for filtered or unpositioned events, so only real
            // overlays are kept.
            if (marker != null) {
                markers.add(marker);
            }
            eventCount++;
        }

        // Seeding from element 0 requires at least one event with a position. If there is none,
        // there is no route, speed or bounds to show, and the map stays empty.
        if (speedSet.isEmpty()) {
            return;
        }
        // index 0 seeds the maximum, and the pre-increment starts the comparisons at index 1. With
        // three speeds it compares indices 1 and 2, then stops at 3.
        double highestSpeed = speedSet.get(0);
        for (int index = 0; ++index < speedSet.size(); ) {
            highestSpeed = Math.max(highestSpeed, speedSet.get(index));
        }

        double average = 0;
        for (int index = 0; index < speedSet.size(); index++) {
            average += speedSet.get(index);
        }

        // Cannot divide by zero, because the empty case returned above.
        average /= speedSet.size();

        // The top speed is joined as a raw double, so 80 shows as "80.0".
        speedMessageView1.setText("最高速度：" + highestSpeed + "km/h"); //最高速度标识
        // "#.0" always prints one decimal but no leading zero below 1, e.g. 42.0 shows "42.0" and
        // 0.4 shows ".4".
        speedMessageView2.setText("平均速度：" + new DecimalFormat("#.0").format(average) + "km/h");

        pathPending = false;

        //set map bounds
        LatLng swBound = new LatLng(minLat - 0.001, minLon - 0.001);
        // Padding of 0.001 degrees on each side keeps a single-point route from giving a zero-size
        // box. A lone point at 30.0, 104.0 spans 29.999–30.001 and 103.999–104.001.
        LatLng neBound = new LatLng(maxLat + 0.001, maxLon + 0.001);

        if (points.size() > 0) {
            PolylineOptions options = new PolylineOptions().points(points).width(10)
                    .color(Color.parseColor("#09d8a2"));
            baiduMap.addOverlay(options);
        }

        // Built from the two padded corners, so the box covers every positioned event.
        journeyBounds = new LatLngBounds.Builder().include(swBound).include(neBound).build();

        // Moves the camera so the whole padded route fits in view.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(journeyBounds));
    }

    private void loadJourneyEvents() {
        // The loading HUD stays up until the response arrives. It is cancelable false, so the user
        // waits for the request.
        final ProgressHUD progressHud = ProgressHUD.show(this, "获取行程数据中...", true, false, null);
        // The request covers the time window of the journey from the Intent, so the events
        // returned are expected to belong to that journey.
        JourneysRequestModel requestModel =
                new JourneysRequestModel(journey.getStartTime(), journey.getEndTime());
        JourneysRequest eventRequest = new JourneysRequest(requestModel);
        // Signed is set before send, so the flag applies to this request.
        eventRequest.setSigned(true);
        eventRequest.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult( BaseRequest request) {
                // onDestroy dropped the map: the user left while the events were on their way.
                if (baiduMap == null) {
                    return;
                }
                progressHud.dismiss();
                // On a failed request nothing is drawn: the HUD is closed and the request is only
                // logged.
                if (GeneralUtils.isRequestSuccessful(request)) {
                    try {
                        // getJSONArray throws JSONException if the key is missing or not an array,
                        // which lands in the catch below.
                        JSONArray eventArray =
                                request.getResponseJson().getJSONArray("journeyEvents"); //获取返回的journeysArray
                        JourneyDetailsModel journeyDetailsModel = new JourneyDetailsModel();
                        journeyDetailsModel.populateFromJSONOnlyEvnet(eventArray); //建立journeyEventsModel类
                        // Replacing journey here does not refresh the labels bindViews already
                        // filled. Only drawJourneyRoute reads the new model.
                        journey = journeyDetailsModel;
                        drawJourneyRoute(); //画出历史行程的路线
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.logMessage("JourneyDetailsActivity2","Request: " + request);
                        Logger.logStackTrace("JourneyDetailsActivity2");
                    }
                }
                // Logs every response that reaches this point, successful or not.
                Logger.logMessage("JourneyDetailsActivity2","Request: " + request);
            }
        });
        eventRequest.send(JourneyDetailsActivity2.this);


    }



}
