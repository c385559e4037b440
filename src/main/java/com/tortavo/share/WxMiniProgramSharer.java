/*
 * Builds a WeChat mini-program share card, sends it to a chat session through the WeChat open SDK,
 * then reports the share to the share API. Callers set the title, description, image URL, page id
 * and user id on Builder. Builder.build creates the instance, which registers an IWXAPI for
 * Constant.WX_APP_ID, and copies only non-null values onto it. shareMiniProgram then reads those
 * fields to fill the message, fetch and shrink the thumbnail, send the request and post the
 * report.
 */
package com.tortavo.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortavo.common.Constant;
import com.tortavo.utils.AppUtils;
import com.tortavo.utils.BitMapUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 分享微信小程序的工具
 *  
 */
public class WxMiniProgramSharer {

    private final IWXAPI wxApi;
    private String title;
    private String description;
    private String imageUrl;
    private String pageId; //页面id
    private String userId;  //当前的用户id
    private Context context;
    /**
     * The transaction id is the type followed by the current time in milliseconds, or just the
     * time when type is null. Two calls in the same millisecond get the same id.
     */
    private String buildTransactionId(final String type){
        return (type == null ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis());
    }
    public void setContext(Context context) {
        this.context = context;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    void setTitle(String title) {
        this.title = title;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
    /**
     * Private, so instances come only from Builder.build. The context is stored before the API is
     * created because reportShare and the bitmap helpers read it later.
     */
    private WxMiniProgramSharer(Context context){
        setContext(context);
        wxApi = WXAPIFactory.createWXAPI(context,Constant.WX_APP_ID);
    }
    public static class Builder{
        private String title;
        private String description;
        private String imageUrl;
        private String pageId;
        private String userId;
        private String extra;
        public WxMiniProgramSharer.Builder setTitle(String title){
            this.title = title;
            return this;
        }
        public WxMiniProgramSharer.Builder setDescription(String description){
            this.description = description;
            return this;
        }
        public WxMiniProgramSharer.Builder setImageUrl(String imageUrl){
            this.imageUrl = imageUrl;
            return this;
        }
        public WxMiniProgramSharer.Builder setUserId(String userId){
            this.userId = userId;
            return this;
        }
        public WxMiniProgramSharer.Builder setPageId(String pageId){
            this.pageId = pageId;
            return this;
        }
        /**
         * Fields left unset stay null on the new instance. shareMiniProgram then formats a null
         * user or page id as the text "null" in the path.
         */
        public WxMiniProgramSharer build(Context ctx){
            WxMiniProgramSharer wxMiniProgramSharer = new WxMiniProgramSharer(ctx);
            if(this.title != null){
                wxMiniProgramSharer.setTitle(this.title);
            }
            if(this.description != null){
                wxMiniProgramSharer.setDescription(this.description);
            }
            if(this.imageUrl != null){
                wxMiniProgramSharer.setImageUrl(this.imageUrl);
            }
            if(this.pageId != null){
                wxMiniProgramSharer.setPageId(this.pageId);
            }
            if(this.userId != null){
                wxMiniProgramSharer.setUserId(this.userId);
            }
            if(this.extra != null){
                wxMiniProgramSharer.notifyShared(extra);
            }
            return wxMiniProgramSharer;
        }
    }
    //分享小程序
    public void shareMiniProgram(){
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // webpageUrl is the fallback page WeChat opens where the mini program cannot be shown.
        miniProgramObj.webpageUrl = "https://www.sohu.com";
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
        // The path carries userId as uid and pageId as id: a userId of 42 and a pageId of 7 give
        // /pages/list/list?uid=42&id=7.
        miniProgramObj.path = String.format("/pages/list/list?uid=%s&id=%s",this.userId,this.pageId);
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = this.title;
        msg.description = this.description;
        // The thumbnail is fetched from imageUrl and scaled to 150 by 150 before being converted
        // to bytes for thumbData.
        Bitmap bmp = BitMapUtils.urlToBitmap(context,imageUrl);
        Bitmap thumbBmp = BitMapUtils.createScaleBitmap(context,bmp, 150,150);
        msg.thumbData = BitMapUtils.bmpToByteArray(context,thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("miniProgram");
        req.message = msg;
        // WXSceneSession targets a chat session, which matches the scene value 0 sent in the
        // report.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
        // The report is posted as soon as sendReq returns, whether or not the user completes the
        // share in WeChat.
        reportShare(miniProgramObj.path,this.title,this.description,this.imageUrl,0,"android");
    }
    public void notifyShared(String source){
    }

    /**
     * Posts the share details as form fields to /fb, along with the stored WeChat open id ("0"
     * when none), the version code and the fixed platform "xcx". Every callback is empty, so the
     * response is not used.
     */
    private void reportShare(String url,String title,String text,String image,int scene,String share)
    {

        RequestParams params=new RequestParams(Constant.SHARE_API_URL + "/fb");
        params.addBodyParameter("openid", context.getSharedPreferences("wx_open_id",
                Context.MODE_PRIVATE).getString("WX_OPEN_ID","0"));
        params.addBodyParameter("url",url);
        params.addBodyParameter("title",title);
        params.addBodyParameter("text",text);
        params.addBodyParameter("image",image);
        params.addBodyParameter("scene",String.valueOf(scene));
        params.addBodyParameter("version", AppUtils.getVersionCode(context));
        params.addBodyParameter("platform","xcx");
        params.addBodyParameter("share",share);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {


            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {

            }
            @Override
            public void onCancelled(CancelledException cex) {}
            @Override
            public void onFinished() {
            }
        });
    }

}
