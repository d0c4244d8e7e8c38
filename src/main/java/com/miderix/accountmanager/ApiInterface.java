/*
 * Declares the Retrofit call that posts a map of named multipart parts to subscribe.php, relative
 * to the client's base URL, and yields a Subscribe.
 */
package com.miderix.accountmanager;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface ApiInterface {
    @Multipart
    @POST("subscribe.php")
    Call<Subscribe> subscribe(@PartMap Map<String, RequestBody> values);
}
