/*
 * Central store of shared-preference key names, request and notification codes, broadcast actions,
 * message type tags, cache sizes and server endpoint strings. Most static finals are fixed
 * literals; the server addresses are instead instance fields of a lazily created singleton, read
 * from shared preferences through MyApplication's context with built-in defaults. Each endpoint
 * string is a base (URL, MATCHURL, ORDER or IM_FILE_SERVER) joined to a path when the singleton is
 * built, so a base changed in preferences only takes effect in a new instance.
 */
package com.dalralia.company.android.constants;

import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.view.activity.MyApplication;

public class Constants {
    /**
     * String keys rather than values; the actual data is looked up under these names.
     */
    public static final String CLIENTTYPE = "clientType";
    public static final String LOCAL_FOLDER_NAME = "local_folder_name";
    public static final String SEX = "sex";
    public static final String USERPORTRAIT = "userPortrait";
    public static final String USERNAME = "userName";
    public static final String SHARE_URL = "http://203.0.113.10";

    public static final String ISONLINE = "isOnline";
    public static final String VIDEOURL = "videoUrl";

    /********友盟*********/
    public static final String UMENG_TOKEN="umeng_token";

    /**
     * XMPP domain and the standard client port 5222; the host itself comes from the XMPP_HOST
     * preference on the singleton.
     */
    public static final String XMPP_DOMU = "im.example";
    public static final int XMPP_PORT = 5222;
    public static final String USERPHONE = "userPhone";
    /**
     * USERID and SESSION, together with ADCODE, are the keys HttpHead reads to fill its fields.
     */
    public static final String USERID = "userId";
    public static final String SESSION = "session";
    public static final String IMAGE_PIPELINE_CACHE_DIR = "meeting";
    /**
     * Disk cache limits in bytes of 80, 100 and 200 MiB; 200 * 1024 * 1024 = 209,715,200, still
     * well under the int maximum.
     */
    public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 80 * 1024 * 1024;
    public static final int MAX_DISK_CACHE_LOW_SIZE = 100 * 1024 * 1024;
    public static final int MAX_DISK_CACHE_SIZE = 200 * 1024 * 1024;
    /**
     * Computed once at class load as a quarter of the JVM's maximum heap, e.g. 64 MiB when the
     * heap limit is 256 MiB.
     */
    public static final int MAX_MEMORY_CACHE_SIZE = (int) Runtime.getRuntime().maxMemory() / 4;

    /**
     * Three consecutive activity request codes for the album, camera and crop steps, kept distinct
     * so each result can be matched to its request.
     */
    public static final int REQUEST_CODE_PHOTO_ALBUM = 64410;
    public static final int REQUEST_CODE_PHOTO_GRAPH = 64411;
    public static final int REQUEST_CODE_PHOTO_CUT = 64412;

    public static final String ADCODE = "adCode";


    /**
     * Plain action strings, so senders and receivers must use exactly these values to meet.
     */
    public static final String ACTION_MSG = "action_msg";
    public static final String ACTION_DETAIL = "action_detail";
    public static final String ACTION_PROFILE = "action_profile";
    // signature permission of the in-app broadcasts, so that no other app can send them
    public static final String BROADCAST_PERMISSION = "com.dalralia.company.android.permission.BROADCAST";
    public static final String ACTION_CHAT = "action_chat";
    public static final String MSG_TYPE_CARD = "card"; //个人名片
    public static final String MSG_TYPE_IMG = "image"; //图片
    public static final String MSG_TYPE_TEXT = "text"; //文本
    public static final String MSG_TYPE_VOICE = "voice"; //语音
    public static final String MSG_TYPE_ORDER = "order"; //订单详情
    public static final String PSD = "psd";
    /**
     * A fixed notification id, so posting again with it replaces the earlier notification instead
     * of adding another.
     */
    public static final int NOTIFY_ID = 144;

    /**********请求码  开始**********/
    public static final int ACCESS_COARSE_LOCATION = 0;
    /**
     * Runtime-permission request codes 0 to 4, each distinct so a permission result can be matched
     * to its request.
     */
    public static final int CAMERA = 3;
    public static final int READ_PHONE_STATE = 1;
    public static final int RECORD_AUDIO = 4;
    public static final int WRITE_EXTERNAL_STORAGE = 2;
    /**
     * 1<<6 is 64.
     */
    public static final int UPLOAD_IMAGE = 1<<6;
    /**
     * Also 1<<6, the same 64 as UPLOAD_IMAGE.
     */
    public static final int BIND_CARD = 1<<6;
    /**********请求码  结束**********/

    /**
     * 单例写法
     */
    public static Constants constants;
    /**
     * Synchronized lazy creation, so concurrent first calls build one instance; the static field
     * is public and can be reassigned elsewhere, and setting it to null makes the next call
     * re-read every address.
     */
    public static synchronized Constants getInstance(){
        if (constants==null){
            constants = new Constants();
        }
        return constants;
    }

    /**
     * Instance initializers run top to bottom when the singleton is built, so these base addresses
     * must stay declared before every endpoint that concatenates them; moved below, those
     * endpoints would start with the text null. The "" + turns the stored value into a String, and
     * building needs MyApplication.getContext() to be usable already.
     */
    public String XMPP_HOST = "" + SharedPreferencesUtils.get(MyApplication.getContext(),"XMPP_HOST", "203.0.113.10");
    public String IM_FILE_SERVER= "" + SharedPreferencesUtils.get(MyApplication.getContext(),"IM_FILE_SERVER","http://203.0.113.10:8383");
    public String URL = "" + SharedPreferencesUtils.get(MyApplication.getContext(),
            "URL","http://203.0.113.10:8080/meet/meetUser/");
    public String MATCHURL = "" + SharedPreferencesUtils.get(MyApplication.getContext(),
            "MATCHURL","http://203.0.113.10:8080/meet/");
    public String ORDER= "" + SharedPreferencesUtils.get(MyApplication.getContext(),
            "ORDER","http://203.0.113.10:8080/");
    /**
     * URL's default ends with a slash, so relative paths such as userRegister/register.do join
     * without one of their own.
     */
    public String register = URL + "userRegister/register.do"; //注册

    public String getSmsCode = URL + "userRegister/getSmsCode.do"; //获取注册短信验证码
    public String getLoginSmsCode = URL + "userLogin/getLoginSmsCode.do";  //获取短信验证码

    public String userLogin = URL + "userLogin/userLogin.do"; //登录
    public String userLoginSmsCodeCheck = URL + "userLogin/userLoginSmsCodeCheck.do"; //登录短信验证码校验
    public String sessionIsInvalid = URL + "userLogin/sessionIsInvalid.do"; //token失效

    public String getLifeRecord = URL + "isLogin/sellerInfo/page/getLifeRecord.do";//性福记录

    public String saveLifeRecord = URL + "isLogin/sellerInfo/saveLifeRecord.do"; //保存性福记录

    public String deleteLife = URL + "isLogin/sellerInfo/delete.do"; //删除性福

    public String getSerllerInfo = URL + "isLogin/sellerInfo/getSellerInfo.do";//获取卖家信息
    public String getBuyerInfo = URL + "isLogin/buyerInfo/getBuyerInfo.do";//获取买家信息

    public String uploadPortrait = URL + "isLogin/sellerInfo/uploadPortrait.do";  //上传头像
    public String buyeruploadPortrait = URL + "isLogin/buyerInfo/uploadPortrait.do";  //上传头像

    public String uploadVideo = URL + "isLogin/sellerInfo/uploadVideo.do";  //上传视频
    public String updateSellerName = URL + "isLogin/sellerInfo/updateSellerName.do"; //卖家修改昵称
    public String isOnline  = URL + "isLogin/sellerInfo/isOnline.do"; //卖家端修改状态
    /**
     * Matching and online-count endpoints use MATCHURL rather than URL, so they can point at a
     * different server or path prefix.
     */
    public String matching = MATCHURL + "match/isLogin/matching.do";   //买家匹配
    public String getSellerOnlineCount = MATCHURL + "match/getSellerOnlineCount.do";//获取卖家在线人数
    public String getBuyerOnlineCount = MATCHURL + "match/getBuyerOnlineCount.do";//获取买家在线人数
    public String getStepSellerCount = MATCHURL + "match/getStepSellerCount.do";//获取分级卖家人数
    public String report = URL + "isLogin/complain/complainSeller.do"; //对卖家的举报接口

    public String reportLife = URL + "isLogin/complain/complainLifeRecord.do"; //举报性福记录
    /*ORDER*/
    public String createOrder = ORDER + "order/order/create.do"; //创建订单
    /**
     * Order, payment, comment and account endpoints here are built on ORDER, while the bank-card
     * ones go back to URL.
     */
    public String getBuyerUnCommentOrder = ORDER + "order/order/getBuyerUnCommentOrder.do"; //获取未评论的买家订单
    public String getSellerUnCommentOrder = ORDER + "order/order/getSellerUnCommentOrder.do"; //获取卖方未评论订单
    public String cancelOrder = ORDER + "order/order/cancelOrder.do"; //取消订单

    public String payRequest = ORDER + "order/pay/zfb/payRequest.do"; //验证并支付
    public String payByAccount  = ORDER + "order/pay/payOrder.do"; //支付订单
    public String commentSeller = ORDER + "order/order/commentSeller.do"; //评论卖方订单
    public String storeAccount = ORDER + "order/send/storeAccount.do"; //我的账户

    public String buyerBindBank = URL + "isLogin/buyerInfo/bindBank.do"; //买家绑卡接口
    public String sellerBindBank = URL + "isLogin/sellerInfo/bindBank.do"; //卖家绑卡接口

    public String buyerUpdateBank = URL + "isLogin/buyerInfo/updateBank.do";//买家修改卡信息
    public String sellerUpdateBank = URL + "isLogin/sellerInfo/updateBank.do";//卖家修改卡信息

    public String findBuyerBank = URL +  "isLogin/buyerInfo/findBindBank.do"; //买家绑卡查询接口
    public String findSellerBank = URL +  "isLogin/sellerInfo/findBindBank.do"; //卖家绑卡查询接口

    public String buyerDeleteBank = URL + "isLogin/buyerInfo/deleteBank.do"; //买家删除银行信息
    public String sellerDeleteBank = URL + "isLogin/sellerInfo/deleteBank.do"; //卖家删除银行信息

    public String zfbrecharge = ORDER + "order/pay/zfbrecharge.do";//支付宝充值
    public String withdrawBuyer = ORDER + "order/withdrawBuyer.do";//买家提现
    public String withdrawSeller = ORDER + "order/withdrawSeller.do";//卖家提现

    public String getBillList = ORDER + "order/bill/getBillList.do";//买家或卖家账单

    /************************************ IM_FILE_SERVER begin  ************************************/
    public String sendImage = IM_FILE_SERVER + "/im-file-server/upload/file"; //发图片
    /************************************  IM_FILE_SERVER end  ************************************/

    /****************************************ORDER begin  ************************************/
    public String send = ORDER+ "/order/send/send.do";//订单消息发送
    /****************************************ORDER end  ************************************/
    public String updateVersion = URL + "userLogin/updateVersion.do";  //更新版本 version

    /****************************************分享 begin*****************************************/
    public String shareWeixin = URL+"isLogin/share/shareWeixin.do";//微信分享
    /**
     * Built on MATCHURL, unlike the WeChat share endpoint above, which uses URL.
     */
    public String shared =MATCHURL+ "isLogin/shared.do";//分享链接
    /****************************************分享 end*****************************************/
}
