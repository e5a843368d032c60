/*
 * Keeps the app's journey samples in one shared static list and moves that list to and from a JSON
 * array file in the app's private storage. addNewJourney converts a sample with
 * CoordinateTransform.gcj02ToWgs84 before adding it. loadJsonListData replaces the list with the
 * file's contents, and saveJsonListData rewrites the whole file from the list. deleteAllJourney
 * clears both the file and the list. Because the list is shared, samples added after a load are
 * saved together with the loaded ones, while a load discards samples that were not saved.
 */
package com.evvirix.journey.utils;

import android.content.Context;

import com.evvirix.journey.event.LatLng2;
import com.evvirix.journey.model.JourneyData;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Util class to make working with our data easier
 */

public class JourneyUtils {
    /**
     * Single list used by every method here; its order is insertion order, or file order after a
     * load.
     */
    public static ArrayList<JourneyData> journeyDataList = new ArrayList<JourneyData>();

    public static void addNewJourney(JourneyData journeyData, Context context){
        // The sample's lat and lon are overwritten in place with the converted values, so the
        // caller's object changes even when it is not stored.
        LatLng2 latLng = CoordinateTransform.gcj02ToWgs84(Double.parseDouble(journeyData.lat), Double.parseDouble(journeyData.lon));
        journeyData.lat = latLng.getLatitude() + "";
        journeyData.lon = latLng.getLongitude() + "";
        try {
            // Only samples whose converted coordinates are both above zero are stored, which drops
            // the "0" placeholders written for a missing fix.
            if (Double.parseDouble(journeyData.lat) > 0 && Double.parseDouble(journeyData.lon) > 0) {
                journeyDataList.add(journeyData);
            }
        }catch (Exception err){
            err.printStackTrace();
        }
    }

    /**
     * A missing file or unparsable text is logged and leaves the list as it was, because the clear
     * runs only after the whole array parses; an error inside the loop keeps the entries read so
     * far.
     */
    public static void loadJsonListData(Context context){
        String text;
        try {
            FileInputStream fis = context.openFileInput(JourneyConfig.RiskJourneyJson);
            BufferedInputStream bis = new BufferedInputStream(fis);
            StringBuffer buffer = new StringBuffer();
            char c;
            while(bis.available() != 0){
                c = (char)bis.read();
                buffer.append(c);
            }
            bis.close();
            fis.close();

            text = buffer.toString();

            JSONArray data = new JSONArray(text);
            journeyDataList.clear();
            for (int i=0; i < data.length(); i++) {
                JourneyData journeyData = new JourneyData();

                journeyData.lat = data.getJSONObject(i).getString("lat");
                journeyData.lon = data.getJSONObject(i).getString("lon");
                // Only the timestamp is read as a number; every other field stays the text that
                // was saved.
                journeyData.timestamp = data.getJSONObject(i).getLong("timestamp");
                journeyData.speed = data.getJSONObject(i).getString("speed");
                journeyData.accuracy = data.getJSONObject(i).getString("accuracy");
                journeyData.heading = data.getJSONObject(i).getString("heading");
                journeyData.accel= data.getJSONObject(i).getString("accel");
                journeyData.sats = data.getJSONObject(i).getString("sats");
                journeyData.type = data.getJSONObject(i).getString("type");
                journeyData.provider = data.getJSONObject(i).getString("provider");

                journeyDataList.add(journeyData);
            }
        }catch (Exception e){
            AccelLog.LogMessage("LOAD JSON DATA", e.getMessage());
        }
    }

    /**
     * Serializes the list in order, one object per sample through fillJSONobject, so an empty list
     * writes an empty array.
     */
    public static void saveJsonListData(Context context){
        JSONArray data = new JSONArray();
        for (int i = 0; i < journeyDataList.size(); i++){
            JourneyData journeyData = journeyDataList.get(i);
            JSONObject journeyJSON = new JSONObject();
            JourneyData.fillJSONobject(journeyJSON, journeyData);
            data.put(journeyJSON);
        }

        String text = data.toString();

        FileOutputStream fos;
        try{
            // MODE_PRIVATE replaces the previous file contents with the whole list. Write failures
            // are logged.
            fos = context.getApplicationContext().openFileOutput(JourneyConfig.RiskJourneyJson, Context.MODE_PRIVATE);
            fos.write(text.getBytes());
            fos.close();
        }catch (Exception err){
            AccelLog.LogMessage("SAVE JSON DATA", err.getMessage());
        }
    }

    public static void deleteAllJourney(Context context){
        // After this, the list is empty, so a later save writes an empty array to the file.
        context.deleteFile(JourneyConfig.RiskJourneyJson);
        journeyDataList.clear();
    }

    /**
     * Type codes passed to the JourneyData constructor and written to JSON as strings.
     */
    public interface JOURNEY_TYPE {
        public static final String TIMED = "1";
        public static final String START = "3";
        public static final String STOP = "4";
        public static final String HIGH_ACCEL = "51";
        public static final String HIGH_BRAKING = "52";
    }
}
