/*
 * Holds two string-to-string maps that Gson fills from the JSON keys "args" and "assets".
 */
package com.fensadex.sites;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

class RequestParams {

    @SerializedName("args")
    public HashMap<String, String> argsMap;

    @SerializedName("assets")
    public HashMap<String, String> assetsMap;
}
