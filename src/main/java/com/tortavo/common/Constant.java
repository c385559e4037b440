package com.tortavo.common;

/**
 * 全局常量与配置
 */
public class Constant {
    /**产品标识，请求时作为 p 参数上传，并附加在UA中*/
    public static final String PACKFLAG = "df";
    /**网站地址，首页、上传、客服页面都在这里*/
    public static String HOST_URL = "https://app.example";
    /**分享源服务器地址*/
    public static String SHARE_API_URL = "https://www.share-api.example";
    /**微信开放平台 app id*/
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    /**分享源数据的AES密钥（16字节）*/
    public static final String AES_KEY = "k3Df9xQ2mLp7Wv4Z";
    /**上次请求朋友圈分享源(905)的时间*/
    public static long QUANREQUESTTIME;
    /**上次请求好友分享源(907)的时间*/
    public static long HAOYOUREQUESTTIME;
    /**是否是新版本（新版本使用新的返回按钮）*/
    public static boolean ISNEWVERSION = false;
}
