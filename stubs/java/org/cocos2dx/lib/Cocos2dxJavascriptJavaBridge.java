// Stand-in for the cocos2d-x engine's JavaScript bridge: no script engine here, so each string
// that the game's JavaScript would run is kept (in order) and logged.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge
{
	public static final List<String> evaluated = new ArrayList<String>();

	public static int evalString(String value)
	{
		Log.i("Cocos2dxJavascriptJavaBridge", value);
		evaluated.add(value);
		return 0;
	}
}
