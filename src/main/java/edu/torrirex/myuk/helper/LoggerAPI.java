/*
 * Retrofit interface that POSTs one AndroidLog as the body and expects no response content.
 */
package edu.torrirex.myuk.helper;

import edu.torrirex.myuk.model.AndroidLog;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface LoggerAPI {
    @POST("/log")
    void logInfo(@Body AndroidLog log, Callback<Void> callback);
}
