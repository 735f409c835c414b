/*
 * Global mutable switches; Counters turns on the counter log in ThreadTransanction.AppLog.
 */
package com.garraria;

public class AppFlags 
{
	public static boolean HLSVideo = false;
	public static boolean Counters = false;
	public static boolean AlwaysLowAspect = false;
}
