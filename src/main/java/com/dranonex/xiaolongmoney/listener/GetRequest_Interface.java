/*
 * Declares a single Retrofit call: a form-encoded POST to api/polling with the access token and ip
 * as fields. It returns an RxJava Observable that emits the parsed Translation when subscribed.
 */
package com.dranonex.xiaolongmoney.listener;

import com.dranonex.xiaolongmoney.bean.homepage.Translation;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit service of the session polling endpoint.
 */
public interface GetRequest_Interface {
    @FormUrlEncoded
    @POST("api/polling")
    Observable<Translation> getCall(@Field("access_token") String accessToken, @Field("ip") String ip);
}
