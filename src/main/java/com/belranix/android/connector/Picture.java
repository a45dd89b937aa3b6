/*
 * Holds a picture's id, URL, owner id and display flags, filled from JSON, from a SOAP object or
 * from a Parcel. Identity is the numeric id alone. equals and hashCode ignore the URL, so two
 * objects with the same id and different URLs count as one in sets and maps. Only the id, URL and
 * owner id are written to a Parcel, so enabled, secret and uri come back at their defaults after
 * unparceling.
 */
package com.belranix.android.connector;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import unnamed.NetworkHelper;
import unnamed.DebugLog;
import unnamed.StringUtils;

public class Picture implements Parcelable {
    private long pictureId;
    private String url;
    private boolean  enabled = true;
    private Uri uri;
    private boolean secret;
    private long userId;

    public Picture(){
    }

    /**
     * Fields are set in order, and a missing key stops parsing with a logged JSONException. An
     * object without user_id therefore keeps its id and URL while userId stays 0.
     */
    public Picture(JSONObject item) {
        try {
            this.setPictureId(item.getLong("id"));
            this.setUrl(item.getString("image_url"));
            this.setUserId(item.getLong("user_id"));
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.logVerbose("skouterror", e.getMessage());
        }
    }

    /**
     * A missing id falls back to 0 and a missing secret to false. The owner id is not read from
     * the SOAP object.
     */
    public Picture(SoapObject soapObject) {
    	this.setPictureId(NetworkHelper.getSoapLongProperty(soapObject, "id", 0L));
    	this.setUrl(NetworkHelper.getSoapStringProperty(soapObject, "pictureUrl"));
    	this.setSecret(NetworkHelper.getSoapBooleanProperty(soapObject, "secret", false));
    }

    public long getPictureId() {
        return this.pictureId;
    }

    public void setPictureId(long pictureId) {
        this.pictureId = pictureId;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(pictureId);
        dest.writeString(url);
        dest.writeLong(userId);
    }

    public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {
        public Picture createFromParcel(Parcel in) {
            Picture pic = new Picture();
            pic.pictureId = in.readLong();
            pic.url = in.readString();
            pic.userId = in.readLong();
            return pic;
        }

        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * True for any non-empty URL that contains the text "default" anywhere.
     */
    public boolean isDefault() {
        return !StringUtils.isEmpty(getUrl()) && getUrl().contains("default");
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){
            return true;
        }

        if(o == null || getClass() != o.getClass()){
            return false;
        }
        Picture picture = (Picture) o;

        if(pictureId != picture.pictureId){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Narrowing the long id to int keeps hashCode consistent with equals, since equal ids give
        // equal hashes.
        return (int) pictureId;
    }


    @Override
	public String toString() {
		return StringUtils.safeString(url);
	}


}
