/*
 * Gson fills accessToken from the token reply's "access_token" member; it stays null when the
 * reply lacks that member.
 */
package com.zenvonix.faceoff.fingerprint.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the NADRA token endpoint (client credentials grant).
 */
public class AccessToken {

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
