/*
 * Retrofit interface that POSTs a GCMClient as the body and delivers the raw response
 * asynchronously to the callback.
 */
package edu.torrirex.myuk.helper;

import edu.torrirex.myuk.model.GCMClient;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

public interface GCMAPI {
    @POST("/GCMServer/api/GCMClient")
    void registerToServer(@Body GCMClient client, Callback<Response> callback);
}
