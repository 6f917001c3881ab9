/*
 * Builds Retrofit clients for service interfaces. Each createService call makes its own OkHttp
 * client, Gson and Retrofit objects, so services share nothing. The interceptor stamps every
 * request with api_version and the caller's token, and Gson reads and writes Date fields with
 * DATE_FORMAT.
 */
package com.nortavel.game.revealgame.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nortavel.game.revealgame.MyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services on http://MyApplication.ip:MyApplication.port/ that send the auth token
 * in the "token" header of every call. Dates travel as "yyyy-MM-dd HH:mm:ss".
 */
public class ServiceGenerator {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The token is captured once here, so sending a different token needs a new service.
     */
    public static <S> S createService(Class<S> serviceClass, final String token) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // header() replaces any value of the same name, and the api version is
                        // read on each request, not when the service is made.
                        Request.Builder builder = chain.request().newBuilder()
                                .header("api_version", MyApplication.getApiVersion());
                        // OkHttp refuses a null header value; without a token the server answers 401.
                        if (token != null) {
                            builder.header("token", token);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();

        Gson gson = new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .create();

        // Retrofit rejects a base URL without a trailing slash. ip and port are read only when the
        // service is created.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + MyApplication.ip + ":" + MyApplication.port + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        return retrofit.create(serviceClass);
    }
}
