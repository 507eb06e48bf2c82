/*
 * Exposes methods to JavaScript running in a web view. Login, logout and close requests go to
 * VspkInterfaces, while channel, inviter and navigation calls go to the ZYWebView handed to
 * register(ZYWebView). That register call must run before the page calls any method that uses
 * _zyWebView, or the call throws a NullPointerException.
 */
package org.telsaren.utilities;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.cocos2dx.happygame.jorgame.util.VspkInterfaces;

public class Android2JS {
    protected ZYWebView _zyWebView = null;

    public void register(ZYWebView zyWebView) {
        _zyWebView = zyWebView;

    }

    /**
     * Only methods carrying this annotation can be called from the page on API 17 and above; hello
     * only logs its argument.
     */
    @JavascriptInterface
    public void hello(String msg) {
        Log.d("Android2JS", "Android2JS : hello = " + msg);
    }


    /**
     * 登录参数
     *
     * @param status    状态
     * @param uid       用户ID
     * @param loginCode 登录码
     */
    @JavascriptInterface
    public void loginIn(int status, String uid, String loginCode) {
        Log.d("Android2JS", "Android2JS : loginIn status:" + status + ",uid:" + uid + ",logincode:" + loginCode);
        // Passes the page's login result straight through without checking status or values.
        VspkInterfaces.doWebViewLogin(status, uid, loginCode);
    }

    @JavascriptInterface
    public void loginOut(String uid){
        Log.d("Android2JS", "Android2JS : loginOut uid:" + uid);
        VspkInterfaces.doWebViewLogout(uid);
    }

    @JavascriptInterface
    public void closeUserCenter(){
        Log.d("Android2JS", "Android2JS : closeUserCenter");
        VspkInterfaces.doWebViewCloseToGame();
    }

    @JavascriptInterface
    public String getInviterUID()
    {
        Log.d("Android2JS", "Android2JS : getInviterUID");
        // The returned string goes back to the calling script as the call's result.
        return _zyWebView.getInviterUID();
    }

    @JavascriptInterface
    public String getChannel()
    {
        Log.d("Android2JS", "Android2JS : getChannel");
        return _zyWebView.getChannel();
    }

    @JavascriptInterface
    public void redirectUrl(String uid){
        Log.d("Android2JS", "Android2JS : redirectUrl uid:" + uid);
        _zyWebView.updateURL(uid);
    }

    /**
     * This no-argument overload is the one the page can call; it does not bind a web view but asks
     * the bound one to register.
     */
    @JavascriptInterface
    public void register()
    {
        Log.d("Android2JS", "Android2JS : register");
        _zyWebView.register();
    }

}
