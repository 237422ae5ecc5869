/*
 * Holds one log record and lets it cross component boundaries as a Parcelable. Logger fills it and
 * passes it to LoggerService in an intent, LoggerDataSource maps it to and from table rows, and
 * LoggerAPI posts it as a request body. writeToParcel and the Parcel constructor must handle the
 * fields in the same order. CREATOR is the hook Android uses to rebuild instances.
 */
package edu.torrirex.myuk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AndroidLog implements Parcelable {
    /**
     * Row id in the local table. A value of 0 means the record is not yet stored, which addLog
     * relies on to skip re-inserting.
     */
    private long Id;
    private String UkDeviceToken;
    private String DeviceToken;
    private Date Created;
    private String HardwareVersion;
    private String OsVersion;
    private String AppVersion;
    private String UserId;
    private String Type;
    private String Payload;

    public AndroidLog() {
        super();
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getUkDeviceToken() {
        return UkDeviceToken;
    }

    public void setUkDeviceToken(String ukDeviceToken) {
        UkDeviceToken = ukDeviceToken;
    }

    public String getDeviceToken() {
        return DeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    public Date getCreated() {
        return Created;
    }

    public void setCreated(Date created) {
        Created = created;
    }

    public String getHardwareVersion() {
        return HardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        HardwareVersion = hardwareVersion;
    }

    public String getOsVersion() {
        return OsVersion;
    }

    public void setOsVersion(String osVersion) {
        OsVersion = osVersion;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getPayload() {
        return Payload;
    }

    public void setPayload(String payload) {
        Payload = payload;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(Id);
        dest.writeString(UkDeviceToken);
        dest.writeString(DeviceToken);
        // Created is flattened to epoch milliseconds and must be non-null, otherwise getTime
        // throws.
        dest.writeLong(Created.getTime());
        dest.writeString(HardwareVersion);
        dest.writeString(OsVersion);
        dest.writeString(AppVersion);
        dest.writeString(UserId);
        dest.writeString(Type);
        dest.writeString(Payload);
    }

    public static final Parcelable.Creator<AndroidLog> CREATOR
            = new Parcelable.Creator<AndroidLog>() {
        public AndroidLog createFromParcel(Parcel in) {
            return new AndroidLog(in);
        }

        public AndroidLog[] newArray(int size) {
            return new AndroidLog[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Swapping two reads of the
     * same type would silently put values in the wrong fields, for example DeviceToken into
     * UkDeviceToken.
     */
    public AndroidLog(Parcel in) {
        this.Id = in.readLong();
        this.UkDeviceToken = in.readString();
        this.DeviceToken = in.readString();
        this.Created = new Date(in.readLong());
        this.HardwareVersion = in.readString();
        this.OsVersion = in.readString();
        this.AppVersion = in.readString();
        this.UserId = in.readString();
        this.Type = in.readString();
        this.Payload = in.readString();
    }
}
