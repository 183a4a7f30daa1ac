/*
 * Receives a pay result as the item index and a result code.
 */
package com.zentadex.cppbridge;

public interface SMSListener
{
	void smsResult(int payId, int result);
}
