// Stand-in for Firebase Remote Config (not served). fetch() reads a flat JSON object of string values over HTTP
// from the URL in the system property remoteconfig.url (a server on this machine), off the main thread; a fetch
// younger than the cache expiration is reused unless developer mode is on. Fetched values stay apart until
// activateFetched(); getString reads the active ones. An unset URL or a failed request fails the fetch's Task.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public class FirebaseRemoteConfig {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long lastFetchMillis = -1;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        // This info gives only the settings. The real info also reports the last fetch time and
        // its status.
        return () -> settings;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        // Here, developer mode skips the cache entirely. In the real client, developer mode only
        // lifts fetch throttling, and the cache expiration still applies.
        if (!settings.isDeveloperModeEnabled() && lastFetchMillis >= 0
                && System.currentTimeMillis() - lastFetchMillis < cacheExpirationSeconds * 1000) {
            return Tasks.forResult(null);
        }
        return Tasks.call(EXECUTOR, () -> {
            Map<String, String> values = download(System.getProperty("remoteconfig.url", ""));
            synchronized (this) {
                fetched = values;
                lastFetchMillis = System.currentTimeMillis();
            }
            return null;
        });
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> download(String address) throws Exception {
        if (address.isEmpty()) {
            throw new IOException("remoteconfig.url is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }
}
