/*
 * The web view that shows the user centre and that Android2JS is bound to. What it answers to the
 * page (the channel, the inviter) and how it navigates belong to whoever creates it and hands it
 * to Android2JS.register(ZYWebView).
 */
package org.telsaren.utilities;

import android.content.Context;
import android.webkit.WebView;

public abstract class ZYWebView extends WebView {

    public ZYWebView(Context context) {
        super(context);
    }

    public abstract String getInviterUID();

    public abstract String getChannel();

    public abstract void updateURL(String uid);

    public abstract void register();
}
