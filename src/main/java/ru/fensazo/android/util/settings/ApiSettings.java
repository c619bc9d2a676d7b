package ru.fensazo.android.util.settings;

/**
 * Текущие настройки работы с API.
 */
public class ApiSettings {

    /**
     * Page size is kept as a string because it is passed as a request parameter.
     */
    public static String pageSize = "20";
    public static String apiSecret = "YOUR_API_SECRET";
    public static String appId = "1";
    public static String publicKey = apiSecret;
    /** Base URL of the REST API (Retrofit base, ends with "/"). */
    public static String apiUrl = "https://api.revistasya.net/";
    public static String baseUrl = "";
    public static String sessionId = "";
}
