/*
 * Holds one prediction payload mapped by Gson, with a message, an integer prediction and an image
 * string, each exposed through a read-only getter.
 */
package com.zenvonix.faceoff.liveness;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LivenessPrediction {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("prediction")
    @Expose
    private int prediction;
    @SerializedName("image")
    @Expose
    private String image;

    public String getMessage() {
        return message;
    }

    public int getPrediction() {
        return prediction;
    }

    public String getImage() {
        return image;
    }
}
