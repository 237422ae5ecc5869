/*
 * Request body sent by LoginAPI.userLogin, built from its public fields.
 */
package edu.torrirex.myuk.model;

public class LoginModel {
    public String LoginId;
    public String Password;
    public String UkDeviceToken;
    public String AppVersion;
}
