/*
 * A plain mutable holder for one installed app: whether it is a user app, its name, package,
 * version name and code, and its first-install and last-update times. Every field starts at its
 * Java default (false, null or 0) until a setter fills it. Nothing here checks or derives values;
 * each getter returns exactly what was last set.
 */
package com.tortavo.bean;

/**
 * 已安装应用的信息
 */
public class AppInfo {
    private boolean userApp;
    private String appName;
    private String appPackageName;
    private String appVersionName;
    /**
     * The numeric version code, kept apart from the display version name.
     */
    private int appVersionCode;
    /**
     * Both times are stored as given, with no unit conversion here.
     */
    private long firstInstallTime;
    private long lastUpdateTime;

    public boolean isUserApp() {
        return userApp;
    }

    public void setUserApp(boolean userApp) {
        this.userApp = userApp;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
