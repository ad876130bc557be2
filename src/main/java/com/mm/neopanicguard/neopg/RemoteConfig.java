package com.mm.neopanicguard.neopg;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.util.L;

import java.util.HashMap;
import java.util.Map;

/**
 * The look and the features that the signed-in settings turn on. setup() reads them from the
 * stored settings; until then, or without settings, every feature is off and the app's own
 * colours are used.
 */
public class RemoteConfig {

    Context context;

    /**
     * Null when no settings were read. A feature that is absent from the map is off.
     */
    private Map<String, String> features;
    private Integer mainColor, textColor;
    private String logoUrl;

    /**
     * Reads mobile_app_features (a JSON object as a string, e.g. "{\"ec\":1,\"journey\":1}",
     * whose keys are the features that are on), nav_bg_color, nav_font_color and logo from the
     * settings stored in Session.
     */
    public void setup() {
        SettingsResponse.SettingsData data = Session.getInstance().getSettingsData();
        features = null;
        mainColor = null;
        textColor = null;
        logoUrl = null;
        if (data == null) {
            return;
        }
        features = new HashMap<>();
        if (!TextUtils.isEmpty(data.custom_app_features)) {
            try {
                Map<String, String> read = new Gson().fromJson(data.custom_app_features,
                        new TypeToken<Map<String, String>>() {}.getType());
                if (read != null) {
                    features.putAll(read);
                }
            } catch (JsonSyntaxException e) {
                // Unreadable features leave every feature off.
                L.e(e.getMessage(), e);
            }
        }
        mainColor = parseColor(data.custom_app_top_bar_bg_color);
        textColor = parseColor(data.custom_app_font_color);
        logoUrl = TextUtils.isEmpty(data.custom_app_logo) ? null : data.custom_app_logo;
    }

    /**
     * Accepts "#RRGGBB", "#AARRGGBB" or the same without "#"; anything else gives null, so the
     * app's colour is used.
     */
    private static Integer parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public Map<String, String> getFeatures() {
        return features;
    }

    public boolean hasFeature(String key) {
        return features != null && features.get(key) != null;
    }

    public int getMainColor() {
        return mainColor != null ? mainColor : context.getResources().getColor(R.color.colorPrimary);
    }

    public int getTextColor() {
        return textColor != null ? textColor : context.getResources().getColor(R.color.white);
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
