/*
 * Holds fixed app-wide values: a debug switch off by default, a feedback address, and the app and
 * developer names.
 */
package com.welvanex.Commons;

public class Constants {
	
	public static final Boolean kDebugOn = false;
	public static final String kDefaultFeedback = "feedback@mail.example";
	public static final String kThisAppName = "FwLib";
	public static final String kThisAppDeveloper = "Sample Developer";

}
