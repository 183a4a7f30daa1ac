// Stand-in for an app-protection loader: there is nothing packed to load here, so install does nothing.
package com.secneo.mmb;

import android.app.Application;

public class Helper
{
	public static void install(Application application)
	{
	}
}
