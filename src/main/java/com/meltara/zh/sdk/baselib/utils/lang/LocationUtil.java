/*
 * Reads device location through the system LocationManager, fetched from the given Context on each
 * call, with no state kept between calls. It checks whether GPS or network positioning is on,
 * opens the system location settings, and returns the last cached fix, either as text or as a
 * Location. It also maps coordinates onto non-negative micro-degree longs. Both readers require
 * ACCESS_FINE_LOCATION for this package and never ask for a fresh fix.
 */
package com.meltara.zh.sdk.baselib.utils.lang;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.List;

/**
 * LocationUtil 是一个位置工具类，主要用于判断位置服务的开启状态、跳转到系统的位置设置页面以及获取设备的经纬度信息
 */
public class LocationUtil {

    /**
     * 判断位置服务是否开启
     * @param context
     * @return true 表示开启
     */
    public static boolean isOpenLocationService(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWorkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either provider is enough, so a device with only network positioning on reports true.
        return isGpsEnable || isNetWorkEnable;
    }

    /**
     * 跳转到位置设置
     * @param context
     */
    public static void intoLocationSetting(Context context) {
        Intent intent = new Intent();
        // No FLAG_ACTIVITY_NEW_TASK is added, so the Context must be able to start an activity
        // directly, such as an Activity.
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * 获取位置信息的方法，返回一个包含经纬度的字符串 ，格式（维度,经度）
     * @param context
     * @return
     */
    public static String getLocation(Context context) {
        // Every failure, including a thrown exception, yields "" rather than null; a fix at 31.2,
        // 121.5 yields "31.2,121.5".
        try {
            // 检查 ACCESS_FINE_LOCATION 权限是否被授予，如果没有则返回空字符串
            boolean permissionGranted = (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (!permissionGranted) {
                return "";
            }

            String locationProvider;
            Location location = null;

            // 获取 Android 的 LocationManager 实例，用于管理位置服务
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

            // 获取所有可用的位置服务提供商
            List<String> providerList = locationManager.getProviders(true);

            // With neither GPS nor network among the enabled providers, the result is empty.
            if (providerList.contains(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;
            } else if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            } else {
                return "";
            }

            // 获取最近的一个已知位置
            for (String provider : providerList) {
                // Providers are tried in list order and the first cached fix wins.
                location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    break;
                }
            }

            // 如果获取到有效位置信息，将经纬度组合成字符串返回，否则返回空字符串
            return (location != null) ? (location.getLatitude() + "," + location.getLongitude()) : "";
        } catch (Exception e) {
            // 捕获并忽略可能的异常，返回空字符串
            return "";
        }
    }

    /**
     * getLocationMessage 方法用于获取设备的最近位置信息，并返回一个 Location 对象
     * @param context
     * @return
     */
    public static Location getLocationMessage(Context context) {
        // Nothing is caught here, so exceptions from the manager reach the caller; a missing
        // permission or no cached fix gives null.
        boolean permissionGranted = (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

        if (!permissionGranted) {
            return null;
        }

        // 遍历可用的位置提供商，获取最近的已知位置
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providerList = locationManager.getProviders(true);
        Location location = null;
        for (String provider : providerList) {
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                break;
            }
        }

        return location;
    }

    /**
     * 将纬度转换为内部表示方式
     * @param latitude
     * @return
     */
    public static long getInnerLatitude(double latitude) {
        // Counts micro-degrees down from the north pole: 90 gives 0, -90 gives 180000000, and 30.5
        // gives (90 - 30.5) * 1000000 = 59500000; the cast truncates any fraction.
        return (long) ((90 - latitude) * 1000000);
    }

    /**
     * 将经度转换为内部表示方式
     * @param longitude
     * @return
     */
    public static long getInnerLongitude(double longitude) {
        // The same mapping for longitude, measured from 180: 120.25 gives 59750000, and -180..180
        // becomes 360000000..0.
        return (long) ((180 - longitude) * 1000000);
    }
}
