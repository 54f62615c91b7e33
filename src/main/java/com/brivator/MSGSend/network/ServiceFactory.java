/*
 * Builds an ApiService over the configured base address. The scalars converter passes String
 * bodies through as plain text, and the RxJava 2 adapter lets methods return Observable. Every
 * call builds a new Retrofit instance.
 */
package com.brivator.MSGSend.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceFactory {

    /**
     * The server's address is the system property msgsend.server, by default the production
     * server.
     */
    public static ApiService create() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("msgsend.server", "https://api.message-sender.example/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }
}
