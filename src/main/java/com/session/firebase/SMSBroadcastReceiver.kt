/*
 * Handles SMS Retriever broadcasts. It reads the message only for the retrieved action with extras
 * and a success status, and it sends a code only when one is found.
 */
package com.session.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.session.core.Events
import com.session.core.sendEvent
import com.garraria.Logger

/** Reads a 4-digit code from SMS Retriever broadcasts and sends it as an event. */
class SMSBroadcastReceiver : BroadcastReceiver()
{
	override fun onReceive(context: Context, intent: Intent)
	{
		try
		{
			val extras = intent.extras

			if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action && extras != null)
			{
				val status = extras[SmsRetriever.EXTRA_STATUS] as Status

				if (status.statusCode == CommonStatusCodes.SUCCESS)
				{
					// Get SMS message contents
					val message = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String
					// Takes the first run of four consecutive digits, so "code 123456" yields
					// "1234"; a message without four adjacent digits sends nothing.
					val code = Regex("\\d{4}").findAll(message, 0).firstOrNull()?.groupValues?.getOrNull(0)

					if (code != null)
					{
						sendEvent(Events.eventReceiveSmsCode, code)
					}
				}
			}
		}
		catch (e: Throwable)
		{
			// Any failure, such as a cast on unexpected extras, is logged here and not thrown.
			Logger.send("ErrorSms", e)
		}
	}
}
