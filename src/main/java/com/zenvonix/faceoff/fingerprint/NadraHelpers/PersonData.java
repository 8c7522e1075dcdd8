/*
 * Holds one person's identity record as strings, filled from JSON by Gson and passed between
 * Android components as a Parcelable. Gson matches each field to the key given in @SerializedName.
 * writeToParcel and the Parcel constructor must handle the same eleven fields in the same order,
 * because a Parcel stores values by position rather than by name.
 */
package com.zenvonix.faceoff.fingerprint.NadraHelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PersonData implements Parcelable {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("fatherHusbandName")
    @Expose
    private String fatherHusbandName;
    @SerializedName("motherName")
    @Expose
    private String motherName;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("cardExpired")
    @Expose
    private String cardExpired;
    @SerializedName("presentAddress")
    @Expose
    private String presentAddress;
    /**
     * The JSON key here is spelled "permanantAddress" and is read into permanentAddress; the
     * getter and setter for this field follow the key's spelling.
     */
    @SerializedName("permanantAddress")
    @Expose
    private String permanentAddress;
    @SerializedName("dateOfBirth")
    @Expose
    private String dateOfBirth;
    @SerializedName("birthPlace")
    @Expose
    private String birthPlace;
    @SerializedName("photograph")
    @Expose
    private String photograph;
    @SerializedName("expiryDate")
    @Expose
    private String expiryDate;

    /**
     * Reads the eleven values in exactly the order writeToParcel writes them. Moving, adding or
     * removing a line on only one side shifts every later value into the wrong field. readValue
     * gives back null where writeValue stored null, so missing fields stay null after the round
     * trip.
     */
    protected PersonData(Parcel in) {
        name = (String) in.readValue(String.class.getClassLoader());
        fatherHusbandName = (String) in.readValue(String.class.getClassLoader());
        motherName = (String) in.readValue(String.class.getClassLoader());
        gender = (String) in.readValue(String.class.getClassLoader());
        cardExpired = (String) in.readValue(String.class.getClassLoader());
        presentAddress = (String) in.readValue(String.class.getClassLoader());
        permanentAddress = (String) in.readValue(String.class.getClassLoader());
        dateOfBirth = (String) in.readValue(String.class.getClassLoader());
        birthPlace = (String) in.readValue(String.class.getClassLoader());
        photograph = (String) in.readValue(String.class.getClassLoader());
        expiryDate = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Android finds this static field by name to rebuild PersonData objects from a Parcel.
     * newArray only allocates the array; its slots start as null.
     */
    public static final Creator<PersonData> CREATOR = new Creator<PersonData>() {
        @Override
        public PersonData createFromParcel(Parcel in) {
            return new PersonData(in);
        }

        @Override
        public PersonData[] newArray(int size) {
            return new PersonData[size];
        }
    };

    /**
     * No args constructor for use in serialization
     *
     */
    public PersonData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFatherHusbandName() {
        return fatherHusbandName;
    }

    public void setFatherHusbandName(String fatherHusbandName) {
        this.fatherHusbandName = fatherHusbandName;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCardExpired() {
        return cardExpired;
    }

    public void setCardExpired(String cardExpired) {
        this.cardExpired = cardExpired;
    }

    public String getPresentAddress() {
        return presentAddress;
    }

    public void setPresentAddress(String presentAddress) {
        this.presentAddress = presentAddress;
    }

    /**
     * Returns the permanentAddress field despite the different spelling of the method name.
     */
    public String getPermanantAddress() {
        return permanentAddress;
    }

    /**
     * Stores into permanentAddress, the same field that the "permanantAddress" JSON key fills.
     */
    public void setPermanantAddress(String permanantAddress) {
        this.permanentAddress = permanantAddress;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public String getPhotograph() {
        return photograph;
    }

    public void setPhotograph(String photograph) {
        this.photograph = photograph;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue records a type tag before each value, which is what lets null strings pass
     * through. The order of these calls must match the reads in the Parcel constructor one for
     * one.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(name);
        parcel.writeValue(fatherHusbandName);
        parcel.writeValue(motherName);
        parcel.writeValue(gender);
        parcel.writeValue(cardExpired);
        parcel.writeValue(presentAddress);
        parcel.writeValue(permanentAddress);
        parcel.writeValue(dateOfBirth);
        parcel.writeValue(birthPlace);
        parcel.writeValue(photograph);
        parcel.writeValue(expiryDate);
    }
}
