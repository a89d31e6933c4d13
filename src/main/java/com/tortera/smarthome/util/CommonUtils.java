/*
 * Static helpers used across the app for time formatting, input checks and parsing, network and
 * Wi-Fi queries, keyboard, focus and toast handling, version lookup, styled text, state drawables
 * and small bit operations on 7-bit values. The methods do not depend on each other, except that
 * createDefaultStateDrawable delegates to createStateDrawable and getWifiIpAddress formats its
 * result with intToIp. The only shared state is the two cached Toast objects, which are read and
 * written only inside runOnUiThread.
 */
package com.tortera.smarthome.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tortera.smarthome.activity.APP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 常用工具类
 */
public class CommonUtils {

    /**
     * One cached toast per duration, created on first show; later calls swap its text, so a new
     * message replaces the one on screen instead of queueing another toast.
     */
    private static Toast shortToast;
    private static Toast longToast;

    // 获取时间
    public static String getCurrentTime() {

        // Wall-clock milliseconds, formatted at minute precision in the device's default time zone
        // by formatTime.
        long time = System.currentTimeMillis();

        return formatTime(time);
    }

    // 时间格式化
    public static String formatTime(long time) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads; seconds are dropped by the pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(time));
    }

    // 把时间格式化为GMT
    public static String formatTimeGmt(long time) {
        // Same minute-precision pattern as formatTime, but the zone comes from the ID string below
        // instead of the device default, so the two methods can give different text for the same
        // instant.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GTM+0"));
        return format.format(new Date(time));
    }

    // 判断邮箱格式
    public static boolean isValidEmail(String email) {

        Pattern emailPattern = Pattern.compile(
                "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$"
        );
        // matches() requires the whole string to fit the pattern; a null email throws instead of
        // returning false.
        return emailPattern.matcher(email).matches();

    }

    // wifi是否已经连接
    public static boolean isWifiConnected(Context context) {

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Only the type of the active network is checked; a null context, a missing
                    // service or no active network all fall through to false.
                    return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                }

            }
        }

        return false;
    }

    // 隐藏软键盘
    public static void hideKeyboard(Activity activity) {

        // Null or destroyed activities are skipped, so their window is never touched.
        if (activity == null || activity.isDestroyed())
            return;

        // peekDecorView returns null while the window has no decor view, and then there is no
        // keyboard to hide; the decor view's token hides the keyboard whichever child holds focus.
        View currentFocusView = activity.getWindow().peekDecorView();
        if (currentFocusView != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(),
                        0);
        }
    }

    // 读取asset中的文件
    public static String readAsset(String filename, Context context) {

        StringBuilder fileDataBuilder = new StringBuilder();

        AssetManager am = context.getAssets();

        // try-with-resources closes the reader and the asset stream on both success and failure.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(filename)))) {
            String str = "";
            while ((str = reader.readLine()) != null) {
                // Lines are appended without separators, so a multi-line file comes back as one
                // line; on IOException the text read so far, possibly empty, is returned.
                fileDataBuilder.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileDataBuilder.toString();
    }

    // 对于整数两位的情况，返回字符串
    public static String formatTwoDigits(int num) {

        String result;

        // Tens digit then units digit: 7 -> "0" + "7" = "07", 42 -> "42"; values of 100 or more
        // keep every digit, e.g. 123 -> "12" + "3" = "123".
        result = String.format("%d", num / 10) + String.format("%d", num % 10);

        return result;
    }

    // 获取焦点
    public static void getFocus(View view) {

        // Both focusable flags are set first, because requestFocus has no effect on a view that is
        // not focusable in the current mode.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.requestFocusFromTouch();
    }


    // 显示Toast
    public static void showShortToast(final Activity activity, final String message) {
        // A Toast is created and shown on the UI thread, so the work is posted there.
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shortToast == null) {
                        // The application context keeps the cached toast from holding on to the
                        // activity; message + "" turns a null message into the text "null".
                        shortToast = Toast.makeText(activity.getApplicationContext(), message + "", Toast.LENGTH_SHORT);
                    } else {
                        shortToast.setText(message);
                    }
                    shortToast.show();
                }
            });
        }
    }

    /**
     * Same flow as showShortToast, with its own cached long-duration toast.
     */
    public static void showLongToast(final Activity activity, final String message) {
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (longToast == null) {
                        longToast = Toast.makeText(activity.getApplicationContext(), message + "", Toast.LENGTH_LONG);
                    } else {
                        longToast.setText(message);
                    }
                    longToast.show();
                }
            });
        }
    }

    /**
     * 检查权限
     *
     * @param context    上下文
     * @param permission 权限
     * @return true表示有权限
     */
    public static boolean hasPermission(Context context, String permission) {

        // Below API 23 permissions are granted at install time, so true is returned without a
        // runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * byte向右移位
     *
     * @param mon 源数据
     * @return 移位后
     */
    public static byte rotateRight(byte mon) {

        byte sun;

        LogUtil.logDebug("aaaaa OtherUtils", "mon  " + Integer.toHexString(mon));

        // Shifts right one place, dropping bit 0, which the branch below puts back at bit 6.
        // Example 0x43 (1000011): 0x43 >> 1 = 0x21, bit 0 was set, so 0x21 | 0x40 = 0x61
        // (1100001).
        sun = (byte) (mon >> 1);

        // When bit 0 is clear, bit 6 is cleared explicitly, not left as whatever the shift moved
        // in from bit 7.
        if ((byte) (mon & 1) != 0)
            sun = (byte) (sun | (1 << 6));
        else
            sun = (byte) (sun & ~(1 << 6));

        LogUtil.logDebug("aaaaa OtherUtils", "sun  " + Integer.toHexString(sun));
        return sun;
    }

    /**
     * byte向左移位
     *
     * @param mon 源数据
     * @return 移位后
     */
    public static byte rotateLeft(byte mon) {

        byte sun;

        // Shifts left one place and copies old bit 6 into bit 0. Example 0x21 (0100001): 0x21 << 1
        // = 0x42, and bit 6 was clear, so bit 0 stays 0 and the result is 0x42 (1000010).
        sun = (byte) (mon << 1);

        if ((byte) (mon & (1 << 6)) != 0)
            sun = (byte) (sun | 1);
        else
            sun = (byte) (sun & ~1);

        return sun;
    }

    /**
     * 把byte型数据，转化成二进制的字符串
     *
     * @param mon 源数据
     * @return 二进制字符串
     */
    public static String toBitString(byte mon) {

        StringBuilder bitBuilder = new StringBuilder();

        // Always emits seven characters, from bit 6 down to bit 0, and bit 7 is not represented;
        // e.g. 0x05 -> "0000101".
        for (int idx = 0; idx < 7; idx++) {
            if ((mon & (1 << (6 - idx))) != 0)
                bitBuilder.append("1");
            else
                bitBuilder.append("0");
        }

        return bitBuilder.toString();
    }

    /**
     * 把二进制的字符串，转化成byte
     *
     * @param str 二进制字符串
     * @return 转化后的数据
     */
    public static byte bitStringToByte(String str) {

        // Depending on the runtime, split("") may put an empty string before the characters;
        // offset is 1 in that case and 0 otherwise. Positions line up only when str has no
        // surrounding whitespace, because offset uses the untrimmed length.
        String[] bits = str.trim().split("");

        int offset = bits.length - str.length();

        byte result = 0;

        for (int idx = 0; idx < bits.length; idx++) {
            if ("1".equals(bits[idx])) {
                // Character position p = idx - offset sets bit 6 - p, the reverse of toBitString's
                // order: "0000101" has '1' at positions 4 and 6, which set bits 2 and 0 and give
                // 0x05.
                result |= 1 << (7 - (idx + 1 - offset));
            }
        }

        return result;
    }

    /**
     * 获取APP的版本号
     *
     * @param context 上下文
     * @return 版本号
     */
    public static int getVersionCode(Context context) {

        // Stays 0 when the package lookup fails.
        int versionCode = 0;

        try {
            versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取APP的版本名称
     *
     * @param context 上下文
     * @return 版本号
     */
    public static String getVersionName(Context context) {

        // Stays "" when the package lookup fails.
        String versionName = "";

        try {
            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 创建stated Drawable
     *
     * @param context     上下文
     * @param stateType   状态类型
     * @param iconW       图标的宽
     * @param iconH       图标的高
     * @param pressedIcon pressed状态下的图片
     * @param normalIcon  normal状态下的图片
     */
    public static StateListDrawable createStateDrawable(Context context, int stateType,
                                                        int iconW, int iconH,
                                                        int pressedIcon, int normalIcon) {

        int stateAttr = android.R.attr.state_pressed;

        // 1 pressed, 2 window focused, 3 focused, 4 selected; 5 and any other value map to
        // checked.
        switch (stateType) {
            case 1:
                stateAttr = android.R.attr.state_pressed;
                break;
            case 2:
                stateAttr = android.R.attr.state_window_focused;
                break;
            case 3:
                stateAttr = android.R.attr.state_focused;
                break;
            case 4:
                stateAttr = android.R.attr.state_selected;
                break;
            case 5:
                stateAttr = android.R.attr.state_checked;
                break;
            default:
                stateAttr = android.R.attr.state_checked;
                break;
        }

        // StateListDrawable uses the first entry whose state set matches, so the specific state
        // goes first, its negation second and the empty catch-all last.
        StateListDrawable drawable = new StateListDrawable();
        //第一个参数传状态，第二个参数传与之对应的图片
        drawable.addState(new int[]{stateAttr}, context.getResources().
                getDrawable(pressedIcon));//pressed
        //设置未点击时候的图片
        //-stateAttr表示没有该状态，前面的-号表示的是非的意思
        Drawable cacheDrawable = context.getResources().getDrawable(normalIcon);
        drawable.addState(new int[]{-stateAttr}, cacheDrawable);//not pressed
        //默认状态
        drawable.addState(new int[]{}, cacheDrawable);//not pressed
        // Fixed bounds of iconW × iconH give the drawable a size where none is assigned
        // automatically, as with TextView.setCompoundDrawables.
        drawable.setBounds(0, 0, iconW, iconH);

        return drawable;
    }

    /**
     * 创建默认Check Drawable
     *
     * @param context     上下文
     * @param iconW       图标的宽
     * @param iconH       图标的高
     * @param pressedIcon pressed状态下的图片
     * @param normalIcon  normal状态下的图片
     */
    public static StateListDrawable createDefaultStateDrawable(Context context,
                                                               int iconW, int iconH,
                                                               int pressedIcon, int normalIcon) {

        // Type 5 selects android.R.attr.state_checked.
        return createStateDrawable(context,
                5, iconW, iconH, pressedIcon, normalIcon);
    }

    /**
     * 获取Wifi的SSID
     * @param context 上下文
     * @return SSID名称
     */
    public static String getWifiSsid(Context context) {

        String ssid = null;

        // The Wi-Fi service is fetched from the application context, not the caller's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();

            if (ssid != null) {
                int head, tail;
                // getSSID() wraps a readable name in double quotes, and the text between the first
                // and last quote is kept, e.g. "\"Home\"" becomes Home; a name without quotes
                // comes back unchanged, and null is returned when no WifiManager is available.
                head = ssid.indexOf("\"");
                tail = ssid.lastIndexOf("\"");

                if (head != -1 && tail != -1)
                    ssid = ssid.substring(head + 1, tail);
            }

        }

        return ssid;
    }


    /**
     * 格式化分位数字
     * @param pattern 格式模板
     * @param num 原来数字
     * @return 字符串
     */
    public static String formatDecimal(String pattern, long num) {

        // pattern uses DecimalFormat syntax, e.g. "#,###" formats 1234567 as 1,234,567 with the
        // default locale's grouping separator; an invalid pattern throws IllegalArgumentException.
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(num);
    }


    /**
     * 构建带有色彩，尺寸的字符串
     * @param source 原来字符串
     * @param color 色彩
     * @param scale 尺寸比例
     * @param start 开始
     * @param stop 结束
     * @return 带有色彩，尺寸的字符串
     */
    public static SpannableString buildStyledText(String source, int color, float scale,
                                                  int start, int stop) {

        SpannableString spannableString = new SpannableString(source);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(scale);

        // Both spans cover the same half-open range [start, stop): for source "25°C", start 2,
        // stop 4 and scale 0.5f, only "°C" is recoloured and shown at half size. Indices outside
        // the source make setSpan throw.
        spannableString.setSpan(colorSpan, start, stop, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(sizeSpan, start, stop, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * 设置文字大小 像素单位
     * @param textView 文字控件
     * @param sizePixels 大小像素
     */
    public static void setTextSizePx(TextView textView, int sizePixels) {
        // COMPLEX_UNIT_PX applies the size as raw pixels, skipping the sp scaling that the plain
        // setTextSize(float) applies.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixels);
    }

    /**
     * 周几
     * @param year 年
     * @param month 月
     * @param day 日
     * @return 周几
     */
    public static int getDayOfWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // month is taken as 1–12 and converted to Calendar's 0-based months; the result runs from
        // Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 获取当前网络类型
     *
     * @param context 上下文
     * @return 类型
     */
    public static int getNetworkType(Context context) {

        // -1 means no context, no connectivity service, no active network, or a network that
        // reports itself unavailable.
        int type = -1;

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    // One of the ConnectivityManager.TYPE_* constants, such as TYPE_WIFI or
                    // TYPE_MOBILE.
                    type = networkInfo.getType();
                }
            }
        }

        return type;
    }

    /**
     * 判断现在是不是日语显示
     *
     * @param context 上下文
     * @return 结果
     */
    public static boolean isJapanese(Context context) {
        // With the literal first, a null language gives false instead of throwing.
        return "ja".equals(APP.getLanguage(context));
    }

    // 打开网页
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // startActivity throws ActivityNotFoundException when no installed app handles the URI.
        context.startActivity(intent);

    }

    // 安全转换成数字, 不会抛出异常
    public static int parseIntSafe(String s) {
        int result = 0;
        try {
            // Returns 0 for null, empty, non-numeric or out-of-range text, e.g. "12a" -> 0, so a
            // result of 0 cannot be told apart from the input "0".
            result = Integer.valueOf(s);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    // 安全转换成数字, 不会抛出异常
    public static float parseFloatSafe(String s) {
        float result = 0;
        try {
            // Same fallback to 0 for any text Float.parseFloat rejects, including null.
            result = Float.parseFloat(s);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    // 查看Activity是否被销毁
    public static boolean isActivityDestroyed(Activity activity) {

        // A null activity counts as destroyed.
        return activity == null || activity.isDestroyed();
    }

    //将获取的int转为真正的ip地址
    public static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    //解析出本机的ip
    public static String getWifiIpAddress(Context context) {
        //获取网络连接服务
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An address is returned only while the Wi-Fi network reports connected; otherwise the
        // result is null.
        if (connMgr != null && connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                return intToIp(ipAddress);
            }
        }
        return null;
    }




}
