/*
 * Retrofit interface that sends a LoginModel as the POST body. The callback receives the server's
 * reply parsed as a LoginAttemptMessage.
 */
package edu.torrirex.myuk.helper;

import edu.torrirex.myuk.model.LoginAttemptMessage;
import edu.torrirex.myuk.model.LoginModel;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface LoginAPI {
    @POST("/login")
    void userLogin(@Body LoginModel loginModel, Callback<LoginAttemptMessage> callback);
}
