/*
 * Base type for every request model: a concrete subclass writes its fields into a JSONObject and
 * may log a description of itself.
 */
package com.zendatix.sichuan.models.requestModels;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequestModel implements Serializable {

    // METHODS
    // ------------------------------------------------------------------------------------------------------------------//
    public abstract void addToJSONObject(JSONObject jsonObject) throws JSONException;

    public abstract void describeModel();
}
