/*
 * Keeps one AppState for the whole process, created on first use. Screens write and read its
 * public fields directly to pass the chosen car, its violations and the city data to each other.
 * Nothing here clears these fields, so a value lasts until it is overwritten or the process ends.
 */
package com.zendatix.sichuan.application;

import com.zendatix.sichuan.models.Citybean;
import com.zendatix.sichuan.models.NoWeizhangbean;
import com.zendatix.sichuan.models.requestModels.ThirdGetNoWeizhangtRequestModel;

import java.util.ArrayList;

/**
 * Hands data from one violation-lookup screen to the next while the app runs.
 */
public class AppState {

	private static AppState instance;

	public ThirdGetNoWeizhangtRequestModel weizhangModel;
	public int carId;
	public ThirdGetNoWeizhangtRequestModel currentCar;
	public ArrayList<NoWeizhangbean> noWeizhangList;
	public Citybean cityList;
	public Citybean.DataBean.ListBean selectedCity;

	private AppState() {
	}

	/**
	 * The method is synchronized, so two threads calling it for the first time cannot each create
	 * an instance.
	 */
	public static synchronized AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}
}
