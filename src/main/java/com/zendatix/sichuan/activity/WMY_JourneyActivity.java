/*
 * Shows the user's scored journeys for one of three periods (week, month or year) in a list, with
 * one tab button per period. A tab click first shows that period's cached list, then sends a
 * signed ScoreRequest for the period. The callback refills that period's list from the "journeys"
 * array, and rebinds the adapter only if that period is still the selected one. The three lists
 * live as long as the activity and are shared by reference with JourneyAdapter. The adapter draws
 * each Journey with a color and background picked by getScoreColor and getScoreBackground.
 * initViews must run before initData, because the load callback uses both the list view and the
 * adapter.
 */
package com.zendatix.sichuan.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.ScoreRequest;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.WMY_JourneyRequestModel;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WMY_JourneyActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * It gets an adapter only when the first response for the selected period arrives, so until
	 * then it shows no rows.
	 */
	private ListView listView;
	private ImageButton backButton;
	/**
	 * Created in initData before the first load. It holds whichever period list was last given to
	 * it, by reference, so clearing or filling that list changes what it shows at the next
	 * notifyDataSetChanged.
	 */
	private JourneyAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wmy_journey);
		
		initViews();
		initData();
	}
	
	/**
	 * Binds the list, the back button and the three tab buttons, and makes this activity their
	 * click listener; initData depends on these fields being set.
	 */
	private void initViews()
	{
		listView=findViewById(R.id.wmy_listView);
		backButton=findViewById(R.id.btn_back);
		weekButton=findViewById(R.id.wmy_btn_w);
		monthButton=findViewById(R.id.wmy_btn_m);
		yearButton=findViewById(R.id.wmy_btn_y);
		weekButton.setOnClickListener(this);
		monthButton.setOnClickListener(this);
		yearButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * The adapter is created before the first request so the callback has one to bind. The first
	 * load is the week period, which matches the initial value of selectedType.
	 */
	private void initData()
	{
		adapter=new JourneyAdapter(WMY_JourneyActivity.this);
		loadJourneys(weekType);
	}
	
    private Button weekButton,monthButton,yearButton;
    private final String TAG="WMY_JourneyActivity";
    
    /**
     * Per-period caches: each is cleared and refilled only by the callback of its own period's
     * request, and is shown at once on a tab click while the fresh data is still on its way.
     */
    private List<Journey> weekJourneys=new ArrayList<Journey>();
    private List<Journey> monthJourneys=new ArrayList<Journey>();
    private List<Journey> yearJourneys=new ArrayList<Journey>();
    
    /**
     * These are constant variables (final with constant initializers), which lets them serve as
     * case labels in the switches of loadJourneys; dropping final would break those switches. They
     * are also the period value handed to ScoreRequest.
     */
    private final int weekType=0;
    private final int monthType=1;
    private final int yearType=2;
    /** The tab last asked for: only its answer is shown */
    private int selectedType=weekType;

	/**
	 * Each tab case shows its cached list first, then sends a fresh request. It then marks its own
	 * button pressed (white text, pressed background) and restores the other two to the normal
	 * color and background.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.wmy_btn_w:
			adapter.setItems(weekJourneys);
			adapter.notifyDataSetChanged();
			loadJourneys(weekType);
			
			weekButton.setTextColor(Color.WHITE);
			monthButton.setTextColor(getResources().getColor(R.color.colorHome));
			yearButton.setTextColor(getResources().getColor(R.color.colorHome));
			
			weekButton.setBackgroundResource(R.drawable.wmy_left_press);
			monthButton.setBackgroundResource(R.drawable.wmy_center_normal);
			yearButton.setBackgroundResource(R.drawable.wmy_right_normal);
			break;
		case R.id.wmy_btn_m:
			adapter.setItems(monthJourneys);
			adapter.notifyDataSetChanged();
			loadJourneys(monthType);
			
			weekButton.setTextColor(getResources().getColor(R.color.colorHome));
			monthButton.setTextColor(Color.WHITE);
			yearButton.setTextColor(getResources().getColor(R.color.colorHome));
			
			weekButton.setBackgroundResource(R.drawable.wmy_left_normal);
			monthButton.setBackgroundResource(R.drawable.wmy_center_press);
			yearButton.setBackgroundResource(R.drawable.wmy_right_normal);
			break;
		case R.id.wmy_btn_y:
			adapter.setItems(yearJourneys);
			adapter.notifyDataSetChanged();
			loadJourneys(yearType);
			
			weekButton.setTextColor(getResources().getColor(R.color.colorHome));
			monthButton.setTextColor(getResources().getColor(R.color.colorHome));
			yearButton.setTextColor(Color.WHITE);
			
			weekButton.setBackgroundResource(R.drawable.wmy_left_normal);
			monthButton.setBackgroundResource(R.drawable.wmy_center_normal);
			yearButton.setBackgroundResource(R.drawable.wmy_right_press);
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	/**
	 * Records the period as selected before sending, so that a slower answer to an earlier tab can
	 * be recognized as stale. The request carries the user's app id and device token from
	 * UserModel and is sent signed.
	 */
	public void loadJourneys(final int type)
	{
		selectedType=type;
		WMY_JourneyRequestModel model=new WMY_JourneyRequestModel();
		model.setAppId(UserModel.getInstance().getmAppId());
		model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		ScoreRequest request=new ScoreRequest(model, type);
		request.setSigned(true);
		request.setListener(new BaseRequest.Callback() 
		{
			@Override
			public void onResult(BaseRequest request) 
			{
				if(GeneralUtils.isRequestSuccessful(request))
				{
					try 
					{
						// The success flag is read first, so a response that lacks it throws into
						// the catch before the cached list is touched.
						boolean success=request.getResponseJson().getBoolean("success");
						// The period's list is cleared whatever the success flag says; when it is
						// false, the error dialog is shown and parsing still goes on.
						switch (type)
						{
						case weekType:
							weekJourneys.clear();
							break;
						case monthType:
							monthJourneys.clear();
							break;
						case yearType:
							yearJourneys.clear();
							break;
						}
						if(!success)
						{
							showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
						}
						// getJSONArray throws when "journeys" is absent, which lands in the catch
						// with the period's list already empty.
						JSONArray array=request.getResponseJson().getJSONArray("journeys");
						Logger.logMessage(TAG, "array = "+array.toString());
						Logger.logMessage(TAG, "array.length = "+array.length());
						// Each listed key is required: a missing or non-convertible value throws,
						// so parsing stops at that journey and the list keeps only the journeys
						// before it.
						for (int i = 0; i < array.length(); i++) 
						{
							JSONObject object=array.getJSONObject(i);
							Journey journey=new Journey();
							journey.setAccelScore(object.getInt("accelScore"));
							journey.setAreaScore(object.getInt("areaScore"));
							journey.setDecelScore(object.getInt("decelScore"));
							journey.setDistanceScore(object.getInt("distanceScore"));
							journey.setDistanceTravelled(object.getDouble("distanceTravelled"));
							journey.setDurationScore(object.getInt("durationScore"));
							journey.setNightScore(object.getInt("nightScore"));
							journey.setRiskScore(object.getInt("riskScore"));
							journey.setSpeedScore(object.getInt("speedScore"));
							journey.setStartTime(object.getString("startTime"));
							journey.setDistanceUnits(object.getString("distanceUnits"));
							journey.setDuration(object.getString("duration"));
							journey.setEndTime(object.getString("endTime"));
							switch (type)
							{
							case weekType:
								weekJourneys.add(journey);
								break;
							case monthType:
								monthJourneys.add(journey);
								break;
							case yearType:
								yearJourneys.add(journey);
								break;
							}
						}
						// An answer for a period the user has left still refreshes that period's
						// cache but is not displayed. For example, week is requested, then month
						// is tapped, then the week answer arrives: selectedType is 1 and type is
						// 0, so the method returns after filling weekJourneys.
						if(type!=selectedType)
						{
							return;
						}
						switch (type)
						{
						case weekType:
							adapter.setItems(weekJourneys);
							break;
						case monthType:
							adapter.setItems(monthJourneys);
							break;
						case yearType:
							adapter.setItems(yearJourneys);
							break;
						}
						// This is the only place the list view receives an adapter; later calls
						// rebind the same adapter instance.
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (Exception e) 
					{
						// On any parse error the adapter is still notified, so the list redraws
						// from whatever its current list holds.
						e.printStackTrace();
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					// A request judged unsuccessful by GeneralUtils.isRequestSuccessful leaves
					// every cached list as it was.
					showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
				}
			}
		});
		request.send(WMY_JourneyActivity.this);
	}
	
	/**
	 * Plain holder for one parsed journey; values are stored as the server sent them, with the
	 * times and the duration kept as strings.
	 */
	class Journey
	{
		private int decelScore;
		private String distanceUnits;
		private int distanceScore;
		private int riskScore;
		private String endTime;
		private int nightScore;
		private String startTime;
		private int areaScore;
		private String duration;
		private double distanceTravelled;
		private int accelScore;
		private int speedScore;
		private int durationScore;
		
		public int getDecelScore() 
		{
			return decelScore;
		}
		public void setDecelScore(int decelScore) 
		{
			this.decelScore = decelScore;
		}
		public void setDistanceUnits(String distanceUnits) 
		{
			this.distanceUnits = distanceUnits;
		}
		public int getDistanceScore()
		{
			return distanceScore;
		}
		public void setDistanceScore(int distanceScore) 
		{
			this.distanceScore = distanceScore;
		}
		public int getRiskScore() 
		{
			return riskScore;
		}
		public void setRiskScore(int riskScore) 
		{
			this.riskScore = riskScore;
		}
		public void setEndTime(String endTime) 
		{
			this.endTime = endTime;
		}
		public int getNightScore() 
		{
			return nightScore;
		}
		public void setNightScore(int nightScore) 
		{
			this.nightScore = nightScore;
		}
		public String getStartTime() 
		{
			return startTime;
		}
		public void setStartTime(String startTime)
		{
			this.startTime = startTime;
		}
		public int getAreaScore() 
		{
			return areaScore;
		}
		public void setAreaScore(int areaScore)
		{
			this.areaScore = areaScore;
		}
		public String getDuration() 
		{
			return duration;
		}
		public void setDuration(String duration)
		{
			this.duration = duration;
		}
		public double getDistanceTravelled()
		{
			return distanceTravelled;
		}
		public void setDistanceTravelled(double distanceTravelled)
		{
			this.distanceTravelled = distanceTravelled;
		}
		public int getAccelScore()
		{
			return accelScore;
		}
		public void setAccelScore(int accelScore) 
		{
			this.accelScore = accelScore;
		}
		public int getSpeedScore() 
		{
			return speedScore;
		}
		public void setSpeedScore(int speedScore)
		{
			this.speedScore = speedScore;
		}
		public int getDurationScore() 
		{
			return durationScore;
		}
		public void setDurationScore(int durationScore)
		{
			this.durationScore = durationScore;
		}
	}

	/**
	 * Renders the list last passed to setItems. items stays null until then, so setItems must be
	 * called before the adapter is attached to a list view, since getCount dereferences it.
	 */
	public class JourneyAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater inflater;
		private List<Journey> items;
		
		public JourneyAdapter(Context context)
		{
			this.context=context;
			inflater=LayoutInflater.from(context);
		}
		
		public void setItems(List<Journey> items)
		{
			this.items=items;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// The row id is simply the position, so ids are not stable across refills.
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder kept in the view's tag, so the findViewById
		 * lookups run only once per inflated row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder=null;
			if(convertView==null)
			{
				viewHolder=new ViewHolder();
				convertView=inflater.inflate(R.layout.item_wmy_journey, null);
				viewHolder.riskScoreView=convertView.findViewById(R.id.tv_riskScore);
				viewHolder.startTimeView=convertView.findViewById(R.id.tv_startTime);
				viewHolder.distanceView=convertView.findViewById(R.id.tv_distanceTravelled);
				viewHolder.durationView=convertView.findViewById(R.id.tv_duration);
				viewHolder.speedScoreView=convertView.findViewById(R.id.tv_speedScore);
				viewHolder.accelScoreView=convertView.findViewById(R.id.tv_accelScore);
				viewHolder.decelScoreView=convertView.findViewById(R.id.tv_decelScore);
				viewHolder.nightScoreView=convertView.findViewById(R.id.tv_nightScore);
				viewHolder.areaScoreView=convertView.findViewById(R.id.tv_areaScore);
				viewHolder.durationScoreView=convertView.findViewById(R.id.tv_durationScore);
				viewHolder.distanceScoreView=convertView.findViewById(R.id.tv_distanceScore);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// The risk score gets only a text color. The seven component scores below get both a
			// color and a background, taken from the same score bands.
			viewHolder.riskScoreView.setText(""+items.get(position).getRiskScore());
			viewHolder.riskScoreView.setTextColor(getScoreColor(items.get(position).getRiskScore()));
			// Duration and distance carry fixed Chinese labels. The distance prints the double's
			// default string followed by km, so 12.5 shows as 12.5km.
			viewHolder.durationView.setText("行驶时间："+items.get(position).getDuration());
			viewHolder.distanceView.setText("行驶距离："+items.get(position).getDistanceTravelled()+"km");
			viewHolder.startTimeView.setText(""+items.get(position).getStartTime());
			viewHolder.speedScoreView.setText(""+items.get(position).getSpeedScore());
			viewHolder.speedScoreView.setTextColor(getScoreColor(items.get(position).getSpeedScore()));
			viewHolder.speedScoreView.setBackgroundResource(getScoreBackground(items.get(position).getSpeedScore()));
			viewHolder.accelScoreView.setText(""+items.get(position).getAccelScore());
			viewHolder.accelScoreView.setTextColor(getScoreColor(items.get(position).getAccelScore()));
			viewHolder.accelScoreView.setBackgroundResource(getScoreBackground(items.get(position).getAccelScore()));
			viewHolder.decelScoreView.setText(""+items.get(position).getDecelScore());
			viewHolder.decelScoreView.setTextColor(getScoreColor(items.get(position).getDecelScore()));
			viewHolder.decelScoreView.setBackgroundResource(getScoreBackground(items.get(position).getDecelScore()));
			viewHolder.nightScoreView.setText(""+items.get(position).getNightScore());
			viewHolder.nightScoreView.setTextColor(getScoreColor(items.get(position).getNightScore()));
			viewHolder.nightScoreView.setBackgroundResource(getScoreBackground(items.get(position).getNightScore()));
			viewHolder.areaScoreView.setText(""+items.get(position).getAreaScore());
			viewHolder.areaScoreView.setTextColor(getScoreColor(items.get(position).getAreaScore()));
			viewHolder.areaScoreView.setBackgroundResource(getScoreBackground(items.get(position).getAreaScore()));
			viewHolder.durationScoreView.setText(""+items.get(position).getDurationScore());
			viewHolder.durationScoreView.setTextColor(getScoreColor(items.get(position).getDurationScore()));
			viewHolder.durationScoreView.setBackgroundResource(getScoreBackground(items.get(position).getDurationScore()));
			viewHolder.distanceScoreView.setText(""+items.get(position).getDistanceScore());
			viewHolder.distanceScoreView.setTextColor(getScoreColor(items.get(position).getDistanceScore()));
			viewHolder.distanceScoreView.setBackgroundResource(getScoreBackground(items.get(position).getDistanceScore()));
			return convertView;
		}
		
		/**
		 * Caches the eleven text views of one row; it is stored as that row's tag.
		 */
		public final class ViewHolder
		{ 
		    public TextView riskScoreView;
		    public TextView startTimeView;
		    public TextView distanceView;
		    public TextView durationView;
		    public TextView speedScoreView;
		    public TextView accelScoreView;
		    public TextView decelScoreView;
		    public TextView nightScoreView;
		    public TextView areaScoreView;
		    public TextView durationScoreView;
		    public TextView distanceScoreView;
		}
	}

	/**
	 * Maps a score to a color band: 90 and above yellow, 70 to 89 blue, 60 to 69 green, below 60
	 * red. For example, 85 gives blue, 65 gives green and 59 gives red; negative scores also fall
	 * in the red band.
	 */
	private int getScoreColor(int score)
	{
		if(score>=90)
		{
			return getResources().getColor(R.color.journey_yellow);
		}
		else if(score>=70&&score<90)
		{
			return getResources().getColor(R.color.journey_blue);
		}
		else if(score>=60&&score<70)
		{
			return getResources().getColor(R.color.journey_green);
		}
		else if(score<60)
		{
			return getResources().getColor(R.color.journey_red);
		}
		return getResources().getColor(R.color.journey_blue);
	}
	
	/**
	 * Uses the same band boundaries as getScoreColor but returns drawable ids, so a score's text
	 * color and background match by band. Keep the thresholds of both methods in step.
	 */
	private int getScoreBackground(int score)
	{
		if(score>=90)
		{
			return R.drawable.wmy_yellow;
		}
		else if(score>=70&&score<90)
		{
			return R.drawable.wmy_blue;
		}
		else if(score>=60&&score<70)
		{
			return R.drawable.wmy_green;
		}
		else if(score<60)
		{
			return R.drawable.wmy_red;
		}
		return R.drawable.wmy_yellow;
	}
}
