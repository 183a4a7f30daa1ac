// Stand-in for the game's C++ side of cppbridge's native methods (a Robolectric shadow): it records
// the pay results and game-over calls that reach the game, and answers getValue from values.
package com.zentadex.cppbridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(cppbridge.class)
public class ShadowCppbridge
{
	public static final List<String> results = new ArrayList<String>();
	public static final Map<String, String> values = new HashMap<String, String>();
	public static final List<String> asked = new ArrayList<String>();
	public static int gameOvers = 0;

	@Implementation
	protected void PayRusult(int payId, int result)
	{
		results.add(payId + "," + result);
	}

	@Implementation
	protected void gameOver()
	{
		gameOvers++;
	}

	@Implementation
	protected String getValue(String key)
	{
		asked.add(key);
		return values.getOrDefault(key, "");
	}
}
