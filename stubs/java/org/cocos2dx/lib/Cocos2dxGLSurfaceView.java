/* Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): a plain stand-in that lets the game activity run. */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
