/*
 * Keeps one process-wide user profile, persisted through BaseModel under a fixed filename.
 * getInstance creates the instance on first use and loads it, and each load then posts a MapHelper
 * event on the default EventBus. parseLoadedObject copies a loaded instance's fields into this
 * one. logout swaps in a blank instance, saves it over the stored profile and loads it again. Most
 * other members are plain accessors for profile, device and area fields.
 */
package com.zendatix.sichuan.models;

import com.zendatix.sichuan.event.MapHelper;
import com.zendatix.sichuan.utilities.GeneralUtils;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class UserModel extends BaseModel {
	/**
	 * Given to BaseModel in the private constructor, so every instance, including the blank one
	 * made by logout, reads and writes the same stored profile.
	 */
	private static final String USER_FILENAME = "user.sdf";
	
	/**
	 * Replaced by logout, so a reference kept from an earlier getInstance call still holds the
	 * profile from before logout.
	 */
	private static UserModel sInstance;
	
	private String mSecretKey = "";
	public String getSecretKey() {
		return mSecretKey;
	}

	public void setSecretKey(String secretKey) {
		mSecretKey = secretKey;
	}

	private String mUsername;
	private String mFirstName;
	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getFirstName() {
		// Blank values come back as "". Because parseLoadedObject copies through this getter and
		// getLastName, a null name is stored as "" after a load.
		return (GeneralUtils.isBlank(mFirstName) == true) ? "" : mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return (GeneralUtils.isBlank(mLastName) == true) ? "" : mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	private String mLastName;
	private String mGender;
	private String mAddress;
	private String mPostcode;
	private String mTimezone;
	private String mCulture;
	private String mCarType;
	private String mNotifyuser;
	private Date mDateOfBirth;
	private String mImageUrl;
	
	private int mAppId;
	/**
	 * Starts at 0 until it is set or copied from a loaded profile.
	 */
	private int areaCode=0;
	private String areaName;
	private String mCarvCode;
	private String mOBDid;
	
	public String getmCarvCode() {
		return mCarvCode;
	}

	public void setmCarvCode(String mCarvCode) {
		this.mCarvCode = mCarvCode;
	}

	public String getmOBDid() {
		return mOBDid;
	}

	public void setmOBDid(String mOBDid) {
		this.mOBDid = mOBDid;
	}

	public int getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(int areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getmAppId() {
		return mAppId;
	}

	public void setmAppId(int mAppId) {
		this.mAppId = mAppId;
	}

	public String getmDeviceToken() {
		return mDeviceToken;
	}

	public void setmDeviceToken(String mDeviceToken) {
		this.mDeviceToken = mDeviceToken;
	}

	private String mDeviceToken;
	
	private int mAgeDemographic;
	private int mGenderDemographic;
	private int mLocationDemographic;
	private int mCarTypeDemographic;
	
	private Date mCreatedDate;
	private String mDeviceIMEI;

	
	/**
	 * Private, so instances come only from getInstance and logout. Each one gets the shared
	 * filename before any load or save.
	 */
	private UserModel() {
		super();
		setFilename(USER_FILENAME);
	}

	/**
	 * synchronized, so concurrent first callers create and load only one instance. sInstance is
	 * assigned before load, so a call made on the same thread while load runs returns this
	 * instance instead of creating another.
	 */
	public synchronized static UserModel getInstance() {
		if (sInstance == null) {
			sInstance = new UserModel();
			sInstance.load();
		}
		
		return sInstance;
	}
	
	@Override
	public void parseLoadedObject(BaseModel baseModel) {
		UserModel loadedUserModel = (UserModel)baseModel;
		mSecretKey = loadedUserModel.getSecretKey();
		mUsername = loadedUserModel.getUsername();
		mFirstName = loadedUserModel.getFirstName();
		mLastName = loadedUserModel.getLastName();
		mGender = loadedUserModel.getGender();
		mAddress = loadedUserModel.getAddress();
		mPostcode = loadedUserModel.getPostcode();
		mTimezone = loadedUserModel.getTimezone();
		mCulture = loadedUserModel.getCulture();
		mCarType = loadedUserModel.getCarType();
		mNotifyuser = loadedUserModel.getNotifyuser();
		mDateOfBirth = loadedUserModel.getDateOfBirth();
		mImageUrl = loadedUserModel.getImageUrl();
		
		mCreatedDate = loadedUserModel.getCreatedDate();
		mDeviceIMEI = loadedUserModel.getDeviceIMEI();
		
		mDeviceToken=loadedUserModel.getmDeviceToken();
		
		mAppId=loadedUserModel.getmAppId();
		areaCode=loadedUserModel.getAreaCode();
		areaName=loadedUserModel.getAreaName();
		mOBDid=loadedUserModel.getmOBDid();
		mCarvCode=loadedUserModel.getmCarvCode();
	}
	
	/**
	 * Always false, whatever the profile holds.
	 */
	public boolean requiresConfiguration() {
		return false;
	}
	
	
	public String getGender() {
		return mGender;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	public String getPostcode() {
		return mPostcode;
	}

	public void setPostcode(String postcode) {
		mPostcode = postcode;
	}

	public String getTimezone() {
		return mTimezone;
	}

	public void setTimezone(String timezone) {
		mTimezone = timezone;
	}

	public String getCulture() {
		return mCulture;
	}

	public void setCulture(String culture) {
		mCulture = culture;
	}

	public String getCarType() {
		return mCarType;
	}

	public void setCarType(String carType) {
		mCarType = carType;
	}

	public String getNotifyuser() {
		return mNotifyuser;
	}

	public void setNotifyuser(String notifyuser) {
		mNotifyuser = notifyuser;
	}

	public Date getDateOfBirth() {
		return mDateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		mDateOfBirth = dateOfBirth;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	/**
	 * The new instance starts with default fields. Saving it overwrites the stored profile,
	 * loading it posts the MapHelper event, and from then on getInstance returns this blank
	 * instance.
	 */
	public void logout() {
		sInstance = new UserModel();
		sInstance.save();
		sInstance.load();
	}
	
	@Override
	public void load() {
		// The base load runs first, so the event is posted only after it returns.
		super.load();
		
		EventBus.getDefault().post(new MapHelper());
	}
	
	/**
	 * Reads address and postcode from the shared instance, not from this object, and joins the
	 * non-blank ones with a line break. Address "X" and postcode "Y" give "X\nY", a postcode alone
	 * gives "Y", and a blank result becomes "".
	 */
	public String formattedAddress() {
		ArrayList<String> addressList = new ArrayList<String>();
		if (!GeneralUtils.isBlank(UserModel.getInstance().getAddress())) {
			addressList.add(UserModel.getInstance().getAddress());
		}
		if (!GeneralUtils.isBlank(UserModel.getInstance().getPostcode())) {
			addressList.add(UserModel.getInstance().getPostcode());
		}
		String formattedAddress = GeneralUtils.join(addressList, "\n");
		if (GeneralUtils.isBlank(formattedAddress)) {
			formattedAddress = "";
		}
		return formattedAddress;
	}

	public int getAgeDemographic() {
		return mAgeDemographic;
	}

	public void setAgeDemographic(int ageDemographic) {
		mAgeDemographic = ageDemographic;
	}

	public int getGenderDemographic() {
		return mGenderDemographic;
	}

	public void setGenderDemographic(int genderDemographic) {
		mGenderDemographic = genderDemographic;
	}

	public int getLocationDemographic() {
		return mLocationDemographic;
	}

	public void setLocationDemographic(int locationDemographic) {
		mLocationDemographic = locationDemographic;
	}

	public int getCarTypeDemographic() {
		return mCarTypeDemographic;
	}

	public void setCarTypeDemographic(int carTypeDemographic) {
		mCarTypeDemographic = carTypeDemographic;
	}
	
	/**
	 * Reads the fields directly rather than through the getters. First "Ann" and last "Lee" give
	 * "Ann Lee". With a blank last name the result is "Ann ", which trim turns into "Ann".
	 */
	public String getFullName() {
		String name = "";
		if (!GeneralUtils.isBlank(mFirstName)) {
			name += mFirstName + " ";
		}
		if (!GeneralUtils.isBlank(mLastName)) {
			name += mLastName;
		}
		return name.trim();
	}

	public Date getCreatedDate() {
		return mCreatedDate;
	}

	public void setCreatedDate(Date createdDate) {
		mCreatedDate = createdDate;
	}

	public String getDeviceIMEI() {
		return mDeviceIMEI;
	}

	public void setDeviceIMEI(String deviceIMEI) {
		mDeviceIMEI = deviceIMEI;
	}
	
	
}
