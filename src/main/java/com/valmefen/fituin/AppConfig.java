package com.valmefen.fituin;

public final class AppConfig {

	/**
	 * The region and every URL below are computed once, when this class loads. Setting this field
	 * later affects only checks that read it directly, not the URLs.
	 */
	public static boolean isChinaRegion = true;
	public static boolean isTestMode = false;
	/** Analytics go to the China EventTracker instead of Google Analytics. */
	public static boolean useEventTracker = isChinaRegion;

	// region specific url setting
	public static final String region = isChinaRegion? "cn" : "us"; // "us" for US region, "cn" for China region
	// the system property "fituin.api.base" points the app at another server, e.g. a local stand-in
	private static String apiBaseUrl = System.getProperty("fituin.api.base", "http://api.closetapp-" + region + ".example");
	public static final String siteUrl = "http://www.closetapp-" + region + ".example";
	
	public static final String termsUrl = "http://www.closetapp-" + region + ".example/help/?page=terms";
	public static final String privacyUrl = "http://www.closetapp-" + region + ".example/help/?page=privacy";
	public static final String helpUrl = "http://www.closetapp-" + region + ".example/help/?page=help";
	
	public static final String apiV2Url = apiBaseUrl + "/s2.1";
	public static final String deviceUrl = apiV2Url + "/device";

	public static String accessToken;
	public static String userId;
}
