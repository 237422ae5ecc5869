/*
 * Request body for GCMAPI.registerToServer, built from its public fields.
 */
package edu.torrirex.myuk.model;

public class GCMClient {
    public String GCMDeviceToken;
    public String UKDeviceToken;
    public String UserID;
}
