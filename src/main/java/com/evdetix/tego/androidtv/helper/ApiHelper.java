/*
 * Static helpers around the app's backend calls and screens. login and logout build a JSON body of
 * the form {mode, action, postData} from stored credentials and the device MAC address. They hand
 * it to ApiClient with a fixed request code, 9001 for login and 9010 for logout. getMacAddress
 * picks a reading strategy by manufacturer and falls back to named network interfaces. The
 * remaining methods are stateless formatting, validation and hashing utilities, and the class
 * keeps no fields.
 */
package com.evdetix.tego.androidtv.helper;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evdetix.tego.androidtv.network.ResponseCallback;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.api.ApiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ApiHelper {
    /* =========================================================
     * AUTH & ACCOUNT APIs
     * ========================================================= */

    public static void login(BaseActivity context, final ResponseCallback callback) {
        context.showLoading(false);

        JsonObject request = new JsonObject();
        request.addProperty("mode", "boxes");
        request.addProperty("action", "login");

        JsonObject data = new JsonObject();
        data.addProperty("apiToken", ApiClient.keyString);
        // The email and password are read from the SessionPrefs keys EMAIL_ID and PASSWORD at the
        // moment of the call.
        data.addProperty("email", SessionPrefs.getInstance(context).getString("EMAIL_ID"));
        data.addProperty("password", SessionPrefs.getInstance(context).getString("PASSWORD"));
        // The device uuid is the result of getMacAddress, which can be an empty string or
        // "unknown" when no address is read.
        data.addProperty("uuid", getMacAddress());
        data.addProperty("token", "");
        data.addProperty("forceLogout", true);
        data.addProperty("device", "Android_TV");

        request.add("postData", data);

        ApiClient.requestData(context, 9001,
                ApiClient.getMobileApi().postRequest(request),
                callback);
    }

    public static void logout(BaseActivity context, final ResponseCallback callback) {
        context.showLoading(false);

        JsonObject request = new JsonObject();
        request.addProperty("mode", "boxes");
        request.addProperty("action", "logOut");

        JsonObject data = new JsonObject();
        data.addProperty("apiToken", ApiClient.keyString);
        data.addProperty("email", SessionPrefs.getInstance(context).getString("EMAIL_ID"));
        data.addProperty("password", SessionPrefs.getInstance(context).getString("PASSWORD"));
        data.addProperty("uuid", getMacAddress());

        request.add("postData", data);

        ApiClient.requestData(context, 9010,
                ApiClient.getMobileApi().postRequest(request),
                callback);
    }

    /* =========================================================
     * DEVICE & SYSTEM HELPERS
     * ========================================================= */

    private static String capitalizeWords(String str) {
        if (TextUtils.isEmpty(str)) return str;

        char[] arr = str.toCharArray();
        boolean capNext = true;
        StringBuilder sb = new StringBuilder();

        for (char c : arr) {
            if (capNext && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                capNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capNext = true;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * When the model already begins with the manufacturer (case-sensitive), only the model is
     * returned, capitalized. Otherwise the capitalized manufacturer is joined to the model as is.
     * For example, manufacturer "acme" with model "box x" gives "Acme box x", while model "acme
     * box" gives "Acme Box".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        return model.startsWith(manufacturer)
                ? capitalizeWords(model)
                : capitalizeWords(manufacturer) + " " + model;
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" string as UTC and rewrites it in the device's default time
     * zone using the given pattern and English names. For example, 00:00 UTC shown in a UTC+2 zone
     * comes out as 02:00. If parsing fails, the stack trace is printed and null is returned to the
     * caller.
     */
    public static String formatUtcDate(String utcTime, String format) {
        String formattedDate = null;

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat localFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        localFormat.setTimeZone(TimeZone.getDefault());

        try {
            Date date = utcFormat.parse(utcTime);
            formattedDate = localFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Splits whole minutes into hours and a remainder: "135" gives "2 Hours and 15 Minutes", and
     * "181" gives "3 Hours and 1 Minute". A zero remainder writes only the hours part, so "120"
     * gives "2 Hours". Non-numeric input throws NumberFormatException from parseInt.
     */
    public static String formatDuration(String timeInMinutes) {
        int totalMin = Integer.parseInt(timeInMinutes);
        int hours = totalMin / 60;
        int min = totalMin % 60;

        StringBuilder sb = new StringBuilder();
        sb.append(hours).append(" Hours");

        if (min > 0) {
            sb.append(" and ").append(min);
            sb.append(min == 1 ? " Minute" : " Minutes");
        }

        return sb.toString();
    }

    /**
     * Same parse-and-reformat steps as formatUtcDate, with the same null result on unparseable
     * input.
     */
    public static String formatUtcDateTime(String utcTime, String format) {
        String formattedDate = null;

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat localFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        localFormat.setTimeZone(TimeZone.getDefault());

        try {
            Date date = utcFormat.parse(utcTime);
            formattedDate = localFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Formats epoch milliseconds as 12-hour time in the default zone and locale; 13:05 local gives
     * "01:05 PM" in an English locale.
     */
    public static String formatTime(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        return sdf.format(calendar.getTime());
    }

    /* =========================================================
     * MAC ADDRESS HELPERS
     * ========================================================= */

    public static String getMacAddress() {
        String mac = "";
        String manufacturer = Build.MANUFACTURER;

        if (manufacturer.equalsIgnoreCase("Amlogic")) {
            mac = readEthernetMac();
        } else if (manufacturer.equalsIgnoreCase("Hisilicon")) {
            mac = readMacViaReflection();
        }

        if (TextUtils.isEmpty(mac)) {
            mac = getMacAddressOf("eth0");
        }

        if (TextUtils.isEmpty(mac)) {
            mac = getMacAddressOf("wlan0");
        }

        return mac;
    }

    /**
     * Looks for the first interface whose name matches case-insensitively; a null name accepts the
     * first one listed. That match decides the result: if it has no hardware address, "" is
     * returned without looking further. Any exception also gives "".
     */
    private static String getMacAddressOf(String interfaceName) {
        try {
            List<NetworkInterface> interfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : interfaces) {
                if (interfaceName != null &&
                        !nif.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) return "";

                StringBuilder sb = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X writes each byte as two upper-case hex digits, negative bytes as
                    // unsigned, so bytes 0x0A and 0xFF give "0A:FF:". The trailing colon is then
                    // removed, leaving "0A:FF".
                    sb.append(String.format("%02X:", b));
                }

                if (sb.length() > 0)
                    sb.deleteCharAt(sb.length() - 1);

                return sb.toString();
            }
        } catch (Exception ignored) {}

        return "";
    }

    /**
     * Returns the first line of the eth0 sysfs address file untrimmed. A missing file, a read
     * error, or a null or blank line gives "unknown".
     */
    private static String readEthernetMac() {
        File eth0File = new File("/sys/class/net/eth0/address");
        String ethMac = "";

        if (eth0File.exists()) {
            try {
                FileReader fr = new FileReader(eth0File);
                BufferedReader br = new BufferedReader(fr);
                ethMac = br.readLine();
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ethMac == null || ethMac.trim().isEmpty()
                ? "unknown"
                : ethMac;
    }

    /**
     * Looks up a public no-argument getMAC method on android.os.Build, creates a Build instance
     * and invokes the method on it. Any lookup, access or invocation failure returns "unknown"; a
     * null result passes through as null.
     */
    private static String readMacViaReflection() {
        try {
            Class<?> buildClass = Class.forName("android.os.Build");
            Method macMethod = buildClass.getMethod("getMAC");
            Object buildInstance = buildClass.getConstructor().newInstance();

            return (String) macMethod.invoke(buildInstance);
        } catch (Exception e) {
            return "unknown";
        }
    }

    /* =========================================================
     * VALIDATION & CRYPTO
     * ========================================================= */

    public static boolean isBlank(CharSequence s) {
        return s == null
                || "null".equalsIgnoreCase(s.toString())
                || String.valueOf(s).trim().length() == 0;
    }

    /**
     * Hashes the string's bytes, taken in the platform default charset, into 32 lower-case hex
     * characters. toHexString drops leading zeros, so byte 0x0F yields "f" and is padded to "0f".
     * An unavailable MD5 algorithm gives "", and null input throws NullPointerException.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());

            byte[] hash = digest.digest();
            StringBuilder hex = new StringBuilder();

            for (byte b : hash) {
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hex.append(h);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encodeSpaces(String localURL) {
        // Trims the ends, then replaces each inner space with %20, leaving tabs and every other
        // character as they are: "  my file.mp4 " gives "my%20file.mp4".
        return localURL.trim().replaceAll(" ", "%20");
    }
}
