/*
 * Sends error reports and other key-value logs to a log server in the background, only while the
 * cached media config enables remote logging. logException packs the throwable's text and stack
 * trace into a map for sendLog. sendLog lazily starts one shared handler thread and posts the HTTP
 * request to it. Errors during posting or sending are swallowed.
 */
package com.elvovia.ad;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.elvovia.ad.internal.media_config.MediaConfig;

import java.util.HashMap;
import java.util.Map;

public class RemoteLogger {

    public static final String TAG = "com.elvovia.ad.h0";

    /**
     * Created on the first enabled send and reused by every later call. The lock keeps concurrent
     * callers from creating them twice.
     */
    public static HandlerThread thread;
    public static Handler handler;
    public static final Object lock = new Object();

    public static void logException(Throwable t) {
        HashMap<String, String> map = new HashMap<>();
        map.put("err", t.toString());
        map.put("st", Log.getStackTraceString(t));
        sendLog(map);
    }

    public static void sendLog(final Map<String, String> logMap) {
        synchronized (lock) {
            final String threadName = TAG;
            SdkDependencies core = AdEnvironmentHolder.getInstance().environment;
            // The config is read on every call, so a change to remoteLogEnabled applies to the
            // next log.
            MediaConfig mediaConfig = core.adCacheStore.getData().mediaConfig;
            // mediaConfigがnull、またはログ送信が無効の場合は送信しない
            if (null == mediaConfig || !mediaConfig.remoteLogEnabled) {
                return;
            }
            try {
                if (null == thread) {
                    thread = new HandlerThread(threadName);
                    thread.start();
                }
                if (null == handler) {
                    handler = new Handler(thread.getLooper());
                }
                // The request runs later on the handler thread, so sendLog does not wait on the
                // network. logMap is read only at that point, so changes the caller makes to it
                // afterwards can appear in the payload.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SdkDependencies core = AdEnvironmentHolder.getInstance().environment;
                            // ログサーバに送信
                            Uri.Builder b =
                                    Uri.parse(core.logServerUrl).buildUpon();
                            // path replaces any path already in the base URL rather than appending
                            // to it. The host and query are kept.
                            b = b.path("ander");

                            String req = b.toString();
                            String payload = core.logRequestBuilder.buildBody(logMap);

                            // The result is not acted on, so a failed send is dropped without
                            // retry.
                            if (!core.httpClient.post(req, payload).success) {
                                // 送信に失敗しても何もしない
                            }
                        } catch (Throwable t) {
                            // 送信中の例外は無視する
                        }
                    }
                });
            } catch (Throwable t) {
                // remote logger が失敗した場合は無視する
            }
        }
    }
}
