/*
 * Holds the backend base URL and builds a timestamp string in day-month-year-hour-minute-second
 * order, returning an empty string if formatting throws.
 */
package com.miderix.accountmanager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppConfig {

    public static String SERVER_URL = "https://backend.example/ads_manager/api/v2/";

    public static String timeStamp() {
        try {
            return new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss").format(new Date());
        } catch (Exception e) {
        }
        return "";
    }
}
