package com.mm.neopanicguard.neopg;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;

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
     * Reads mobile_app_features (names separated by commas, e.g. "ec,journey,meeting"),
     * nav_bg_color, nav_font_color and logo from the settings stored in Session.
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
        if (data.custom_app_features != null) {
            for (String feature : data.custom_app_features.split(",")) {
                if (feature.trim().length() > 0) {
                    features.put(feature.trim(), feature.trim());
                }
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
