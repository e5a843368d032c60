/*
 * Holds one journey's summary (distance, scores, event counts, addresses, start and end times)
 * together with its list of journey events. The summary and the events come from separate JSON
 * inputs. populateFromJSON fills the scalar fields and empties the list, and
 * populateFromJSONOnlyEvnet then rebuilds the list, so calling them in that order keeps both. The
 * object crosses component boundaries as a Parcelable, and its Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. Display helpers format the times and addresses, and
 * an optional request model marks a journey as needing upload.
 */
package com.zendatix.sichuan.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendatix.sichuan.models.requestModels.ProcessJourneyRequestModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyDetailsModel extends BaseModel implements Parcelable {
	/**
	 * Starts as an empty list. Both populate methods replace it with a new list rather than
	 * clearing it, so a list obtained earlier from getEvents is left untouched by them.
	 */
	private ArrayList<JourneyEventModel> mEvents = new ArrayList<JourneyEventModel>();
	private Double mDistanceTravelled;
	private String mDistanceUnits;
	private Integer mRiskScore;
	private Integer mAccelScore;
	private Integer mDecelScore;
	private Integer mSpeedScore;
	
	private Integer mNightScore;
	private Integer mAreaScore;
    private Integer mDurationScore;
    private Integer mDistanceScore;
    
    private Integer mNightFlag;
    private Integer mIntegral;
    private Integer mAccelCount;
    private Integer mDecelCount;
    private Integer mOverSpeedCount;
    
	
	private String mIdlingtime;
	private String mStartAddress;
	private String mEndAddress;
	private Date mStartTime;
	private Date mEndTime;
	private String mDuration;
	private Double mGiveMoney;
	private String mCeiShi;
	
	/**
	 * Neither written to nor read from a Parcel, so an instance rebuilt from a Parcel has none and
	 * getRequiresUploading returns false for it.
	 */
	private ProcessJourneyRequestModel mProcessJourneyRequestModel;
	
	public JourneyDetailsModel() {
		super();
	}
	
	/**
	 * Reads the fields in the same order writeToParcel writes them. Adding, removing or moving a
	 * field in one method without the other shifts every later value.
	 */
	public JourneyDetailsModel(Parcel in) {
		super();
		// Elements that are not JourneyEventModel instances are dropped, so the rebuilt list can
		// be shorter than the written array.
		for (Object obj : in.readArray(JourneyEventModel.class.getClassLoader())) {
			if (obj instanceof JourneyEventModel)
				mEvents.add((JourneyEventModel) obj);
		}
		mDistanceTravelled = in.readDouble();
		mDistanceUnits = in.readString();
		mRiskScore = in.readInt();
		mAccelScore = in.readInt();
		mDecelScore = in.readInt();
		mSpeedScore = in.readInt();
		mIdlingtime = in.readString();
		mStartAddress = in.readString();
		mEndAddress = in.readString();
		// Times travel as epoch milliseconds, so the instant is kept whatever the time zone on
		// either side.
		mStartTime = new Date(in.readLong());
		mEndTime = new Date(in.readLong());
		mDuration = in.readString();
		mGiveMoney=in.readDouble();
		mCeiShi=in.readString();
		
		mNightScore=in.readInt();
	    mAreaScore=in.readInt();
	    mDurationScore=in.readInt();
	    mDistanceScore=in.readInt();
	    mNightFlag=in.readInt();
	    mIntegral=in.readInt();
	    mAccelCount=in.readInt();
	    mDecelCount=in.readInt();
	    mOverSpeedCount=in.readInt();
	}
	
	/**
	 * Replaces the event list with an empty one, then copies the summary fields. A missing or
	 * mistyped summary key gives 0 or "". A missing or unparsable time throws, is printed and
	 * stops the copy. Events are not read here; populateFromJSONOnlyEvnet fills them.
	 */
	public void populateFromJSON(JSONObject jsonObject) {
		mEvents = new ArrayList<JourneyEventModel>();
		try {
			mDistanceTravelled = jsonObject.optDouble("distanceTravelled", 0d);
			mDistanceUnits = jsonObject.optString("distanceUnits", "");
			mRiskScore = jsonObject.optInt("riskScore");
			mAccelScore = jsonObject.optInt("accelScore");
			mDecelScore = jsonObject.optInt("decelScore");
			mSpeedScore = jsonObject.optInt("speedScore");
			mIdlingtime = jsonObject.optString("idlingTime", "");
			mStartAddress = jsonObject.optString("startAddress", "");
			mEndAddress = jsonObject.optString("endAddress", "");
			mGiveMoney= jsonObject.optDouble("giveMoney", 0d);

            mNightScore = jsonObject.optInt("nightScore");
            mAreaScore = jsonObject.optInt("areaScore");
            mDurationScore = jsonObject.optInt("durationScore");
            mDistanceScore = jsonObject.optInt("distanceScore");
            
            mNightFlag = jsonObject.optInt("nightFlag");
            mIntegral = jsonObject.optInt("integral");
            
            mAccelCount = jsonObject.optInt("accelCount");
            mDecelCount = jsonObject.optInt("decelCount");
            mOverSpeedCount = jsonObject.optInt("overSpeedCount");
            
			// getString throws JSONException when the key is missing, unlike the opt calls above.
			// That ends the copy and leaves mStartTime, mEndTime and mDuration at their earlier
			// values.
			String start = jsonObject.getString("startTime");
			String end = jsonObject.getString("endTime");
			
			// No time zone is set, so the text is read as a wall-clock time in the device's
			// default zone.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			mStartTime = dateFormatter.parse(start);
			mEndTime = dateFormatter.parse(end);
			// Read only after both times parse, so a failed time parse leaves the duration
			// unchanged too.
			mDuration = jsonObject.getString("duration");
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each array element must be a JSON object. The first one that is not throws, is printed and
	 * stops the loop, leaving only the events added before it in the new list. An empty array
	 * yields an empty list.
	 */
	public void populateFromJSONOnlyEvnet( JSONArray eventsJSON) {
		mEvents = new ArrayList<JourneyEventModel>();
		try {
		for (int j = 0 ; j < eventsJSON.length(); j++){
			JourneyEventModel journeyEventModel = new JourneyEventModel();
			journeyEventModel.populateFromJSON(eventsJSON.getJSONObject(j));
			getEvents().add(journeyEventModel);
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    
    public Integer getmAccelCount() {
        return mAccelCount;
    }

    public void setmAccelCount(Integer mAccelCount) {
        this.mAccelCount = mAccelCount;
    }

    public Integer getmDecelCount() {
        return mDecelCount;
    }

    public void setmDecelCount(Integer mDecelCount) {
        this.mDecelCount = mDecelCount;
    }

    public Integer getmIntegral() {
        return mIntegral;
    }

    public void setmIntegral(Integer mIntegral) {
        this.mIntegral = mIntegral;
    }

    public Integer getmNightFlag() {
        return mNightFlag;
    }

    public void setmNightFlag(Integer mNightFlag) {
        this.mNightFlag = mNightFlag;
    }

    public Integer getmDistanceScore() {
        return mDistanceScore;
    }

    public void setmDistanceScore(Integer mDistanceScore) {
        this.mDistanceScore = mDistanceScore;
    }

    public Integer getmDurationScore() {
        return mDurationScore;
    }

    public void setmDurationScore(Integer mDurationScore) {
        this.mDurationScore = mDurationScore;
    }

	public Integer getmAreaScore() {
		return mAreaScore;
	}

	public void setmAreaScore(Integer mAreaScore) {
		this.mAreaScore = mAreaScore;
	}

	public Integer getmNightScore() {
		return mNightScore;
	}

	public void setmNightScore(Integer mNightScore) {
		this.mNightScore = mNightScore;
	}

	public String getmCeiShi() {
		return mCeiShi;
	}

	public void setmCeiShi(String mCeiShi) {
		this.mCeiShi = mCeiShi;
	}

	public Double getmGiveMoney() {
		return mGiveMoney;
	}

	public void setmGiveMoney(Double mGiveMoney) {
		this.mGiveMoney = mGiveMoney;
	}

	public ArrayList<JourneyEventModel> getEvents() {
		return mEvents;
	}


	public void setEvents(ArrayList<JourneyEventModel> events) {
		mEvents = events;
	}


	public Double getDistanceTravelled() {
		return mDistanceTravelled;
	}


	public void setDistanceTravelled(Double distanceTravelled) {
		mDistanceTravelled = distanceTravelled;
	}


	public String getDistanceUnits() {
		return mDistanceUnits;
	}


	public void setDistanceUnits(String distanceUnits) {
		mDistanceUnits = distanceUnits;
	}


	public Integer getRiskScore() {
		return mRiskScore;
	}


	public void setRiskScore(Integer riskScore) {
		mRiskScore = riskScore;
	}


	public Integer getAccelScore() {
		return mAccelScore;
	}


	public void setAccelScore(Integer accelScore) {
		mAccelScore = accelScore;
	}


	public Integer getDecelScore() {
		return mDecelScore;
	}


	public void setDecelScore(Integer decelScore) {
		mDecelScore = decelScore;
	}


	public Integer getSpeedScore() {
		return mSpeedScore;
	}


	public void setSpeedScore(Integer speedScore) {
		mSpeedScore = speedScore;
	}


	public String getIdlingtime() {
		return mIdlingtime;
	}


	public void setIdlingtime(String mIdlingtime) {
		this.mIdlingtime = mIdlingtime;
	}


	public String getStartAddress() {
		return mStartAddress;
	}


	public void setStartAddress(String startAddress) {
		mStartAddress = startAddress;
	}
	
	/**
	 * Turns every comma into a line break, so "A,B,C" becomes three lines.
	 */
	public String getFormattedStartAddress() {
		return getStartAddress().replace(",", "\n");
	}


	public String getEndAddress() {
		return mEndAddress;
	}


	public void setEndAddress(String endAddress) {
		mEndAddress = endAddress;
	}

	public String getFormattedEndAddress() {
		return getEndAddress().replace(",", "\n");
	}

	public Date getStartTime() {
		return mStartTime;
	}


	public void setStartTime(Date startTime) {
		mStartTime = startTime;
	}


	public Date getEndTime() {
		return mEndTime;
	}


	public void setEndTime(Date endTime) {
		mEndTime = endTime;
	}
	
	public String getDuration() {
		return mDuration;
	}


	public void setDuration(String duration) {
		this.mDuration = duration;
	}


	/**
	 * Uses only the start time and formats it in UTC as weekday, day, month and year, so the
	 * device zone does not change the result.
	 */
	public String getReadableDate() {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String readableDate = dateFormatter.format(mStartTime);
		return readableDate;
	}
	
	public String getShortStyledReadableDate() {
		return getShortStyledReadableDate(false);	
	}
	
	/**
	 * Returns the start (or end) time as an ordinal day followed by month and time, e.g. "3rd Mar 14:05".
	 */
	public String getShortStyledReadableDate(boolean endTime) {
		// Formats month and time without the day. The day is added separately below because
		// SimpleDateFormat has no ordinal-day pattern.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM HH:mm", Locale.getDefault());
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String readableDateTime = dateFormatter.format(endTime?mEndTime:mStartTime);
		
		// The day of month, 1 to 31, chooses the suffix. It is taken in UTC too.
		SimpleDateFormat dayDateFormatter = new SimpleDateFormat("d", Locale.getDefault());
		dayDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		int day = Integer.parseInt(dayDateFormatter.format(endTime?mEndTime:mStartTime));
		String dayString = ordinal_suffix_of(day) + " ";
		
		return dayString + readableDateTime;
	}
	
	/**
	 * Always shows the start time, formatted by getChinaReadableDate.
	 */
	public String getStyledReadableDate() {
		return getChinaReadableDate(false);
	}
	
	public String getChinaReadableDate(boolean endTime) {
		// No time zone is set, so unlike the two helpers above this shows the time in the device
		// default zone, the zone populateFromJSON parsed in. Month and day are two digits each, so
		// month 3 shows as 03.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
		String readableDateTime = dateFormatter.format(endTime?mEndTime:mStartTime);
		return readableDateTime;
	}
	
	/**
	 * Picks the English suffix from the last digit, while the last two digits force 11, 12 and 13
	 * to "th". 1 gives 1st and 22 gives 22nd. 13 has j=3 but k=13, so it gives 13th. Any other
	 * day, e.g. 4 or 30, gets "th".
	 */
	public String ordinal_suffix_of(int day) {
	    int j = day % 10;
	    int k = day % 100;
	    if (j == 1 && k != 11) {
	        return day + "st";
	    }
	    if (j == 2 && k != 12) {
	        return day + "nd";
	    }
	    if (j == 3 && k != 13) {
	        return day + "rd";
	    }
	    return day + "th";
	}


	/**
	 * 0 means the Parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeArray records each element's class, which lets readArray in the Parcel constructor
		// rebuild the events with the given class loader.
		out.writeArray(mEvents.toArray());
		out.writeDouble(mDistanceTravelled);
		out.writeString(mDistanceUnits);
		// Boxed fields are unboxed when written, so every Integer and Double field and both times
		// must be non-null before writing. The String fields may be null.
		out.writeInt(mRiskScore);
		out.writeInt(mAccelScore);
		out.writeInt(mDecelScore);
		out.writeInt(mSpeedScore);
		out.writeString(mIdlingtime);
		out.writeString(mStartAddress);
		out.writeString(mEndAddress);
		out.writeLong(mStartTime.getTime());
		out.writeLong(mEndTime.getTime());
		out.writeString(mDuration);
		
		out.writeDouble(mGiveMoney);
		out.writeString(mCeiShi);
		
		out.writeInt(mNightScore);
		out.writeInt(mAreaScore);
		out.writeInt(mDurationScore);
		out.writeInt(mDistanceScore);
		out.writeInt(mNightFlag);
		out.writeInt(mIntegral);
		out.writeInt(mAccelCount);
		out.writeInt(mDecelCount);
		out.writeInt(mOverSpeedCount);
		
	}
	
	/**
	 * Android looks up this static CREATOR field to rebuild instances. createFromParcel delegates
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<JourneyDetailsModel> CREATOR = new Parcelable.Creator<JourneyDetailsModel>() {
		public JourneyDetailsModel createFromParcel(Parcel in) {
			return new JourneyDetailsModel(in);
		}
		
		public JourneyDetailsModel[] newArray(int size) {
			return new JourneyDetailsModel[size];
		}
	};
	
	/**
	 * True exactly when a request model has been set and not since cleared with null.
	 */
	public Boolean getRequiresUploading() {
		return mProcessJourneyRequestModel != null;
	}
	
	public ProcessJourneyRequestModel getProcessJourneyRequestModel() {
		return mProcessJourneyRequestModel;
	}
	
	public void setProcessJourneyRequestModel(ProcessJourneyRequestModel processJourneyRequestModel) {
		mProcessJourneyRequestModel = processJourneyRequestModel;
	}
	
	private static final int SECONDS_IN_A_MINUTE = 60;
	private static final int MINUTES_IN_AN_HOUR = 60;
	
	/**
	 * E.g. 2 hours gives 2 * 60 * 60 = 7200 seconds.
	 */
	private int hoursToSeconds(int hours) {
		return hours * MINUTES_IN_AN_HOUR * SECONDS_IN_A_MINUTE;
	}
	
	/**
	 * E.g. 5 minutes gives 5 * 60 = 300 seconds.
	 */
	private int minutesToSeconds(int minutes) {
		return minutes * SECONDS_IN_A_MINUTE;
	}
}
