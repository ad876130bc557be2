/*
 * Keeps one shared cache of country dialing prefixes and their localized names for country
 * pickers. cacheCountryInformation reads a raw JSON resource mapping country keys to prefixes into
 * static fields. reloadCountryInformation then fills two parallel arrays: first the keys from the
 * stored settings' top_countries in their given order, then every other country sorted by its
 * localized name. The getters return those arrays, or empty ones before a reload, and a reload is
 * skipped while the device locale is unchanged.
 */
package com.mm.neopanicguard.neopg.cache;

import android.content.Context;
import android.util.Log;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryCacheManager {
    public static final CountryCacheManager INSTANCE = new CountryCacheManager();

    /**
     * Static, so the parsed mapping and its key list are shared and loaded once per process.
     */
    private static JSONObject mapping;
    private static List<String> mappingKeys;
    /**
     * The locale of the last rebuild; null until the first reload, so the first call always
     * rebuilds.
     */
    private Locale localeCache;

    /**
     * Parallel to numberPrefixCache: index i of each array describes the same country.
     */
    private String[] countryNameCache;
    private String[] numberPrefixCache;

    private CountryCacheManager() {
    }

    /**
     * Returns a filtered list of the available country codes
     */
    public String[] getCountryCodes() {
        // The cached array itself is returned, so callers share it with the cache.
        return numberPrefixCache == null ? new String[0] : numberPrefixCache;
    }

    /**
     * Returns a filtered list of the available country names
     */
    public String[] getCountryNames() {
        return countryNameCache == null ? new String[0] : countryNameCache;
    }

    /**
     * Returns the first available country code, or an empty string if there is none
     */
    public String getDefaultCountryPrefix() {
        // After a reload this is the prefix of the first top country when one is configured,
        // otherwise of the first country by sorted name.
        return numberPrefixCache == null || numberPrefixCache.length == 0 ? "" : numberPrefixCache[0];
    }

    /**
     * Loads the country prefix mapping into the memory
     */
    public void cacheCountryInformation(Context context) {
        try {
            InputStream openRawResource = context.getResources().openRawResource(R.raw.countries_prefix_mapping);
            String mappingText = IOUtils.toString(openRawResource);
            IOUtils.closeQuietly(openRawResource);

            openRawResource = context.getResources().openRawResource(R.raw.countries_order);
            IOUtils.toString(openRawResource);
            IOUtils.closeQuietly(openRawResource);

            mapping = new JSONObject(mappingText);
            // The key list is rebuilt on every load from the JSON object's names.
            mappingKeys = new ArrayList<>();
            for (int i = 0; i < mapping.names().length(); i++) {
                mappingKeys.add(mapping.names().getString(i));
            }

        } catch (IOException | JSONException e) {
            Log.e("Globals", "cacheCountryInformation error", e);
        }
    }

    /**
     * Reloads the information about all countries, using a locale.
     */
    public void reloadCountryInformation(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale.equals(localeCache)) {
            return;
        }
        // The locale is recorded on each rebuild, so sorting follows the current language.
        localeCache = locale;

        CollatorBasedComparator comp = new CollatorBasedComparator(localeCache);
        // The mapping is loaded on the first read.
        if (mapping == null) cacheCountryInformation(context);

        try {
            List<String> prefixes = new ArrayList<>();
            //country code, that should appear first
            List<String> top_countries = Session.getInstance().getSettingsData().top_countries;
            for (int i = 0; i < top_countries.size(); i++) {
                // Empty entries in the top list are skipped.
                if (top_countries.get(i).length() > 0) {
                    prefixes.add(top_countries.get(i));
                }
            }
            Map<String, String> countryNameCache = new HashMap<>();
            Map<String, String> countryPrefixCache = new HashMap<>();
            for (String key : mappingKeys) {
                String countryName = Utils.getString(context, key);
                if (countryName == null) {
                    // Fallback name lookup with the part after the last underscore removed, so a
                    // key "ab_cd" looks up "ab"; a key with no underscore makes substring throw,
                    // and the outer catch empties the caches.
                    countryName = Utils.getString(context, key.substring(0, key.lastIndexOf('_')));
                }
                countryNameCache.put(key, countryName);
                // Top countries are left out here so they do not appear twice in the list.
                if (!prefixes.contains(key)) {
                    // Keyed by localized name, so when two keys share one name only the key put
                    // last is kept.
                    countryPrefixCache.put(countryName, key);
                }
            }
            List<String> countryNames = new ArrayList<>(countryPrefixCache.keySet());
            Collections.sort(countryNames, comp);

            for (String countryName : countryNames) {
                String key = countryPrefixCache.get(countryName);
                prefixes.add(key);
            }

            // Both arrays are sized for every prefix and trimmed below if lookups fail.
            numberPrefixCache = new String[prefixes.size()];
            this.countryNameCache = new String[prefixes.size()];
            int i = 0;
            for (String prefix : prefixes) {
                try {
                    // When a prefix is missing from the mapping, the entry is logged and skipped.
                    // i only advances after both lookups succeed, and the arrays are trimmed below.
                    numberPrefixCache[i] = mapping.getString(prefix);
                    this.countryNameCache[i++] = countryNameCache.get(prefix);
                } catch (JSONException e) {
                    Log.e("Globals", "reloadCountryInformation error", e);
                }
            }
            if (i < prefixes.size()) {
                numberPrefixCache = Arrays.copyOf(numberPrefixCache, i);
                this.countryNameCache = Arrays.copyOf(this.countryNameCache, i);
            }
        } catch (Exception e) {
            numberPrefixCache = new String[0];
            countryNameCache = new String[0];
            Log.e("Globals", "reloadCountryInformation error", e);
        }
    }

    /**
     * Compares country names for the current locale; with primary strength, differences of accent
     * and case are ignored, and canonical decomposition makes composed and decomposed forms of a
     * letter compare equal.
     */
    private class CollatorBasedComparator implements Comparator<String> {
        private Collator collator;

        public CollatorBasedComparator(Locale locale) {
            collator = Collator.getInstance(locale);
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            collator.setStrength(Collator.PRIMARY);
        }

        @Override
        public int compare(String lhs, String rhs) {
            return collator.compare(lhs, rhs);
        }
    }
}
