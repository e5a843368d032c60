/*
 * Turns AMap location fixes into journey start and stop decisions, running one client in one of
 * three modes held in currentMode. In GPS no-journey mode it asks for 1-second fixes and starts a
 * journey after two fast fixes in a row. During a journey it stores points in JourneyRecorder and
 * ends the journey after a long run of slow fixes, 30 steps at walking speed, or 10 minutes
 * without a GPS fix. In network mode it estimates speed from three distinct fixes to switch back
 * to GPS. Timers move between the modes, and init must run before start or any mode setter because
 * they use the client it builds.
 */
package com.evvirix.journey.tracker;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.CountDownTimer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evvirix.journey.accel.AccelMonitor;
import com.evvirix.journey.event.LocationRecord;
import com.evvirix.journey.utils.AccelLog;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyRecorder;
import com.evvirix.journey.utils.StepDetector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Gets every fix from the client as its listener; one shared instance comes from getInstance,
 * while the speeds and counters are static so the static getters can read them.
 */
public class JourneyTracker implements AMapLocationListener {
	private static final String TAG = "JourneyTracker";

	private static JourneyTracker instance = null; // 单例对象
	private Context context;
	private SensorManager sensorManager;
	private CountDownTimer switchNetModeTimer;
	private CountDownTimer switchGPSNoJourneyModeTimer;
	private StopListener mOnTravelEndListener;
	private StartListener mOnTravelStartListener;

	// GPS点数据结构
	private static double lastLatitude = 0.0;
	private static double lastLongitude = 0.0;
	private static double beforeLastLatitude = 0.0;
	private static double beforeLastLongitude = 0.0;
	/**
	 * Speed of the latest fix in m/s; in network mode it holds the estimated speed instead. The
	 * step listener reads it to tell walking from driving.
	 */
	private static float lastSpeed = 0.0F;
	/**
	 * In journey mode this is set from lastSpeed on every second fix, so it lags the current speed
	 * by one or two fixes.
	 */
	private static float beforelastSpeed = 0.0F;
	private static int currenrStopLocationCount = 0; // 速度不大于STOP_SPEED或大于MAX_SPEED的连续gps数据点个数
	private static int currentGpsStartJourneyCount = 0; // 连续满足速度不小于START_SPEED的gps数据点个数
	private static int currentOpenGpsCount = 0;
	
	// 计时器
	private CountDownTimer gpsTimeOutTimer; // 行程中gps定位超时计时器

	private final double START_SPEED = 4.16; // 开始行程判定速度，约15km/h
	private final double STOP_SPEED = 2.8; // 结束行程判定速度，约10.08km/h
	private final double MAX_SPEED = 55.0; // 最大判定速度，约200km/h
	private int speedCount = 0; // 点计数，每2个点更新一次beforelastSpeed
	private final int STOP_LOCATION_COUNT = 600; // 连续低速gps点个数，超过视为停车
	/**
	 * Steps counted while lastSpeed is at most STOP_SPEED; reaching this during a journey ends it.
	 */
	private final int MAX_STEP = 30; // 最大允许步数，超过认为停车
	private final int ALLOW_GPS_START_JOURNER = 2; // 连续满足开始速度的gps数据点个数，达到即开始行程
	private final int ALLOW_OPEN_GPS_NUM = 1; // 允许开启GPS的次数

	/**
	 * Keeps the accelerometer listener from being registered twice, or unregistered when it was
	 * never registered.
	 */
	private boolean isRegisterSensor = false;
	private double lastLocationTime = 0.0;
	private double currentTime = 0.0;



	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// 高德定位客户端
	private AMapLocationClient locationClient = null;
	// 定位参数设置
    private AMapLocationClientOption locationOption = null;

	private final String GPS_IN_JOURNEY_MODE = "GPS_IN_JOURNEY_MODE"; // 行程中的GPS定位模式
	private final String GPS_NO_JOURNEY_MODE = "GPS_NO_JOURNEY_MODE"; // 行程之外的GPS定位模式
	private final String NET_LOCATION_MODE = "NET_LOCATION_MODE"; // 网络定位模式
	/**
	 * Starts as the text "null", not a null reference, so the equals calls never throw and the
	 * first mode setter after init always applies.
	 */
	private String currentMode = "null";

	/**
	 * Network fixes are requested every 5000 ms, and the speed estimate in onLocationChanged
	 * divides by 5 seconds to match.
	 */
	private final int NET_LOCATION_INTERVAL = 5000;
	/**
	 * Both GPS modes use this interval, so each asks for a fix every second.
	 */
	private final int GPS_IN_JOURNEY_LOCATION_INTERVAL = 1000;

	/**
	 * Holds up to 4 journey fixes for turn detection; it is cleared on each check and at journey
	 * stop.
	 */
	private ArrayList<AMapLocation> swerveLocationBuffer = new ArrayList<AMapLocation>();
	/**
	 * Collects up to 3 network fixes with distinct coordinates, to estimate speed.
	 */
	private ArrayList<AMapLocation> networkLocationBuffer = new ArrayList<AMapLocation>();
	
	private AccelMonitor accelMonitor;

	private AMapLocation currentLocation;

	public void setContext(Context context) {
		this.context = context;
	}

	public static JourneyTracker getInstance() {
		if (instance == null) {
			instance = new JourneyTracker();
		}
		return instance;
	}

	/**
	 * Called on every start command of the service. Only the first call after construction or
	 * stop builds the timers and the client; later calls return at once.
	 */
	public void init(Context context) {
		// The client is non-null only between init and stopLocation, so this check makes init run
		// once per such cycle.
		if (locationClient != null) {
			return;
		}
		this.context = context;

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		// 40秒内如果还没开始行程，则切换成网络定位
		switchNetModeTimer = new CountDownTimer(40000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				// If a journey has started, the mode is now in-journey and this timer does
				// nothing.
				if(currentMode.equals(GPS_NO_JOURNEY_MODE)){
					AccelLog.LogMessage(TAG, "60s内没启动，切回网络定位模式");
					setNetMode();
				}
			}
		};

		// Restarts itself in onFinish, so it fires every 10 minutes until stopLocation cancels it.
		switchGPSNoJourneyModeTimer = new CountDownTimer(10*60*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
            @Override
            public void onFinish() {
				//每十分钟切换回GPS模式
				if(currentMode.equals(NET_LOCATION_MODE)) {
					AccelLog.LogMessage(TAG, "every 10 mins, switch to GPS no journey mode !");
					setGPSNoJourneyMode();
				}
				switchGPSNoJourneyModeTimer.cancel();
				switchGPSNoJourneyModeTimer.start();
            }
        };
		switchGPSNoJourneyModeTimer.start();

		// GPS模式如果10分钟内没有一个数据，结束行程
		gpsTimeOutTimer = new CountDownTimer(10*60*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Each GPS fix during a journey restarts this timer, so it only finishes after 10
				// minutes with no GPS fix.
				if(currentMode.equals(GPS_IN_JOURNEY_MODE)){
					stopJourney();
				}
			}
		};

		StepDetector.getInstance().setStepListener(new StepDetector.StepListener() {
			@Override
			public void onStep() {
				// The accelerometer is registered only during a journey, so steps arrive only
				// then; any speed above 2.8 m/s treats the steps as vehicle shake and resets them.
				if(lastSpeed > STOP_SPEED) {//如果当前行驶速度大于静止速度，计步器归0
					StepDetector.stepCount = 0;
				} else if(StepDetector.stepCount >= MAX_STEP) {//行驶速度不大于停止速度，同时计步达到MAX_STEP
					if(currentMode.equals(GPS_IN_JOURNEY_MODE)){
						//停止行程
						stopJourney();
					}

					// Also resets when not in journey mode, so 30 steps taken at low speed never
					// carry over.
					StepDetector.stepCount = 0;
				}
			}
		});

		locationClient = new AMapLocationClient(context);
		locationClient.setLocationListener(this);
		locationOption = new AMapLocationClientOption();
		//默认设置为GPS模式
		setGPSNoJourneyMode();

		//启动定位
		locationClient.stopLocation();
		locationClient.startLocation();
	}

	//GPS无行程模式
	private void setGPSNoJourneyMode(){
		// Skipping a repeated call keeps the 40-second timer from restarting and giving extra
		// time.
		if(!currentMode.equals(GPS_NO_JOURNEY_MODE)) {
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
			// m秒定位一次。
			locationOption.setInterval(GPS_IN_JOURNEY_LOCATION_INTERVAL);
			locationClient.setLocationOption(locationOption);

			currentMode = GPS_NO_JOURNEY_MODE; // 标记当前设置的位置获取模式

			//开始定时器，40秒内如果没开始行程，切换回网络模式
			switchNetModeTimer.cancel();
			// Each entry to this mode allows 40 seconds to find two fast fixes; if none come, the
			// timer drops back to network mode.
			switchNetModeTimer.start();
		}
	}

	//GPS有行程时模式
	public void setGPSInJourneyMode(){
		// The mode guard means startJourney can call this without reapplying the client option.
		if(!currentMode.equals(GPS_IN_JOURNEY_MODE)) {
			AccelLog.LogMessage(TAG,"GPS_IN_JOURNEY_LOCATION_INTERVAL == "+GPS_IN_JOURNEY_LOCATION_INTERVAL);
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
			// 使用gps
			locationOption.setGpsFirst(true);
			// m秒定位一次。
			locationOption.setInterval(GPS_IN_JOURNEY_LOCATION_INTERVAL);
			locationClient.setLocationOption(locationOption);

			// Setting this mode enables stopJourney, the GPS timeout and the step-based stop,
			// which all check for it.
			currentMode = GPS_IN_JOURNEY_MODE; // 标记当前设置的位置获取模式
		}
	}

	// 设置网络定位模式
	private void setNetMode() {
		if(!currentMode.equals(NET_LOCATION_MODE)) {
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			// m秒定位一次。
			locationOption.setInterval(NET_LOCATION_INTERVAL);
			// 设置定位参数
			locationClient.setLocationOption(locationOption);
			currentMode = NET_LOCATION_MODE;
		}
	}

	/**
	 * Starts the fixes of the client built by init; the client ignores a start while running.
	 */
	public void start() {
		// Needs init to have run first, because locationClient is only built there.
		locationClient.startLocation();
	}

	/**
	 * Ends a running journey, then stopLocation cancels the timers and destroys the client, so the
	 * next init builds them again and sets the mode on the new client.
	 */
	public void stop() {
		if (locationClient != null) {
			// stopJourney must come first because it calls setNetMode, which uses the client and
			// option that stopLocation sets to null.
			stopJourney();
			stopLocation();
		}
	}

	/**
	 * After this, locationClient and locationOption are null until init runs again, and the mode
	 * setters use both, so the timers that call them are cancelled and the mode is cleared for init
	 * to set again.
	 */
	public void stopLocation() {
		if (locationClient != null) {
			switchNetModeTimer.cancel();
			switchGPSNoJourneyModeTimer.cancel();
			gpsTimeOutTimer.cancel();
			currentMode = "null";
			// 停止定位后，本地定位服务并不会被销毁
			locationClient.stopLocation();
			// 销毁定位客户端，同时销毁本地定位服务。
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// With auto mode off, a fix is dropped before currentLocation changes or the broadcast
		// goes out.
		if (!JourneyConfig.isAutoMode) {
			AccelLog.LogMessage(TAG, "isAutoMode == false, return!");
			return;
		}
		if (location != null) {
			AccelLog.LogMessage(TAG, timeFormat.format(location.getTime())
					+ "     " + (location.getTime() / 1000)
					+ "     " + location.getProvider()
					+ "     " + location.getLatitude()
					+ "     " + location.getLongitude()
					+ "     " + location.getAccuracy()
					+ "     " + lastSpeed
					+ "     " + location.getSatellites());

			currentLocation = location;
			// CentralService listens for this broadcast.
			Intent intent = new Intent("LocationChangeReceive");
			intent.putExtra("longitude", location.getLongitude());
			intent.putExtra("latitude", location.getLatitude());
			// Sent for every fix in every mode, before the mode branch runs.
			context.sendBroadcast(intent);

			switch(currentMode){
				case GPS_IN_JOURNEY_MODE:{
					//拐点识别
					if (swerveLocationBuffer.size() < 4) {
						// The buffer fills with 4 fixes, and the fifth triggers the check and
						// clears it, so turns are checked on fixes 1 to 4 of every 5.
						swerveLocationBuffer.add(location);
					} else {
						// Compares the bearings of the 1st and 4th buffered fixes, wrapped to at
						// most 180°, so 350° against 10° counts as 20°. On a turn, all 4
						// fixes are stored regardless of the storing interval, and the fix that
						// triggered the check is not buffered.
						if (180 - Math.abs(Math.abs(swerveLocationBuffer.get(3).getBearing()
								- swerveLocationBuffer.get(0).getBearing()) - 180) > 60) {
							AccelLog.LogMessage(TAG, "turning ！！！");
							for (int i = 0; i < swerveLocationBuffer.size(); i++) {
								JourneyRecorder.addPoint(new LocationRecord(swerveLocationBuffer.get(i), accelMonitor.getLastForce(),""), context);
							}
						}
						swerveLocationBuffer.clear();
					}

					// With this counter, fixes 2, 4 and 6 copy the speeds of fixes 1, 3 and 5 into
					// beforelastSpeed.
					speedCount++;
					if (speedCount >= 2) { // 每2个点保存一次之前的速度，为判断行程是否结束提供速度数据
						beforelastSpeed = lastSpeed;
						speedCount = 0;
					}
					// 记录当前速度，更新当前速度
					lastSpeed = location.getSpeed();

					//结束行程检测
					if ((lastSpeed <= STOP_SPEED) || (lastSpeed > MAX_SPEED)) {
						//连续n个点速度小于静止速度，结束行程
						currenrStopLocationCount++;
						// At the requested 1-second interval, 600 slow or impossible fixes take
						// about 10 minutes.
						if (currenrStopLocationCount >= STOP_LOCATION_COUNT) {
							//停止行程
							stopJourney();
							currenrStopLocationCount = 0;
							// Leaving the switch here skips storing this fix and restarting the
							// GPS timeout. The mode is now network, so that timeout's onFinish
							// does nothing.
							break;
						}
					} else {
						//如果不是不断多个点连续静止，视为未静止状态，重置累计次数
						currenrStopLocationCount = 0;
					}
					//存储当前行程位置点
					//如果还没有行程点
					if (JourneyRecorder.points.size() == 0 && location.getProvider().equals("gps")) {
						// The first point of a journey must come from GPS; earlier network fixes
						// are not stored.
						JourneyRecorder.addPoint(new LocationRecord(location, accelMonitor.getLastForce(),""), context);
					} else if (JourneyRecorder.points.size() > 0) {
						//如果已经有行程点
						int lastOne = JourneyRecorder.points.size() - 1;
						//上次存储行程点的时间戳，跟每次定位的时间戳无关
						long lastOneTime = JourneyRecorder.points.get(lastOne).timestamp;
						// The stored timestamp is compared against System.currentTimeMillis, so it
						// and ConfigGpsInterval are read as milliseconds here.
						if (System.currentTimeMillis() - lastOneTime >= JourneyConfig.ConfigGpsInterval
								&& location.getProvider().equals("gps")) {
							JourneyRecorder.addPoint(new LocationRecord(location, accelMonitor.getLastForce(),""), context);
						}
					}

					// Network fixes during a journey do not restart the timeout, so only real GPS
					// fixes keep the journey alive.
					if(location.getProvider().equals("gps")){
						gpsTimeOutTimer.cancel();
						gpsTimeOutTimer.start();
					}
				}
				break;
				case GPS_NO_JOURNEY_MODE:{
					lastSpeed = location.getSpeed();

					//判断是否满足开始行程条件：速度不小于START_SPEED，连续2次
					if ((lastSpeed >= START_SPEED) && lastSpeed <= MAX_SPEED) {
						currentGpsStartJourneyCount++;
						if (currentGpsStartJourneyCount >= ALLOW_GPS_START_JOURNER) {
							// startJourney changes the mode, so the next fix goes to the
							// in-journey branch.
							startJourney();
							currentGpsStartJourneyCount = 0;
						}
					}else{
						currentGpsStartJourneyCount = 0;
					}
				}
				break;

				case NET_LOCATION_MODE:{
					//如果有相同的经纬度直接跳过
					boolean isSame = false;
					// Fixes are added until 3 distinct ones are held; the fix after that runs the
					// estimate and is itself discarded.
					if(networkLocationBuffer.size() < 3){
						for(int i=0; i<networkLocationBuffer.size(); i++){
							// Only exact coordinate repeats are skipped, because a network fix
							// often repeats its last position unchanged.
							if(networkLocationBuffer.get(i).getLongitude() == location.getLongitude() &&
									networkLocationBuffer.get(i).getLatitude() == location.getLatitude()){
								isSame = true;
								break;
							}
						}
						if(!isSame) {
							networkLocationBuffer.add(location);
						}
					}else{
						//已经获得abc3个点
						double c2b = getDistance(networkLocationBuffer.get(0).getLongitude(),networkLocationBuffer.get(0).getLatitude(),
								networkLocationBuffer.get(1).getLongitude(),networkLocationBuffer.get(1).getLatitude());
						double b2a = getDistance(networkLocationBuffer.get(1).getLongitude(),networkLocationBuffer.get(1).getLatitude(),
								networkLocationBuffer.get(2).getLongitude(),networkLocationBuffer.get(2).getLatitude());
						double c2a = getDistance(networkLocationBuffer.get(0).getLongitude(),networkLocationBuffer.get(0).getLatitude(),
								networkLocationBuffer.get(2).getLongitude(),networkLocationBuffer.get(2).getLatitude());

						// With buffer order 0, 1, 2, take c2b = 30 m, b2a = 40 m and c2a = 65 m:
						// the ends are farthest apart, so the movement runs one way, giving 40 / 5
						// = 8 m/s, which is at least 4.16 and switches to GPS. With back-and-forth
						// jitter, c2a is not the largest and no speed is set.
						if(c2a>b2a && c2a>c2b){
							//首尾两点的距离大于两段相邻距离时，用后一段距离估算速度
							lastSpeed = (float)(b2a/5);
							if(lastSpeed >= START_SPEED){
								AccelLog.LogMessage(TAG, "a、b、c got, speed = "+lastSpeed+", switch to GPS position mode");
								setGPSNoJourneyMode();
							}
						}
						networkLocationBuffer.clear();
					}
				}
				break;

				default:
					break;
			}
		}
	}

	/**
	 * Haversine distance in metres, using a radius of 6378137 m. Longitude comes before latitude
	 * in each pair. A difference of 0.001° in latitude gives about 111 m.
	 */
	private double getDistance(double long1, double lat1, double long2, double lat2) {
		double R = 6378137; // 地球半径
		lat1 = lat1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180.0;
		double sa2, sb2;
		sa2 = Math.sin((lat1 - lat2) / 2.0);
		sb2 = Math.sin((long1 - long2) * Math.PI / 180.0 / 2.0);
		return 2 * R * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2) * sb2
				* sb2));
	}

	/**
	 * Pads with spaces or truncates to exactly 30 characters. Null or empty gives 30 spaces, and
	 * "abc" gives "abc" plus 27 spaces.
	 */
	public static String getFixedLenString(String str) {
		final int length = 30;
		if (str == null || str.length() == 0) {
			str = "";
		}
		if (str.length() != length) {
			if (str.length() > length) {
				str = str.substring(0, length);
			} else {
				StringBuilder sb = new StringBuilder(str);
				while (sb.length() < length) {
					sb.append(" ");
				}
				str = sb.toString();
			}
		}
		return str;
	}

	/**
	 * Sends accelerometer readings to StepDetector at game rate; startJourney calls this and
	 * stopJourney undoes it.
	 */
	private void registerSensor() {
		if (!isRegisterSensor && sensorManager != null
				&& StepDetector.getInstance() != null) {
			sensorManager.registerListener(StepDetector.getInstance(),
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			isRegisterSensor = true;
		}
	}

	private void unRegisterSensor() {
		if (isRegisterSensor && sensorManager != null
				&& StepDetector.getInstance() != null) {
			sensorManager.unregisterListener(StepDetector.getInstance());
			isRegisterSensor = false;
		}
	}

	/**
	 * Returns null once stopLocation has destroyed the client.
	 */
	public AMapLocation getLastLocation() {
		if (locationClient != null) {
			return locationClient.getLastKnownLocation();
		} else {
			return null;
		}
	}

	/**
	 * The latest fix, or null before the first one.
	 */
	public AMapLocation getCurrentLocation() {
		return currentLocation;
	}

	public static float getCurrentSpeed(){
		return  lastSpeed;
	}

	public static float getBeforeLastSpeed(){
		return beforelastSpeed;
	}

	/**
	 * Called at the end of stopJourney, so each journey starts with zero speeds, zero counters and
	 * zero steps.
	 */
	public static void clearLocateData(){
		beforeLastLatitude = 0.0;
		beforeLastLongitude = 0.0;
		lastLatitude = 0.0;
		lastLongitude = 0.0;
		lastSpeed = 0.0F;
		beforelastSpeed = 0.0F;
		currenrStopLocationCount = 0;
		currentGpsStartJourneyCount = 0;
		currentOpenGpsCount = 0;
		StepDetector.stepCount = 0;
	}

	public void startJourney(){
		// Does nothing while a journey is already running. accelMonitor is created once and
		// reused for later journeys.
		if(!currentMode.equals(GPS_IN_JOURNEY_MODE)) {
			AccelLog.LogMessage(TAG, "journey start !!!");
			registerSensor();

			//每次开始行程时将定位模式设置为行程中的GPS模式
			setGPSInJourneyMode();
			// The 10-minute GPS timeout runs from the start, so a journey whose GPS is lost at once
			// still ends.
			gpsTimeOutTimer.start();

			if(accelMonitor == null){
				// Passes the singleton itself; the same monitor is then recalibrated on every
				// start.
				accelMonitor = new AccelMonitor(context,instance);
			}
			accelMonitor.startCalibration();

			if(mOnTravelStartListener!=null){
				mOnTravelStartListener.onJourneyStart();
			}
		}
	}

    /**
	 * 行程结束时调用这个方法，行程统计
	 */
	private void stopJourney() {
		// setNetMode below changes currentMode, so repeated stop triggers after the first do
		// nothing.
		if(currentMode.equals(GPS_IN_JOURNEY_MODE)) {
			AccelLog.LogMessage(TAG, "journey stop !!!");
			AccelLog.LogMessage(TAG, "switch to baidu network location mode");

			// Clearing here keeps fixes from the last journey out of the next one's turn check.
			swerveLocationBuffer.clear();
			unRegisterSensor();
			//每次结束行程时将定位模式设置为网络定位模式
			setNetMode();
			if(accelMonitor != null) {
				accelMonitor.stopCalibration();
			}
			if (mOnTravelEndListener != null) {
				//检索到行程结束, 调用计程方法
				int journeyLen = JourneyRecorder.points == null ?0:JourneyRecorder.points.size();
				if (journeyLen == 0) {
					//行程的长度为0,直接结束
					AccelLog.LogMessage(TAG, "journey length == 0, return");
					return;
				}
				//分类标记
				boolean isDriving = false;

				//车速得分：
				//如果有至少5个点超过40km/h，认为是开车行程
				int fastPointCount = 0; //超过40km/h的点个数
				// First driving test: at least 5 stored points at or above 40 km/h. Empty speed
				// strings are rewritten as "0" in the stored points.
				for (int i = 0; i < journeyLen; i++) {
					if("".equals(JourneyRecorder.points.get(i).speed)){
						JourneyRecorder.points.get(i).speed ="0";
					}
					try {
						// 40 / 3.6 is about 11.11, so the stored speeds are read as m/s.
						if (Double.parseDouble(JourneyRecorder.points.get(i).speed) >= 40.0 / 3.6) {
							fastPointCount++;
						}
					} catch (NumberFormatException e) {
						// A speed that cannot be parsed is not counted, and the loop goes on.
						e.printStackTrace();
					}

					if (fastPointCount >= 5) {
						isDriving = true;
						AccelLog.LogMessage(TAG, "速度大于40km/h的点超过5个，确定是开车行为");
						break;
					}
				}

				//是否开车的第二重判定条件：
				//利用行程中最大5%速度的平均值决定本次行程是否开车
				double bounder = 0.05;	//取速度序列前5%(速度从大到小序列)进行平均
				// Second test, run only if fewer than 5 fast points were found: average the top 5%
				// of speeds.
				if(!isDriving) {
					double[] speedArray = new double[journeyLen];
					for (int i = 0; i < journeyLen; i++) {
						if("".equals(JourneyRecorder.points.get(i).speed)){
							JourneyRecorder.points.get(i).speed ="0";
						}
						try {
							speedArray[i] = Double.parseDouble(JourneyRecorder.points.get(i).speed);
						} catch (NumberFormatException e) {
							e.printStackTrace();
                            speedArray[i] = 0;
						}
					}

					//对行程数据进行从大到小排序
					for (int i = 0; i < journeyLen-1; i++) {
						// Swap sort into descending order, so the fastest speeds come first; it
						// takes quadratic time in the number of points.
						for (int j = i+1; j < journeyLen; j++) {
							if(speedArray[i] < speedArray[j]){
								double temp = speedArray[i];
								speedArray[i] = speedArray[j];
								speedArray[j] = temp;
							}
						}
					}
					//计算bounder阈值平均
					double avgSpeed = 0;
					// Rounds up, so 45 points average the top ceil(2.25) = 3 speeds, and any
					// journey under 20 points uses only its single fastest speed.
					int bounderFlag = (int)Math.ceil(journeyLen * bounder);
					for(int i=0; i<bounderFlag; i++){
						avgSpeed += speedArray[i];
					}
					if(bounderFlag == 0){
						avgSpeed = 0;
					}else{
						avgSpeed = avgSpeed/bounderFlag;
					}
					AccelLog.LogMessage(TAG, "bounderFlag == "+bounderFlag);
					AccelLog.LogMessage(TAG, "avgSpeed == "+avgSpeed);

					// 25 / 3.6 is about 6.94 m/s.
					if(avgSpeed>=25.0/3.6){
						isDriving = true;
					}else{
						AccelLog.LogMessage(TAG, "短行程的最大的5%平均速度小于于25km/h，不是开车行为，数据抛弃");
						isDriving = false;
					}
				}

				// Non-driving journeys are discarded from the recorder; this whole classification
				// runs only when a stop listener is set.
				if (isDriving) {
					mOnTravelEndListener.onJourneyStop();
				} else {
					JourneyRecorder.clear(context);
				}
			}
			clearLocateData();
		}
	}

	public StopListener getStopListener() {
		return mOnTravelEndListener;
	}

	public void setStopListener(StopListener mOnTravelEndListener) {
		this.mOnTravelEndListener = mOnTravelEndListener;
	}

	public StartListener getStartListener() {
		return mOnTravelStartListener;
	}

	public void setStartListener(StartListener mOnTravelStartListener) {
		this.mOnTravelStartListener = mOnTravelStartListener;
	}

	/**
	 * Called from startJourney once per journey start, after the GPS mode and sensors are set up.
	 */
	public interface StartListener {
		public void onJourneyStart();
	}

	/**
	 * Called only for journeys that pass a driving test, after the mode has switched to network.
	 */
	public interface StopListener {
		public void onJourneyStop();
	}
}
