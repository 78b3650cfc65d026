package com.jaltetor.oem.tuswapp.remote;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The shared Retrofit client. Its base URL is the setting {@link #BASE_URL}: the system property
 * of that name, else the API on this machine.
 */
public class ApiService {

    public static final String BASE_URL = "tuswapp.api.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";
    private static Retrofit retrofit;

    /**
     * Built again when the setting has changed since the last call.
     */
    public static Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL, DEFAULT_BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
