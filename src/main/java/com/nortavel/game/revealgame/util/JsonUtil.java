/*
 * Reads the whole response body, which consumes it, as a JSON object and returns the string under
 * the given key; it returns null when the body cannot be read, is not a JSON object, or lacks that
 * key.
 */
package com.nortavel.game.revealgame.util;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String getElementFromJsonString(ResponseBody body,String element){
        String errorMessage = null;
        try {
            JSONObject jObjError = new JSONObject(body.string());
            errorMessage = jObjError.getString(element);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorMessage;
    }
}
