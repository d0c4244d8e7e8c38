/*
 * Builds a Retrofit client for the backend each time it is called, with Gson decoding the JSON
 * answers and every callback handed to the main thread's Handler instead of a background thread.
 */
package com.miderix.accountmanager;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientAdManager {

    /**
     * A Retrofit for AppConfig.SERVER_URL as it stands at the call. Callbacks are posted to the
     * main Looper, so that they may touch views and show toasts.
     */
    public static Retrofit getClient() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(AppConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
