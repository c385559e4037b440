/*
 * Package-manager and intent helpers: listing installed packages into AppInfo beans, logging last
 * month's usage per package, reading this app's version, launching an APK install and checking the
 * top activity. Every installApp overload funnels into getInstallAppIntent. That method turns the
 * path into a content or file Uri through getUriForFile and returns null for a missing file, so
 * callers just skip the launch.
 */
package com.tortavo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import android.support.v4.content.FileProvider;

import com.tortavo.bean.AppInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AppUtils {

    public static List<AppInfo> getAllApplication(Context context) {
        List<AppInfo> list = new ArrayList<>();//用来存储获取的应用信息数据
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            AppInfo appInfo = new AppInfo();
            // A package counts as a user app only when the FLAG_SYSTEM bit is clear in its
            // ApplicationInfo flags.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                appInfo.setUserApp(false);
            } else {
                appInfo.setUserApp(true);
            }
            //获取应用名称
            appInfo.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
            //获取应用包名
            appInfo.setAppPackageName(packageInfo.packageName);
            //获取应用版本信息
            appInfo.setAppVersionName(packageInfo.versionName);
            appInfo.setAppVersionCode(packageInfo.versionCode);
            // Install and update times are epoch milliseconds copied straight from PackageInfo.
            appInfo.setFirstInstallTime(packageInfo.firstInstallTime);
            appInfo.setLastUpdateTime(packageInfo.lastUpdateTime);
            list.add(appInfo);
        }
        return list;
    }

    /**
     * Returns nothing and only logs one line per package, so the output appears only when LogUtils
     * logging is on. Below Lollipop, or when the query gives null or an empty list, it does
     * nothing.
     */
    public static void getAppUseInfo(Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Timestamps are formatted in a fixed GMT+8 zone whatever the device zone is.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<UsageStats> lists = getUsageList(context);
            if (lists != null && lists.size() > 0) {
                for (UsageStats info : lists) {//遍历并取出每个App的相关信息
                    try {
                        //获取ApplicationInfo对象
                        ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(info.getPackageName(), PackageManager.GET_META_DATA);
                        int usedTimes = 0;
                        try {
                            // The launch count is read by reflection from the declared field
                            // mLaunchCount; if that field is absent or can't be read, the count
                            // stays 0 and the entry is still logged.
                            Field field = info.getClass().getDeclaredField("mLaunchCount");
                            usedTimes = (int) field.get(info);
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        //根据ApplicationInfo 对象 获取该应用的名称
                        CharSequence applicationLableName = context.getApplicationContext().getPackageManager().getApplicationLabel(appInfo);
                        //上一次使用但可能此时APP 处于退出状态或者关闭， 这个上一次是具体的时间点
                        String lastOnTime = simpleDateFormat.format(new Date(info.getLastTimeUsed()));
                        //APP 累计使用的时间，这个单位是毫秒。。
                        long appUseTime = info.getTotalTimeInForeground();
                        LogUtils.e("lalalala", applicationLableName + "--" + "类名：" + appInfo.className + "--" + "包名：" + appInfo.packageName + "--" + "最后开启时间；" + lastOnTime + "--" + "使用时间：" + DateTransUtils.formatTime(appUseTime) + "--" + "启用次数" + usedTimes);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 安装应用的意图
     */
    public static Intent getInstallAppIntent(Context context, String filePath) {
        // Builds an ACTION_VIEW intent with the APK MIME type, or returns null when the file does
        // not exist, which installApp treats as nothing to do.
        File file = new File(filePath);
        /**文件不存在时返回null*/
        if (!file.exists()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        /*兼容7.0安装*/
        Uri uri = AppUtils.getUriForFile(context, file);//确定uri
        // NEW_TASK lets the installApp overloads start this from a non-activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7.0 the Uri comes from FileProvider as a content Uri, so the installer
        // needs the grant flags to open it; older versions use a plain file Uri and need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上版本
            //申请临时访问权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }


    public static Uri getUriForFile(Context context, File file) {//根据文件获取uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上版本
            // The authority is the package name plus ".customize.fileprovider" and must match a
            // FileProvider declared with that authority, or FileProvider.getUriForFile throws.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".customize.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 获取系统返回的userStats集合
     */
    private static List<UsageStats> getUsageList(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        long endTime = calendar.getTimeInMillis();
        // The window runs from one calendar month back up to now; on 31 March, for example, the
        // start is the last day of February, because Calendar clamps the day.
        calendar.add(Calendar.MONTH, -1);
        long startTime = calendar.getTimeInMillis();
        // INTERVAL_BEST lets the system pick the bucket size for the range; without usage access
        // granted, the list can come back empty.
        return usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, endTime);
    }

    /**
     * 获取应用程序的版本code
     */
    public static String getVersionCode(Context context) {
        // Returns an empty string if this package can't be looked up, otherwise the int code as
        // text, e.g. 12 becomes "12".
        String versionCode = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取应用程序的版本号
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Appending "" turns a null versionName into the text "null" rather than returning
            // null.
            versionName = packageInfo.versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * 安装app
     */
    public static void installApp(Context context, String path) {
        Intent intent = AppUtils.getInstallAppIntent(context, path);
        if (intent != null) {
            context.startActivity(intent);
        }
    }


    /**
     * 判断某个界面是否在前台
     *
     * @param clz 某个activity类的字节码文件
     */
    public static boolean isActivityTop(Class clz, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class name of the top activity of the most recent task with the full class
        // name of clz; get(0) needs getRunningTasks(1) to return at least one entry.
        String name = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        return name.equals(clz.getName());
    }


    /**
     * 安装App
     */
    public static void installApp(Context context, File file) {
        // A missing file returns silently; the path overload also checks existence inside
        // getInstallAppIntent.
        if (!FileUtils.isFileExists(file)) {
            return;
        }
        installApp(context, file.getAbsolutePath());
    }

    /**
     * 安装app并等待结果
     */
    public static void installApp(Activity context, String path, int requestCode) {
        Intent intent = AppUtils.getInstallAppIntent(context, path);
        if (intent != null) {
            // The installer's result comes back to this activity's onActivityResult under
            // requestCode.
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 安装App并等待结果
     */
    public static void installApp(Activity context, File file, int requestCode) {
        if (!FileUtils.isFileExists(file)) {
            return;
        }
        installApp(context, file.getAbsolutePath(), requestCode);
    }
}
