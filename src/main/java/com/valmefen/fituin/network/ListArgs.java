/*
 * Static builders for the bundles an ApiRequest turns into a Volley request. Each public method
 * names an endpoint and a flat list of field name and value pairs. fields drops every pair whose
 * value is null. post stores the remaining pairs as the PARAM map, while get appends them
 * URL-encoded to the query string. Every bundle carries METHOD as a Volley method constant and
 * URL.
 */
package com.valmefen.fituin.network;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.ProductConfig;
import com.valmefen.fituin.db.ScanDatabaseHelper;
import com.valmefen.fituin.util.Prefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the bundle an ApiRequest sends: "METHOD", "URL" (a GET carries its values in the query)
 * and "PARAM", the form fields of a POST.
 */
public final class ListArgs {
    /**
     * The member and style book endpoints hang off the v2 API base from AppConfig.
     */
    private static final String MEMBER_URL = AppConfig.apiV2Url + "/member";
    private static final String STYLEBOOK_URL = AppConfig.apiV2Url + "/stylebook";

    public static Bundle deviceParams(Context context, String uuid, String lastUpdate) {
        String version = null;
        try {
            // When the package info cannot be read, version stays null and fields leaves
            // app_version out. device_os is "android " followed by the OS release string.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // unknown version: the field is left out
        }
        return post(AppConfig.deviceUrl, "uuid", uuid, "last_update", lastUpdate, "device_os", "android " + Build.VERSION.RELEASE,
                "device_model", Build.MODEL, "app_version", version);
    }

    public static Bundle pushDeviceRegisterParams(Context context, String deviceId, String pushKey) {
        return post(AppConfig.deviceUrl + "/push", "device_id", deviceId, "push_key", pushKey);
    }

    public static Bundle pushStartParams(Context context, String pushKey) {
        return post(AppConfig.deviceUrl + "/push/start", "push_key", pushKey);
    }

    public static Bundle memberAuthParams(Context context, String deviceId, String deviceModel, String deviceOS, String sns) {
        // The SNS fields come from Prefs under keys built from sns: for sns "s" they are s_id,
        // s_token and s_name.
        Prefs prefs = Prefs.getInstance(context);
        return post(MEMBER_URL + "/auth", "device_id", deviceId, "device_model", deviceModel, "device_os", deviceOS, "sns", sns,
                "sns_id", prefs.getString(sns + "_id"), "sns_token", prefs.getString(sns + "_token"),
                "sns_name", prefs.getString(sns + "_name"), "gender", prefs.getString("mem_gender"),
                "profile_img", prefs.getString("mem_profile_img"));
    }

    public static Bundle memberInfoParams(Context context, String deviceId, String lastUpdate) {
        return get(MEMBER_URL + "/info", "device_id", deviceId, "last_update", lastUpdate);
    }

    public static Bundle memberDetailParams(Context context, String memberId, String lastUpdate, String age, String gender,
            String weight, String height, String stepGoal) {
        return post(MEMBER_URL + "/detail", "mem_no", memberId, "last_update", lastUpdate, "age", age, "gender", gender,
                "weight", weight, "height", height, "step_goal", stepGoal);
    }

    public static Bundle memberUpdateParams(Context context, String memberId, String nickname, String phone, String dob,
            String gender) {
        return post(MEMBER_URL + "/update", "mem_no", memberId, "nickname", nickname, "phone", phone, "dob", dob,
                "gender", gender);
    }

    public static Bundle findPasswordParams(Context context, String email) {
        return post(MEMBER_URL + "/findpw", "email", email);
    }

    /** Deletes style book slSeq. */
    public static Bundle styleBookDeleteParams(Context context, String memNo, long slSeq, String regionId) {
        // slSeq is sent as its decimal string, for example 42 becomes "42".
        return post(STYLEBOOK_URL + "/delete", "mem_no", memNo, "sl_seq", String.valueOf(slSeq), "region_id", regionId);
    }

    /** One page of the member's style books for a model. */
    public static Bundle styleBookListParams(Context context, String memNo, int page, long modelNo, String regionId) {
        return get(STYLEBOOK_URL, "mem_no", memNo, "page", String.valueOf(page), "model_no", String.valueOf(modelNo),
                "region_id", regionId);
    }

    /** Product query: actor 0..3 (AF, AM, CF, CM), a keyword and lists of collections, brands, categories. */
    public static Bundle productListParams(Context context, int fittingActor, String keyword, ArrayList<String> collectionIds,
            ArrayList<Long> brandIds, ArrayList<Long> category) {
        // Only actors 0 to 3 get a cate value; any other number gives null, which drops the field.
        // The id lists are joined with commas, so brands [3, 7] give "3,7".
        return get(ProductConfig.productUrl, "cate", fittingActor >= 0 && fittingActor < 4 ? ScanDatabaseHelper.getCategory(fittingActor) : null,
                "keyword", keyword, "collection", join(collectionIds), "brand", join(brandIds), "category", join(category));
    }

    public static Bundle buildStyleBookUploadArgs(Context context, String memNo, long closetSeq, long modelNo) {
        return post(STYLEBOOK_URL + "/upload", "mem_no", memNo, "closet_seq", String.valueOf(closetSeq),
                "model_no", String.valueOf(modelNo));
    }

    public static Bundle buildStyleBookPostArgs(Context context, String memNo, long closetSeq, long modelNo, String needle,
            int width, int height, String imgRegionId, String regionId, int[] filter) {
        // A null filter leaves products null, so ft_prd_no is not sent at all. An empty array
        // gives "", and the field is sent empty.
        String products = null;
        if (filter != null) {
            StringBuilder sb = new StringBuilder();
            for (int no : filter) {
                // A comma goes before every number but the first, so {12, 5, 9} becomes "12,5,9".
                sb.append(sb.length() > 0 ? "," : "").append(no);
            }
            products = sb.toString();
        }
        return post(STYLEBOOK_URL, "mem_no", memNo, "closet_seq", String.valueOf(closetSeq), "model_no", String.valueOf(modelNo),
                "needle", needle, "width", String.valueOf(width), "height", String.valueOf(height),
                "img_region_id", imgRegionId, "region_id", regionId, "ft_prd_no", products);
    }

    private static String join(ArrayList<?> list) {
        // A null or empty list gives null, so that field is left out of the request.
        return list == null || list.isEmpty() ? null : TextUtils.join(",", list);
    }

    /**
     * Reads pairs two at a time, so keyValues must have an even length, or the last key's value
     * index runs past the end. A repeated key keeps its last non-null value. Being a HashMap, the
     * result does not keep argument order.
     */
    private static HashMap<String, String> fields(String... keyValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    /**
     * The URL is left untouched; the fields travel in the request body through the PARAM map.
     */
    private static Bundle post(String url, String... keyValues) {
        Bundle b = new Bundle();
        b.putInt("METHOD", Request.Method.POST);
        b.putString("URL", url);
        b.putSerializable("PARAM", fields(keyValues));
        return b;
    }

    private static Bundle get(String url, String... keyValues) {
        StringBuilder sb = new StringBuilder(url);
        try {
            for (Map.Entry<String, String> e : fields(keyValues).entrySet()) {
                // The URL's length stays the same until the first field is added, which is how the
                // first separator becomes '?' and later ones '&'. For example, mem_no 7 and page 2
                // give "?mem_no=7&page=2", in HashMap order. Only values are encoded, not keys.
                sb.append(sb.length() == url.length() ? '?' : '&').append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        Bundle b = new Bundle();
        b.putInt("METHOD", Request.Method.GET);
        // A GET bundle has no PARAM entry, so ApiRequest hands the factory null for it.
        b.putString("URL", sb.toString());
        return b;
    }
}
