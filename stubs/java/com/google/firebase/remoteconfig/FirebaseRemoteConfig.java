/*
 * Stand-in for Firebase Remote Config (not served here): only the members the app calls.
 * Defaults come from the app's XML resource; fetchAndActivate() fetches the parameters as a JSON
 * object from the address in the system property "remoteconfig.url" (the local stand-in server).
 * Tasks are the real ones of play-services-tasks.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    /**
     * Fetched values live only in memory here, so each launch starts from defaults; the real
     * client keeps activated values on disk.
     */
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Stored but never read, so no fetch is throttled; the real client skips fetches within
        // the minimum fetch interval.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads a defaults map: entry elements each holding a key and a value. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        // Parses on the caller's thread and returns an already finished task; the real method
        // completes asynchronously.
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext()
                .getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals("entry")) {
                        key = null;
                        value = "";
                    }
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) key = parser.getText().trim();
                    if (tag.equals("value")) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry") && key != null) {
                        synchronized (this) {
                            defaults.put(key, value);
                        }
                    }
                    tag = null;
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Fetches on a background thread; the task fails when the fetch fails. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                JSONObject fetched = new JSONObject(fetch(System.getProperty("remoteconfig.url", "")));
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = fetched.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, fetched.getString(key));
                }
                boolean changed;
                synchronized (this) {
                    changed = !values.equals(active);
                    active.clear();
                    active.putAll(values);
                }
                source.setResult(changed);
            } catch (Exception e) {
                source.setException(e);
            }
        }).start();
        return source.getTask();
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        if (defaults.containsKey(key)) return defaults.get(key);
        return "";
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Five-second timeouts here; the real client's default fetch timeout is sixty seconds.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new Exception("Remote config fetch failed: HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
