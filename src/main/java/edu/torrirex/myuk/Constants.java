/*
 * Holds the app-wide constant strings: the web service and push server base URLs, both of which
 * can be overridden through JVM system properties, the SSO cookie domain, and preference file
 * names and keys.
 */
package edu.torrirex.myuk;

public class Constants {
    //url for web api endpoint
    public static final String UkServiceEndpoint = System.getProperty("myuk.serviceEndpoint", "https://portal.university.example/zAPPS/MyUkServices/");
    /**
     * The leading dot gives a domain-wide cookie; LoginActivity uses this value both to set and to
     * read the SSO cookie.
     */
    public static final String CookieDomain = ".university.example";

    //redirect urls
    public static final String SpringBoardUrl = "https://portal.university.example/zAPPS/SpringBoard/";

    public static final String GCM_SERVER_ADDRESS = System.getProperty("myuk.pushServer", "http://push.university.example");
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String SharedPreferencesKey = "myUkPreferences";
    public static final String MyUKGCMPreferencesKey = "MyUKGCMPreferencesKey";
    public static final String LoginIdKey = "myUkLoginId";
    public static final String SENDER_ID = "YOUR_SENDER_ID";
}
