/*
 * Holds one page of journey details and a flag for whether it is the last page, starting empty and
 * not last.
 */
package com.zendatix.sichuan.models;

import java.util.ArrayList;

public class PageJourneyDetailsModel {
	public boolean isLastPage ;
	public ArrayList<JourneyDetailsModel> fourJouney;
	
	public PageJourneyDetailsModel(){
		isLastPage = false;
		fourJouney = new ArrayList<JourneyDetailsModel>();
	}
}
