/*
 * Sets up process-wide state when the app starts. It keeps a static self reference, initialises
 * xUtils, creates a WeChat API handle registered under Constant.WX_APP_ID, and starts
 * ProcessCheckService. It also reads the channel label from manifest metadata.
 */
package com.tortavo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortavo.common.Constant;
import com.tortavo.service.ProcessCheckService;

import org.xutils.x;

public class MyApplication extends Application {

    private static MyApplication instance;
    public static IWXAPI wxApi;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance() returns this object for code run by the steps below;
        // before onCreate it returns null.
        instance = this;
        x.Ext.init(this);
        // registerApp is called on the same handle right after it is created; other classes reach
        // that handle through the static wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        wxApi.registerApp(Constant.WX_APP_ID);
        startService(new Intent(this, ProcessCheckService.class));
    }

    /**
     * 清单中配置的渠道号
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no metadata block, or a block without the key, gives an empty
            // string, as does a failed lookup below.
            return info.metaData == null ? "" : info.metaData.getString("UMENG_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
