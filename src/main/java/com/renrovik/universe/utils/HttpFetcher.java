package com.renrovik.universe.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.w;
import okhttp3.z;

public class HttpFetcher {
    public static String sendRequest(String url, aa postData) {
        w client = new w.a_2()
                .a(60000, TimeUnit.MILLISECONDS)
                .b(60000, TimeUnit.MILLISECONDS)
                .a();

        z request = new z.a_2()
                .a(url)
                .a(postData)
                .a();

        try {
            return client
                    .a(request)
                    .a()
                    .h().d();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
