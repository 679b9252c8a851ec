// Replacement for Umeng update: asks the API server replacement for the newest version and shows it in a dialog.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class UmengUpdateAgent {

    private static UmengUpdateListener sUpdateListener;

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    /**
     * GETs the address setting ("aquarium.server") + "/app/version.json" off the main thread, then
     * tells the listener on the main thread: 0 with the response when its versionCode is higher
     * than the app's, 1 when not, 3 when no answer came; with no listener set, no one is told.
     */
    public static void forceUpdate(Context context) {
        final Context app = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int status = 3;
            UpdateResponse update = null;
            try {
                String url = System.getProperty("aquarium.server", "http://api.host.example") + "/app/version.json";
                Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                if (response.isSuccessful()) {
                    update = new Gson().fromJson(response.body().string(), UpdateResponse.class);
                    int current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                    status = update.versionCode > current ? 0 : 1;
                }
            } catch (Exception e) {
                Log.e("UmengUpdateAgent", "forceUpdate", e);
            }
            final int result = status;
            final UpdateResponse info = status == 0 ? update : null;
            handler.post(() -> {
                if (sUpdateListener != null) {
                    sUpdateListener.onUpdateReturned(result, info);
                }
            });
        }).start();
    }

    /**
     * Shows the version name and its notes; "立即更新" opens the version's url.
     */
    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.versionName)
                .setMessage(response.updateLog)
                .setPositiveButton("立即更新", (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.url))))
                .setNegativeButton("以后再说", null)
                .show();
    }
}
