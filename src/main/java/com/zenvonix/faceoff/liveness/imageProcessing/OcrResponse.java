/*
 * Holds OCR output for a scanned document: an identifier, a list of Field name-value pairs, the
 * raw text and a transliterated form of any JSON type, each optional. Gson fills it from JSON.
 * writeToParcel and the parcel constructor carry it between Android components, both in the same
 * four-step order.
 */
package com.zenvonix.faceoff.liveness.imageProcessing;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * OCR response data model
*/
public class OcrResponse implements Parcelable {
    @SerializedName("uniqueIdentifier")
    @Expose
    @Nullable
    private String uniqueIdentifier;
    @SerializedName("fields")
    @Expose
    @Nullable
    private List<Field> fields = null;
    @SerializedName("rawData")
    @Expose
    @Nullable
    private String rawData;
    @SerializedName("transliteratedText")
    @Expose
    @Nullable
    private Object transliteratedText;

    public final static Parcelable.Creator<OcrResponse> CREATOR = new Creator<OcrResponse>() {
        @SuppressWarnings({
                "unchecked"
        })
        @Override
        public OcrResponse createFromParcel(Parcel in) {
            return new OcrResponse(in);
        }

        @Override
        public OcrResponse[] newArray(int size) {
            return new OcrResponse[size];
        }
    };

    protected OcrResponse(Parcel in) {
        this.uniqueIdentifier = (String) in.readValue(String.class.getClassLoader());
        // readList adds into the given list, so it must exist
        this.fields = new ArrayList<Field>();
        // A null list written by writeList comes back here as an empty list, so a parceled copy
        // can hold an empty list where the original held null.
        in.readList(this.fields, (com.zenvonix.faceoff.liveness.imageProcessing.Field.class.getClassLoader()));
        this.rawData = (String) in.readValue(String.class.getClassLoader());
        this.transliteratedText = in.readValue((Object.class.getClassLoader()));
    }
    public OcrResponse() {
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public Object getTransliteratedText() {
        return transliteratedText;
    }

    public void setTransliteratedText(Object transliteratedText) {
        this.transliteratedText = transliteratedText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(uniqueIdentifier);
        dest.writeList(fields);
        dest.writeValue(rawData);
        dest.writeValue(transliteratedText);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
