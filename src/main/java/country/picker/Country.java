/*
 * Keeps every country from the asset in the static countries list, which load fills and release
 * empties. getCountryCode writes a country as a JSON object of name, code and iso, and parse reads
 * such a string back into a new Country. getDialCode looks a region up by ISO code and loads the
 * list on first use. The phone-region checks consult only PHONE_REGIONS.
 */
package country.picker;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A country or region with its dial code, read from assets/countries.json. The picker hands one
 * back as the string of getCountryCode, which parse turns into a Country again.
 */
public class Country implements Named {
    /** Regions whose phone numbers the screens can check (86, 852, 853, 886). */
    public static final List<String> PHONE_REGIONS = Arrays.asList("CN", "HK", "MO", "TW");
    /**
     * Shared, mutable and unsynchronized. getAll hands out this same list, so callers see any
     * later load or release.
     */
    public static final ArrayList<Country> countries = new ArrayList<>();

    public final String name;
    /**
     * code, dialCode and phoneCode always hold the same number, and nameCode always equals
     * isoCode.
     */
    public final int code;
    public final int dialCode;
    public final int phoneCode;
    public final String isoCode;
    public final String nameCode;
    public final String keyword;

    public Country(String name, int code, String isoCode) {
        this.name = name;
        this.code = code;
        this.dialCode = code;
        this.phoneCode = code;
        this.isoCode = isoCode;
        this.nameCode = isoCode;
        // Example: iso "CN" with code 86 gives the keyword "CN 86".
        this.keyword = isoCode + " " + code;
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    public String getCountryCode() {
        try {
            // Example: China, 86, CN becomes {"name":"China","code":86,"iso":"CN"}.
            return new JSONObject().put("name", name).put("code", code).put("iso", isoCode).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Country parse(String text) {
        try {
            JSONObject o = new JSONObject(text);
            return new Country(o.getString("name"), o.getInt("code"), o.getString("iso"));
        } catch (JSONException e) {
            // Missing keys or malformed text surface as an IllegalArgumentException that carries
            // the text.
            throw new IllegalArgumentException(text, e);
        }
    }

    public static Country fromString(String text) {
        return parse(text);
    }

    public static void load(Context context) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open("countries.json")) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        // The list is cleared only after the whole file has parsed as an array, so a read or
        // syntax error keeps the old list. A bad entry inside the loop leaves a partial list.
        countries.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            countries.add(new Country(o.getString("name"), o.getInt("code"), o.getString("iso")));
        }
    }

    public static void release() {
        countries.clear();
    }

    public static ArrayList<Country> getAll() {
        return countries;
    }

    /** "+" and the dial code of the region, or "" when the region is unknown. */
    public static String getDialCode(Context context, String regionCode) {
        // list is the same object as countries, so entries added by load are visible through it.
        ArrayList<Country> list = countries;
        if (list.isEmpty()) {
            try {
                load(context);
            } catch (IOException | JSONException e) {
                // An unreadable asset is treated the same as an unknown region.
                return "";
            }
        }
        for (Country c : list) {
            // The comparison ignores case, so "cn" finds CN. A null regionCode matches nothing and
            // gives "".
            if (c.isoCode.equalsIgnoreCase(regionCode)) {
                return "+" + c.code;
            }
        }
        return "";
    }

    public static String getAreaCode(Context context, String regionCode) {
        return getDialCode(context, regionCode);
    }

    public static boolean isPhoneRegion(Context context, String regionCode) {
        // The code is uppercased first, so "hk" counts. A null code gives false.
        return regionCode != null && PHONE_REGIONS.contains(regionCode.toUpperCase());
    }

    public static boolean isPhoneLoginSupported(Context context, String regionCode) {
        return isPhoneRegion(context, regionCode);
    }

    public static boolean isPhoneRegisterSupported(Context context, String regionCode) {
        return isPhoneRegion(context, regionCode);
    }
}
