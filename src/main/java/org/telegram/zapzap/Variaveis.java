package org.telegram.zapzap;

/**
 * The app's backend: its hosts and the HTTP Basic credentials that many calls send.
 * Every host is the setting {@code zapzap.backend} (a system property, host:port); callers prefix
 * "http://" or "https://" and append the path, except {@link #URL_AMAZON}, which is a full base.
 * The credentials are the settings {@code zapzap.backend.user} and {@code zapzap.backend.password}.
 */
public class Variaveis {

    private static final String BACKEND = System.getProperty("zapzap.backend");

    public static final String AWS_URL_PRIVATEHOST = BACKEND;
    public static final String AWS_URL_ADS = BACKEND;
    public static final String LOAD_BALANCE_ZAPZAP = BACKEND;
    public static final String LOAD_BALANCE_WEB_LOAD = BACKEND;
    public static final String NEW_LOAD_BALANCE_ZAPZAP = BACKEND;
    public static final String SERVICE_ZAPZAP = BACKEND;
    public static final String URL_AMAZON = "http://" + BACKEND;

    public static final String USUARIO_ZAPZAP = System.getProperty("zapzap.backend.user");
    public static final String SENHA_ZAPZAP = System.getProperty("zapzap.backend.password");
}
