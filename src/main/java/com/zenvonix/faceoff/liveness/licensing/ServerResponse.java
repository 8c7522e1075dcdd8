/*
 * Gson model of the licensing server's reply: "response" holds the license payload and
 * "secondaryResponse" the third-party license, both cached by LicensingHelper.
 */
package com.zenvonix.faceoff.liveness.licensing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class ServerResponse {

    @SerializedName("response")
    @Expose
    private String response;
    @SerializedName("secondaryResponse")
    @Expose
    private String secondaryResponse;

    /**
     * Model class for ServerResponse
     *
     */

    public String getResponse() {
        return response;
    }

    public String getSecondaryResponse() {
        return secondaryResponse;
    }
}
