package com.dravelix.moshin.sharedmodel;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the API. The Java system property API_HOST_PROPERTY, when set (e.g.
 * "http://127.0.0.1:8080"), takes the place of the scheme and host of every server address.
 */
public class RxServices {

    public static final String API_HOST_PROPERTY = "moshin.api.host";

    /**
     * The API sends CreationTime and LastUpdateTime as e.g. "2020-05-17T14:03:00".
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static IRxMoshinServices getApiService(Context context) {
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl(Const.ApiServerUrlSsl))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(IRxMoshinServices.class);
    }

    /**
     * The address as written, or with its scheme and host from API_HOST_PROPERTY when that is set;
     * the path stays.
     */
    public static String serverUrl(String url) {
        String host = System.getProperty(API_HOST_PROPERTY);
        return host == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", host);
    }
}
