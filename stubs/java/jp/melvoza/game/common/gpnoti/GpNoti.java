// Stand-in for the GpNoti push notification SDK: no push server here, so what the app tells it
// (settings, client registration id, user id, tags, events) is kept in memory and logged.
package jp.melvoza.game.common.gpnoti;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jp.melvoza.game.common.gpnoti.model.Environment;

public class GpNoti {
    private static final GpNoti instance = new GpNoti();

    private final Logger logger = Logger.getLogger("GpNoti");
    private final Map<String, String> tags = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private String apiUrl;
    private String gameCode;
    private Environment environment;
    private String userAgent;
    private String registrationId;
    private String userId;

    public static GpNoti getInstance() {
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public synchronized void initialize(Context context, String apiUrl, String gameCode, String gameKey,
            String gameSecret, Environment environment, boolean debug) {
        this.apiUrl = apiUrl;
        this.gameCode = gameCode;
        this.environment = environment;
        logger.info("initialize " + gameCode + " " + environment + " " + apiUrl);
    }

    public synchronized void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public synchronized void registerClient(String registrationId) {
        this.registrationId = registrationId;
        logger.info("registerClient " + registrationId);
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
        logger.info("setUserId " + userId);
    }

    public synchronized boolean isSetUserId(String userId) {
        return userId != null && userId.equals(this.userId);
    }

    public synchronized void setTag(String name, String value) {
        tags.put(name, value);
        logger.info("setTag " + name + "=" + value);
    }

    public synchronized void trackEvent(String name) {
        events.add(name);
        logger.info("trackEvent " + name);
    }
}
