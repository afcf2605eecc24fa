/*
 * Initializes Umeng analytics and Bugly crash reporting once per process at application start. The
 * keys come from manifest meta-data, and each value is logged.
 */
package com.cydatra.jwz;

import android.app.Application;
import android.util.Log;

import app.util.AppViewUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class JWJApplication extends Application {

    @Override
    public void onCreate(){
        super.onCreate();
        // 初始化操作
        Log.i("jwjp","jwj application create");

        // 友盟初始化
        Log.i("jwjp","umeng init");
        // The app key and channel are read from the manifest meta-data by entry name.
        String umengKey = AppViewUtils.getMetaDataString(this,"UMENG_APPKEY");
        String umengChannel = AppViewUtils.getMetaDataString(this,"UMENG_CHANNEL");
        // Only logged; it is not passed to UMConfigure.
        String umengDebug = "false";
        Log.i("jwjp","umengKey = "+umengKey);
        Log.i("jwjp","umengChannel = "+umengChannel);
        Log.i("jwjp","umeng debug "+umengDebug);
        // Passed as DEVICE_TYPE_PHONE, with null as the last argument.
        UMConfigure.init(this,umengKey,umengChannel,UMConfigure.DEVICE_TYPE_PHONE,null);

        // 选择AUTO的两种统计方式之一
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);

        // Bugly初始化
        String buglyAppId = AppViewUtils.getMetaDataString(this,"BUGLY_APPID");
        // Only logged; the debug flag given to initCrashReport is the literal false.
        String buglyIsDebug = "false";
        Log.i("jwjp","bugly AppID = "+buglyAppId);
        Log.i("jwjp","bugly debug "+buglyIsDebug);
        CrashReport.initCrashReport(this,buglyAppId,false);

    }

}
