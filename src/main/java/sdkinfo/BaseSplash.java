/*
 * Base activity of the splash screen: the platform SDK hooks of SDKInterfaces need nothing more of
 * it than a plain activity.
 */
package sdkinfo;

import android.app.Activity;

public class BaseSplash extends Activity {
}
