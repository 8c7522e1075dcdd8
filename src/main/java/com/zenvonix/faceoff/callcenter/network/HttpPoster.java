/*
 * Sends a JSON string as a UTF-8 POST to a URL without blocking; the reply or the failure comes
 * back only through the callback.
 */
package com.zenvonix.faceoff.callcenter.network;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts a JSON body and hands the reply to the callback on OkHttp's dispatcher thread.
 */
public class HttpPoster {
  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  public static void post(OkHttpClient client, String url, String json, Callback callback) {
    Request request = new Request.Builder()
            .url(url)
            .post(RequestBody.create(JSON, json))
            .build();
    // enqueue returns at once, so the reply is not there yet when post returns.
    client.newCall(request).enqueue(callback);
  }
}
