/*
 * Static helpers for a few jobs: checking for blank strings, joining strings, testing the API
 * level, judging whether a request finished successfully and pulling a file name out of a URL. The
 * class also holds process-wide flags and launchDate, which is set once when the class is first
 * loaded.
 */
package com.zendatix.sichuan.utilities;

import android.os.Build;
import android.support.annotation.Nullable;

import com.zendatix.sichuan.request2.BaseRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

public class GeneralUtils {

    public static Date launchDate = new Date();
    public static boolean debugEnabled = false;
    public static boolean verboseEnabled = false;
    public static boolean traceEnabled = false;

    private static boolean initialized = false;

    public static boolean isBlank(@Nullable String input) {
        // Treats the literal text "null" as blank, along with null and whitespace-only strings.
        if (input == null || input.trim().length() == 0 || input.equals("null"))
            return true;

        return false;
    }

    /**
     * Appends the delimiter after every item, then cuts the last one off. For example, ["a","b"]
     * with "," builds "a,b," and returns "a,b", while an empty list returns "".
     */
    public static String join(ArrayList<String> list, String delim) {

        String str = "";
        for(String s : list) {
            str += s + delim;
        }

        if (str.length() >= delim.length()) {
            str = str.substring(0, str.length() - delim.length());
        }

        return str;
    }

    public static Boolean isMarshmallowOrLater() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }

    }

    // A status code of 0 means no response was received; an error code of -1 means no error.
    public static boolean isRequestSuccessful(BaseRequest request) {

        if (request.getStatusCode() == 0) {
            return false;
        }

        return (request.getErrorCode() == -1 &&
                (request.getStatusCode() == HttpURLConnection.HTTP_OK));
    }

    /**
     * Same rule for com.zendatix.sichuan.request.BaseRequest.
     */
    public static boolean isRequestSuccessful(com.zendatix.sichuan.request.BaseRequest request) {

        if (request.getStatusCode() == 0) {
            return false;
        }

        return (request.getErrorCode() == -1 &&
                (request.getStatusCode() == HttpURLConnection.HTTP_OK));
    }

    /**
     * Same rule for com.zendatix.sichuan.requests.BaseRequest.
     */
    public static boolean isRequestSuccessful(com.zendatix.sichuan.requests.BaseRequest request) {

        if (request.getHTTPStatusCode() == 0) {
            return false;
        }

        return (request.getErrorStatusCode() == -1 &&
                (request.getHTTPStatusCode() == HttpURLConnection.HTTP_OK));
    }

    public static String extractFileName(String url) {

        int startIndex = url.lastIndexOf("/");
        int endIndex = url.lastIndexOf(".");

        if ((startIndex == -1) || (endIndex == -1) || (endIndex < startIndex)) {
            return null;
        }

        return url.substring(startIndex + 1, endIndex);

    }

}
