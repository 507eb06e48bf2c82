/*
 * Bridges the native game layer and the Android SDKs: native code names a static method here by
 * string, call() finds it by reflection and runs it, and results go back through the native
 * callJni as an integer code plus a string map. Login, role reporting and payment are passed on to
 * SDKInterfaces and the QuickSDK User and Payment singletons, while TalkingData receives account
 * and charge events. server() chooses whether to fetch the server list from the check URL or from
 * the URL stored in Util.ptmap. Shared state lives in static fields, so s_VspkLegend must be
 * assigned before any UI-thread dispatch or SDK call.
 */
package org.cocos2dx.happygame.jorgame.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.lmyx.lhws.R;
import com.quicksdk.Payment;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.happygame.jorgame.ContextUtil;
import org.cocos2dx.happygame.jorgame.VspkLegend;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdkinfo.SDKInterfaces;

public class VspkInterfaces {
    public static String uid = null;
    public static String SPID; //平台的id
    public static String _token; //服务端返回的用户token
    public static String _user; //登陆流程中 登陆成功返回的 疑似用户名，账户信息
    public static String _time; //sp服务器的时间
    public static String _sign;//sp服务的签名
    /**
     * Set to the user id by doAuth and dologinsdk; paymoney appends it to its TalkingData order
     * id, so a charge reported before either call carries the text null there.
     */
    public static String _gameuser;
    public static String  _session;

    //接口返回类型
    public static final int ERROR = 0;
    /**
     * Codes passed as the first argument of callJni so the native side can tell what kind of
     * payload the map holds; NETERROR shares the value 0 with ERROR, so the two arrive as the same
     * code.
     */
    public static final int PT_CODE = 1;
    public static final int LOGIN_CODE = 2;
    public static final int SERVER_CODE = 3;
    public static final int PAY_CODE = 4;
    public static final int CHECK_NET_CODE = 5;
    public static final int CHANNEL_TYPE_CODE = 98;//渠道类型
    public static final int FREE_MEMS_CODE = 99;//空闲内存

    public static final int PLARTFORM_EXIT = 6;
    public static final int PLATFORM_CALLBACK = 7;
    public static final int PLATFORM_EVENT_PAY_OK = 9;
    public static final int NETERROR = 0;
    public static final int PAY_PARAMS_NULL_USERNAME = 10;//支付时没有用户名传入
    public static final int CHECK_UPDATE = 11;

    //SDK登陆后内置浏览器返回的状态
    public static final int WEBVIEW_LOGIN = 200;//登录成功
    public static final int WEBVIEW_LOGOUT = 201;//注销成功
    public static final int WEBVIEW_CLOSE_TO_GAME = 202;//客户端关闭返回游戏

    public static Map<Integer, String> sdkErrorMsg = new HashMap<Integer, String>();

    /**
     * Used as the Activity for runOnUiThread in both call() overloads and for the QuickSDK calls
     * in role_entergame and pay, so it must be set before any of them run.
     */
    public static VspkLegend s_VspkLegend; //当前Activity
    private static Handler mhandler; //主线程

    /**
     * login() polls this flag and only goes on to the SDK login once it is true.
     */
    public static volatile boolean isSdkInit = false;

    /**
     * Only public static methods of this class with no parameters can be reached this way; a
     * lookup or invocation failure is caught and ends in a warning log rather than reaching the
     * caller.
     */
    public static void call(final String method) {
        // The comparison ignores case and surrounding spaces, but the lookup below uses the name
        // exactly as passed.
        if("pt".equals(method.toLowerCase().trim()))
        {
            // For pt the method runs at once on the calling thread, so its callJni reply is made
            // before call() returns.
            try{
                Log.v("info", "jni call function call() method ="+method);
                Class<VspkInterfaces> Vi = VspkInterfaces.class;
                Method vim =Vi.getMethod(method);
                if(vim == null)
                {
                    Log.e("error", "the Class "+ Vi.getName() +" has not method of "+ method);
                    return;
                }
                // The target is static, so the object passed as receiver is ignored by reflection.
                vim.invoke(Vi);
            }catch(Exception e)
            {
                Log.w("call", "Warn:c++ call java method "+method+" fail;message:" + e.getMessage());
            }
        }else
        {
            // Every other method is posted to the UI thread and runs after call() has returned, so
            // the native caller gets no result synchronously.
            s_VspkLegend.runOnUiThread(new Runnable() {
                public void run() {
                    try{
                        Log.v("info", "jni call function call() method ="+method);
                        Class<VspkInterfaces> Vi = VspkInterfaces.class;
                        Method vim =Vi.getMethod(method);
                        if(vim == null)
                        {
                            Log.e("error", "the Class "+ Vi.getName() +" has not method of "+ method);
                            return;
                        }
                        vim.invoke(Vi);
                    }catch(Exception e)
                    {
                        Log.w("call", "Warn:c++ call java method "+method+" fail;message:" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Reaches public static methods that take exactly one HashMap, such as server, pay or
     * role_entergame; it always runs on the UI thread.
     */
    public static void call(final String method,final HashMap<String,String> map) {
        s_VspkLegend.runOnUiThread(new Runnable() {
            public void run() {
                Log.v( "info", "jni call function call(String method,HashMap<String,String> map) method name = " + method);
                try{
                    Class<VspkInterfaces> Vi = VspkInterfaces.class;
                    Method vim =Vi.getMethod(method,HashMap.class);
                    if(vim == null)
                    {
                        Log.e("error", "the Class "+ Vi.getName() +" has not method of "+ method);
                        return;
                    }
                    // Null is passed as the receiver because the looked-up methods are static.
                    vim.invoke(null,map);
                }catch(Exception e)
                {
                    Log.w("call", "Warn:c++ call java method "+method+" fail;message:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Implemented on the native side; every result, error and login event in this class is
     * delivered through this one entry point.
     */
    public static native void callJni(int code, HashMap<String, String> map);

    /**
     * Reports free memory from ContextUtil as a decimal string under the key freeMems.
     */
    public static void getMensFree() {
        Long mems = ContextUtil.getMemsFree();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("freeMems", mems.toString());
        callJni(FREE_MEMS_CODE, data);
    }

    /**
     * The map is passed on even when Util.ptmap is null; only the log line differs.
     */
    public static void pt() {
        if (Util.ptmap != null) {
            Log.v("info", "pt message is not null the map length is = " + Util.ptmap.size());
        } else {
            Log.v("info", "f################# pt message is null");
        }
        callJni(PT_CODE, Util.ptmap);
    }

    public static void createrole(HashMap<String, String> data) {
        SDKInterfaces.createrole(data);
    }

    public static void login() {
        // Sleeps in 100 ms steps on a thread of its own until the flag turns true, so the thread
        // that called login(), the UI thread when the call comes through call(), is not blocked;
        // the SDK login then runs on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                while (!VspkInterfaces.isSdkInit) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                s_VspkLegend.runOnUiThread(new Runnable() {
                    public void run() {
                        SDKInterfaces.doSdkLogin();
                    }
                });
            }
        }).start();
    }

    public static void relogin() {
        Log.v("info", "Relogin is Start");
        SDKInterfaces.doSdkrelogin();
    }

    /**
     * The ticket is sent under the key data_username; null arguments become empty strings through
     * checkStr.
     */
    public static void doAuth(String gameUserId , String ticket) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("data_main_gameuser", checkStr(gameUserId));
        data.put("data_username", checkStr(ticket));
        VspkInterfaces._gameuser = gameUserId;
        callJni(LOGIN_CODE, data);
    }

    /**
     * Sends under WEBVIEW_LOGIN like doWebViewLogin, but with the keys data_userid, data_code,
     * data_channelid and data_token, so the native side has to tell the two payloads apart by
     * their keys.
     */
    public static void dologinsdk(String userId,String code,String channelId ,String tokenString)
    {
        HashMap<String,String> data = new HashMap<String,String>();
        data.put("data_userid", checkStr(userId));
        data.put("data_code", checkStr(code));
        data.put("data_channelid", checkStr(channelId));
        data.put("data_token", checkStr(tokenString));
        VspkInterfaces._gameuser = userId;

        callJni(WEBVIEW_LOGIN, data);
    }
    /**
     * The status integer is turned into a string, so a status of 1 arrives as "1" under the key
     * status.
     */
    public static void doWebViewLogin(int status,String uid,String loginCode) {
        HashMap<String,String> data = new HashMap<String,String>();
        data.put("status",checkStr(String.valueOf(status)));
        data.put("uid", checkStr(uid));
        data.put("logincode", checkStr(loginCode));
        callJni(WEBVIEW_LOGIN, data);
    }
    public static void doWebViewCloseToGame()
    {
        HashMap<String,String> data = new HashMap<String,String>();
        // An empty map is still sent, so the native side always receives a map object.
        callJni(WEBVIEW_CLOSE_TO_GAME, data);
    }
    public static void doWebViewLogout(String uid) {
        HashMap<String,String> data = new HashMap<String,String>();
        data.put("uid", checkStr(uid));
        callJni(WEBVIEW_LOGOUT, data);
    }

    /**
     * Registers the game user as an anonymous TalkingData account and attaches the server name; it
     * expects the keys gameuser and servername in params.
     */
    public static void entergame(HashMap<String,String> params)
    {
        TDGAAccount gameAccount = TDGAAccount.setAccount(params.get("gameuser"));
        gameAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
        gameAccount.setGameServer(params.get("servername"));
        Log.i("statistics account" , "talk data 统计账号");
    }
    /**
     * Reads role data from params and hands it to the QuickSDK User singleton together with
     * s_VspkLegend.
     */
    public static void role_entergame(HashMap<String,String> params)
    {
        Log.i("statistics account", "jni role_entergame");
        String gameroleid = params.get("gameroleid");
        String gamerolename = params.get("gamerolename");
        String level = params.get("level");
        String viplevel = params.get("viplevel");
        String server_num = params.get("server_num");
        String servername = params.get("servername");
        String curtime = params.get("curtime");
        String yb = params.get("yb");
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(server_num);
        gameRoleInfo.setServerName(servername);//游戏服务器区服名称【必传】
        gameRoleInfo.setGameRoleName(gamerolename);//游戏角色名【必传】
        gameRoleInfo.setGameRoleID(gameroleid);//游戏角色ID【必传】
        gameRoleInfo.setGameUserLevel(level);//游戏角色等级【必传】
        gameRoleInfo.setVipLevel(viplevel);//当前用户VIP等级【必传】
        gameRoleInfo.setGameBalance(yb);//用户游戏币余额【必传】

        // The attributes set from here on, but the level, are fixed literals and are not taken
        // from params.
        gameRoleInfo.setGameUserLevel(level);//角色等级
        gameRoleInfo.setPartyName("无帮派");//所在帮派
        gameRoleInfo.setRoleCreateTime("1473141432");//创建角色时间
        gameRoleInfo.setPartyId("1100");//帮派id

        gameRoleInfo.setGameRoleGender("男");//角色性别
        gameRoleInfo.setGameRolePower("38");//角色战力
        gameRoleInfo.setPartyRoleId("11");//帮派角色id
        gameRoleInfo.setPartyRoleName("帮主");//派角色名
        gameRoleInfo.setProfessionId("38");//职业id

        gameRoleInfo.setProfession("法师");//职业名
        gameRoleInfo.setFriendlist("无");//游戏好友关系列表

        User.getInstance().setGameRoleInfo(s_VspkLegend,gameRoleInfo,true);
    }


    /**
     * Reports a TalkingData charge request and its success at once; it returns without reporting
     * anything when params has no money key.
     */
    public static void paymoney(HashMap<String,String> params)
    {
        Log.i("talkingdata","jni paymoney");
        if(params.get("money") == null)
        {
            return;
        }
        Long currentTime=new Date().getTime();//毫秒

        String money = params.get("money");
        // The order id is the current time in milliseconds, an underscore and the stored game
        // user.
        String orderId = Long.toString(currentTime) + "_" + VspkInterfaces._gameuser;
        Integer paymoney = Integer.parseInt(money);
        // Integer division, so money "100" gives 10 and "105" also gives 10; the charge is then
        // reported with 10 as the cash amount and 10 * 10 = 100 as the virtual currency amount.
        paymoney = paymoney / 10;
        String IAPId = Integer.toString(paymoney);
        TDGAVirtualCurrency.onChargeRequest(orderId, "烈火战神"+ money +"元宝", paymoney, "CNY", paymoney * 10, "支付宝");  //支付请求
        TDGAVirtualCurrency.onChargeSuccess(orderId);
    }

    public static void checkupdate()
    {
        Log.i("VspkInterfaces", "checkupdate");
        Util.getCheckUpdate();
    }

    /**
     * Resends the current Util.ptmap under PT_CODE, as pt() does.
     */
    public static void checkupdateresult()
    {
        callJni(PT_CODE, Util.ptmap);
        String data = Util.NewClientVersion;
    }

    public static void server() {
        server(null);
    }

    /**
     * A null params map, as from server(), makes the request fall back to the stored _time value.
     */
    public static void server(HashMap<String, String> params) { //请求服务器的列表
        Log.v("serverinfo:","call login server");

        //判断sp版本号是否最新
        String sp2Version = Util.ptmap.get("android_spversion");
        String cpVerison = null;
        try {
            cpVerison = ContextUtil.getInstance().getPackageManager().getPackageInfo(ContextUtil.getInstance().getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing or blank sp version, or one that differs from the installed versionName, takes
        // the HTTP branch; if versionName could not be read, cpVerison stays null and the versions
        // count as different.
        if (sp2Version == null || "".equals(sp2Version.trim()) || !sp2Version.trim().equals(cpVerison)) {
            //版本不一致
            RequestParams rp = new RequestParams();
            rp.put("spid", VspkInterfaces.SPID);
            if (params != null && params.get("time") != null) {
                rp.put("time", params.get("time"));
            } else {
                rp.put("time", VspkInterfaces._time);
            }
            // The request is asynchronous, so the log line after it runs before any response
            // arrives.
            DoHttp.get(ContextUtil.getInstance().getString(R.string.Check_ServerURL), rp, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {
                    Log.v("info", response.toString());
                    try {
                        int status = response.getInt("status");
                        // Any status other than 1 runs login() again rather than reporting an
                        // error to the native side.
                        if (status != 1) {
                            HashMap<String, String> ss = new HashMap<String, String>();
                            ss.put("6", response.getString("msg"));
                            Log.d("debug", "because time out recall vspk.login()");
                            VspkInterfaces.login();
                        }else {
                            // The data field is forwarded as a raw string under server_list_data
                            // for the native side to parse.
                            String dataString = response.getString("data");
                            HashMap<String, String> serverList = new HashMap<String, String>();
                            serverList.put("server_list_data", VspkInterfaces.checkStr(dataString));
                            callJni(SERVER_CODE, serverList);
                        }
                    } catch (JSONException e) {
                        // Parse failures are reported under key "6" and network failures under key
                        // "5", both with code ERROR.
                        HashMap<String, String> ss = new HashMap<String, String>();
                        ss.put("6", "解析json对象失败");
                        callJni(ERROR, ss);
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    HashMap<String, String> ss = new HashMap<String, String>();
                    ss.put("5", "连接网络失败");
                    callJni(ERROR, ss);
                }
            });
            Log.v("serverinfo:","call login server end");
        }else {
            // With matching versions the list comes from the URL held in ptmap, fetched through
            // Util.getContent on the current thread.
            String serverlisturl = Util.ptmap.get("spserverlisturl");
            try {
                String responseStr = Util.getContent(serverlisturl);
                HashMap<String, String> serverList = new HashMap<String, String>();
                JSONObject json = new JSONObject(responseStr);
                String dataString = json.getString("data");
                Log.i("serverlist", dataString );
                serverList.put("server_list_data", dataString);
                callJni(SERVER_CODE, serverList);
            } catch (Exception e) {
                HashMap<String, String> ss = new HashMap<String, String>();
                ss.put("5", "连接网络失败");
                callJni(ERROR, ss);
            }
        }
    }

    public static void selectServer(HashMap<String, String> ser)
    {
    }

    /**
     * Builds a QuickSDK order and role info from params and starts payment on s_VspkLegend; a
     * missing or non-numeric money value makes parseInt throw NumberFormatException before the SDK
     * is called.
     */
    public static void pay(HashMap<String, String> params) throws JSONException {
        Log.w("cocos vpksinterfaces", "call pay_per");
        String money = params.get("money");
        String serverId = params.get("server_num");
        String serverName = params.get("servername");
        String roleName = params.get("gamerolename");
        String level = params.get("level");
        String vipLevel = params.get("viplevel");
        String roleId = params.get("gameroleid");
        String userBalance = params.get("yb");
        String orderid = params.get("orderid");

        int amount = Integer.parseInt(money);
        // One unit of money buys 100 yuanbao, so money "30" gives 3000 and the goods name
        // "3000元宝".
        int yuanbao = amount * 100;
        String goodsName = Integer.toString(yuanbao) + "元宝";

        JSONObject extsInfo = new JSONObject();
        extsInfo.put("serverindex", serverId);
        extsInfo.put("actorid", roleId);
        // The caller's orderid travels in the extras JSON under the key user, alongside
        // serverindex and actorid.
        extsInfo.put("user", orderid);

        OrderInfo order = new OrderInfo();


        // Maps the fixed price tiers to goods ids, for example 30 to "102" and 2000 to "108"; any
        // other amount leaves the goods id empty.
        String goodsid = "";
        if(amount == 10)
        {
            goodsid = "101";
        }
        else if(amount == 30)
        {
            goodsid = "102";
        }
        else if(amount == 50)
        {
            goodsid = "103";
        }
        else if(amount == 100)
        {
            goodsid = "104";
        }
        else if(amount == 300)
        {
            goodsid = "105";
        }
        else if(amount == 500)
        {
            goodsid = "106";
        }
        else if(amount == 1000)
        {
            goodsid = "107";
        }
        else if(amount == 2000)
        {
            goodsid = "108";
        }

        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(serverId); //设置区服id,选填
        gameRoleInfo.setServerName(serverName);//游戏服务器区服名称【必传】
        gameRoleInfo.setGameRoleName(roleName);//游戏角色名【必传】
        gameRoleInfo.setGameRoleID(roleId);//游戏角色ID【必传】
        gameRoleInfo.setGameUserLevel(level);//游戏角色等级【必传】
        gameRoleInfo.setVipLevel(vipLevel);//当前用户VIP等级【必传】
        gameRoleInfo.setGameBalance(userBalance);//用户游戏币余额【必传】
        gameRoleInfo.setPartyName("");

        // A random UUID with its dashes removed gives 32 hex characters, which meets the
        // 32-character limit noted here.
        order.setCpOrderID(UUID.randomUUID().toString().replace("-", ""));//订单号【必传,最长32位】
        order.setGoodsName(goodsName);//商品名称【必传】
        order.setCount(yuanbao);//商品数量
        order.setAmount(amount);//设置金额，单位元
        order.setGoodsID(goodsid);//设置游戏中的商品id，如果游戏中没有id则无需设置此项
        order.setExtrasParams(extsInfo.toString());
        Payment.getInstance().pay(s_VspkLegend, order, gameRoleInfo);
    }

    public static void center()
    {
        SDKInterfaces.doSDKcenter();
    }

    public static void exit()
    {
        SDKInterfaces.doSdkQuit();
    }

    /**
     * Returns true only when an active network exists, reports itself connected and is in state
     * CONNECTED; a missing service or any exception yields false.
     */
    public static boolean isConnect(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isConnected;
    }

    /**
     * Turns null into an empty string so the maps sent through callJni hold no null values for
     * these keys.
     */
    public static String checkStr(String s) {
        if (s == null) {
            s = "";
        }
        return s;
    }
}
