/*
 * Builds one Retrofit instance when the class loads and hands it out through the singleton
 * INSTANCE. The static block sets up a lenient Gson converter and an OkHttp client that logs each
 * request and response with its body, so every caller of getRetrofit shares the same client, base
 * URL and converter.
 */
package com.ixnonor.crafts.fragment.newTracking;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    public static final ApiClient INSTANCE = new ApiClient();

    private static Retrofit retrofit;

    private ApiClient() {
    }

    public final Retrofit getRetrofit() {
        // Assigned by the static block before any caller can reach this method.
        return retrofit;
    }

    // initialize retrofit once and hold it for future use
    static {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }
}
