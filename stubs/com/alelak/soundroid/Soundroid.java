package com.alelak.soundroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stand-in for Soundroid (com.alelak.soundroid), a SoundCloud API client: Retrofit 2 with Gson
 * against the URL in system property "soundcloud.api.url" (must end in "/"), adding client_id to
 * each request; callbacks run on the main looper.
 */
public class Soundroid {
    private static String clientId;
    private static String baseUrl;
    private static SoundcloudService service;

    public static void init(Context context, String clientId) {
        Soundroid.clientId = clientId;
        String url = System.getProperty("soundcloud.api.url", "https://api.soundcloud.com/");
        if (service != null && url.equals(baseUrl)) return;
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request r = chain.request();
                return chain.proceed(r.newBuilder().url(r.url().newBuilder()
                        .addQueryParameter("client_id", Soundroid.clientId).build()).build());
            }
        }).build();
        service = new Retrofit.Builder().baseUrl(url).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable r) {
                        new Handler(Looper.getMainLooper()).post(r);
                    }
                })
                .build().create(SoundcloudService.class);
        baseUrl = url;
    }

    public static SoundcloudService getSoundcloudService() {
        return service;
    }
}
