/*
 * Stand-in for the SIP SDK's door server (not served; no network). Its table holds each tenant's users' keys, filled
 * by setKeys (the server's side, for tests and examples). getKeyCase answers that user's keys (401 without uuid or user
 * name); openDoor answers 200 only for a directory among that user's keys, else 403. Each listener's onPre… comes
 * before its onPost…, all on the main looper.
 */
package com.sipphone.sdk.access;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebKeyCaseApi {

    public interface onKeyCaseListener {
        void onPreKeyCase();

        void onKeyCaseFinish(List<KeyInfo> keyInfos);

        void onPostKeyCase(WebReponse webReponse);

        void onPreUnlock();

        void onPostUnlock(WebReponse webReponse);
    }

    private static final Map<String, List<String>> KEYS = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private onKeyCaseListener listener;

    public WebKeyCaseApi(Context context) {
    }

    /** The door server's side: the directories of the doors that this tenant's user may open. */
    public static synchronized void setKeys(String tenantCode, String userName, String... localDirectories) {
        KEYS.put(tenantCode + "/" + userName, Arrays.asList(localDirectories));
    }

    private static synchronized List<String> keysOf(String tenantCode, String userName) {
        List<String> keys = KEYS.get(tenantCode + "/" + userName);
        return keys == null ? Collections.<String>emptyList() : keys;
    }

    public void setOnKeyCaseListener(onKeyCaseListener listener) {
        this.listener = listener;
    }

    public void getKeyCase(String tenantCode, String uuid, String userName) {
        handler.post(() -> {
            listener.onPreKeyCase();
            if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(userName)) {
                listener.onKeyCaseFinish(null);
                listener.onPostKeyCase(new WebReponse(401, "uuid and user name are required"));
                return;
            }
            List<KeyInfo> keyInfos = new ArrayList<>();
            for (String directory : keysOf(tenantCode, userName)) {
                keyInfos.add(new KeyInfo(directory));
            }
            listener.onKeyCaseFinish(keyInfos);
            listener.onPostKeyCase(new WebReponse(200, "OK"));
        });
    }

    public void openDoor(String tenantCode, String uuid, String userName, String localDirectory) {
        handler.post(() -> {
            listener.onPreUnlock();
            boolean allowed = !TextUtils.isEmpty(uuid) && keysOf(tenantCode, userName).contains(localDirectory);
            listener.onPostUnlock(allowed ? new WebReponse(200, "OK") : new WebReponse(403, "no key for " + localDirectory));
        });
    }
}
