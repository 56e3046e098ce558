/*
 * Static helpers used across the game: opening a mail app through a mailto intent, building and
 * reading URL query strings for store links, dumping an object's getter values as text by
 * reflection, searching a view tree by tag, and reading an asset file into a string. The methods
 * are independent apart from a few static fields. Those fields hold the display width, the display
 * height and a user-agent string, and they keep their values for the life of the process once set.
 * getMarketUrl builds its link by calling addParamToUrl once per parameter.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.melvoza.game.android.ahg.base.setting.GameSetting;

/**
 * 共通処理
 */
public class Util {

    /**
     * Held only in memory; it is empty until setUserAgent is called, and getUserAgent returns
     * whatever was stored last.
     */
    private static String mUserAgent = "";

    public static void startMailer(@NonNull Activity activity, String mailTo, String subject, String body,
            File sendFile, String mimeType) {
        // Null or empty arguments become "" so the URI and extras never carry null; an empty
        // mailTo gives the bare URI "mailto:".
        if (TextUtils.isEmpty(mailTo)) mailTo = "";
        if (TextUtils.isEmpty(subject)) subject = "";
        if (TextUtils.isEmpty(body)) body = "";
        Uri mailtoUri = Uri.parse("mailto:" + mailTo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, mailtoUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (!TextUtils.isEmpty(mimeType)) {
            // The type is set together with the same mailto data because setting a type alone on
            // an Intent clears its data.
            intent.setDataAndType(mailtoUri, mimeType);
        }
        if (sendFile != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sendFile));
        }

            // If no app can handle the intent, the stack trace is printed and a short toast is
            // shown instead of the exception propagating.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, "メールアプリの起動に失敗しました", Toast.LENGTH_SHORT).show();
            }
    }

    public static String getDevice() {
        return android.os.Build.MODEL;
    }

    public static String getOs() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    public static String getMarketUrl(String FullAppID) {
        return getMarketUrl(FullAppID, null);
    }

    public static String getMarketUrl(String FullAppID, String referrer) {
        String uri = "market://details?";
        uri = addParamToUrl(uri, "id", FullAppID);
        if (!TextUtils.isEmpty(referrer)) {
            uri = addParamToUrl(uri, "referrer", referrer);
        }
        return uri;
    }

    /**
     * Adds "?" when the URL has none yet, otherwise "&", then name=value. Only the value is
     * URL-encoded as UTF-8; the name is appended as given. If encoding throws, the raw value is
     * appended.
     */
    public static String addParamToUrl(String url, String paramName, String paramValue) {
        String ret = url;
        ret += (ret.contains("?") ? "&" : "?");
        ret += paramName + "=";
        try {
            ret += URLEncoder.encode(paramValue, ENCODE);
        } catch (UnsupportedEncodingException e) {
            ret += paramValue;
        }
        return ret;
    }

    private static final String ENCODE = "UTF-8";
    /**
     * Group 1 captures one key=value pair between ?, # or & separators; neither side may contain
     * =, ?, & or #.
     */
    private static final Pattern PAT_GET_URL = Pattern.compile("[\\?#&]?([^=\\?&#]*=[^=\\?&#]*)[\\&#]?");

    public static String getParamFromUrl(String url, String param) {
        Matcher mat = PAT_GET_URL.matcher(url);
        while (mat.find()) {
            String[] values = mat.group(1).split("=");
            if (values.length < 2) continue;
            String key = values[0];
            if (!param.equals(key)) continue;
            return TextUtils.isEmpty(values[1]) ? "" : values[1];
        }
        return "";
    }

    /**
     * Builds "Name:value " for each no-argument method whose name starts with "get", where Name is
     * the method name without "get". String, Long, Integer and Boolean values print directly;
     * other values recurse inside braces. Only methods declared on the object's own class are
     * used, not inherited ones. Output order follows getDeclaredMethods, and a null object gives
     * "null".
     */
    public static String toString(Object obj) {
        String ret;

        if (obj == null) {
            ret = "null";
        } else {
            ret = "";
            List<Method> mets = new ArrayList<Method>(Arrays.asList(obj.getClass().getDeclaredMethods()));
            Iterator<Method> itr = mets.iterator();
            while (itr.hasNext()) {
                Method met = itr.next();
                String metName = met.getName();
                if (metName.startsWith("get") && (met.getParameterTypes().length <= 0)) {
                    metName = metName.substring("get".length());
                    Object valueObj = null;
                    try {
                        valueObj = met.invoke(obj);
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                    }
                    // A getter that returned null or threw is printed as the string "null", with
                    // no recursion.
                    if (valueObj == null) {
                        valueObj = "null";
                    }
                    if (valueObj instanceof String || valueObj instanceof Long || valueObj instanceof Integer || valueObj instanceof Boolean) {
                        ret += metName + ":" + valueObj.toString() + " ";
                    } else {
                        ret += metName + ":{" + toString(valueObj) + "} ";
                    }
                }
            }
        }
        return ret;
    }

    /**
     * True when targetStr contains any list entry as a substring; false for a null argument or an
     * empty list.
     */
    public static boolean isInclude(String targetStr, List<String> list) {
        boolean ret = false;
        if ((targetStr != null) && (list != null)) {
            for (String target : list) {
                if (targetStr.contains(target)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Depth-first search that returns every descendant of root, not root itself, whose tag equals
     * tag, with each parent listed before its children. Tags are cast to String, so a tag of
     * another type throws ClassCastException.
     */
    public static List<View> findViewsWithTag(ViewGroup root, String tag) {
        List<View> allViews = new ArrayList<View>();
        int childCount = root.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = root.getChildAt(i);
            if (childView instanceof ViewGroup) {
                String cTag = (String) childView.getTag();
                if ((cTag != null) && cTag.equals(tag)) {
                    allViews.add(childView);
                }
                if ((((ViewGroup) childView).getChildCount()) > 0) {
                    allViews.addAll(findViewsWithTag((ViewGroup) childView, tag));
                }
            } else {
                String cTag = (String) childView.getTag();
                if ((cTag != null) && cTag.equals(tag)) {
                    allViews.add(childView);
                }
            }
        }

        return allViews;
    }

    /**
     * Inflates layoutId with no parent and gives its root view the id viewId, so each call returns
     * a new view.
     */
    public static View getViewInXML(int layoutId, int viewId, Context context) {
        View view = View.inflate(context, layoutId, null);
        view.setId(viewId);
        return view;
    }

    /**
     * assetsからJsonファイルを取得し、文字列に変換するメソッド
     *
     * @param JsonFileName assetsから取得するファイル名
     * @return jsonをStringに変換
     */
    public static String getJsonString(Context con, String JsonFileName) {
        AssetManager as = con.getAssets();
        String result = "";
        int size = 0;
        // assetsからJsonファイル読込 (例外時も閉じる)
        try (InputStream is = as.open(JsonFileName)) {
            // The buffer is sized from available() and filled by a single read call.
            size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);

            // 取得したJsonをStringに変換
            result = new String(buffer);
        } catch (IOException e) {
            // On an I/O failure the stack trace is printed and "" is returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * ハードウェアアクセラレーション利用可否
     */
    public static boolean isHardwareAccelerated() {
        // False below API 11 (Honeycomb) and for any device whose model string contains an entry
        // of GameSetting.DISABLE_HWA_BUILD_MODEL_LIST.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && !isInclude(Build.MODEL, GameSetting.DISABLE_HWA_BUILD_MODEL_LIST);
    }

    public static String getUserAgent() {
        return mUserAgent;
    }

    public static void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * A value of -1 means the width has not been read yet. The first call caches the display width
     * in pixels; later calls return the cached value and do not use context.
     */
    private static int appWidth = -1;
    public static int getAppWidth(Context context) {
        if (appWidth < 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            appWidth = disp.getWidth();
        }
        return appWidth;
    }

    /**
     * Cached in the same way as appWidth: the first call stores the display height in pixels, and
     * later calls return it unchanged.
     */
    private static int appHeight = -1;
    public static int getAppHeight(Context context) {
        if (appHeight < 0){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            appHeight = disp.getHeight();
        }
        return appHeight;
    }

    /**
     * Mutable holder for one int, one float and one double; the no-argument constructor sets all
     * three to zero.
     */
    public static class NumberContainer {

        public int intValue;
        public float floatValue;
        public double doubleValue;

        public NumberContainer() {
            this.intValue = 0;
            this.floatValue = 0.f;
            this.doubleValue = 0.;
        }

        public NumberContainer(int iVal, float fVal, double dVal) {
            this.intValue = iVal;
            this.floatValue = fVal;
            this.doubleValue = dVal;
        }
    }
}
