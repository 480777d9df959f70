/*
 * Looks up the device's approximate location from a remote endpoint and keeps one place name in a
 * lazily created singleton for later matching. getPlayerCity sends an asynchronous GET, and on
 * success parseCity reads the JSON reply into mCity. isHitCity and current only read that cached
 * name, so they give false and null until a reply has been parsed. Failures are only logged and
 * leave any earlier value in place.
 */
package com.evrimex.base.util.data;

import android.text.TextUtils;

import com.evrimex.base.util.common.StringUtil;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.base.util.net.ApiRequest;
import com.evrimex.base.util.net.IApiListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前城市
 */
public final class CityUtil {
    private static final String URL = "https://api.bilibili.com/x/web-interface/zone";
    /**
     * Null until a reply with code 0 holds a city, province or country key; it is written only by
     * parseCity.
     */
    private String mCity;//当前 所在城市

    /**
     * Holder class, so the single instance is built on the first getInstance call through class
     * initialization.
     */
    private final static class SingleTon {
        private final static CityUtil util = new CityUtil();
    }

    public static CityUtil getInstance() {
        return SingleTon.util;
    }

    /**
     * Returns at once; mCity is filled in later by the callback, so callers must not read it right
     * after this call.
     */
    public void getPlayerCity() {
        ApiRequest.Builder builder = new ApiRequest.Builder(URL);
        ApiRequest request = builder.build();
        request.executeGet(new IApiListener() {
            @Override
            public void onSuccess(String data) {
                parseCity(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                ZyLog.showLog("getPlayerCity Failed ->" + msg);
            }
        });
    }

    private void parseCity(String resultData) {
        if (StringUtil.isEmpty(resultData)) {
            ZyLog.showError("当前城市 获取失败。");
            return;
        }
        try {
            JSONObject object = new JSONObject(resultData);
            int code = object.optInt("code");
            // optInt gives 0 for a missing key, so a reply without any code field is also treated
            // as success.
            if (code == 0) {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    // Takes the most specific key present, e.g. data
                    // {"province":"A","country":"B"} stores "A".
                    if (data.has("city")) {
                        mCity = data.optString("city");
                    } else if (data.has("province")) {
                        mCity = data.optString("province");
                    } else if (data.has("country")) {
                        mCity = data.optString("country");
                    }
                }
            }
        } catch (JSONException e) {
            ZyLog.showException("Bili Bili City exception", e);
        }
    }

    /**
     * 查看当前城市是否命中此数据
     */
    public boolean isHitCity(List<String> cityList) {
        // A null or empty list, or a name not yet resolved, never counts as a hit.
        if (cityList == null || cityList.isEmpty() || mCity == null) {
            return false;
        }
        for (String s : cityList) {
            // Exact, case-sensitive comparison; null entries never match because mCity is non-null
            // here.
            if (TextUtils.equals(s, mCity)) {
                return true;
            }
        }
        return false;
    }

    public String current() {
        return mCity;
    }

}
