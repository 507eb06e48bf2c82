/* Stand-in for the QuickSDK channel SDK (sign-in and billing service): a plain stand-in, not the real SDK. */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
