/*
 * Wraps one Response constant in a Parcelable so call outcomes can travel in intent extras. Each
 * constant pairs a numeric result code with a user-facing message.
 */
package com.zenvonix.faceoff.callcenter;

import android.os.Parcel;
import android.os.Parcelable;

public class CallResponse implements Parcelable {

  /**
   * Each code is used as an activity result code and each message as status text. ERROR starts
   * with a null message.
   */
  public enum Response {
    SUCCESS(111, "Successfully connected to call center"),
    DISCONNECTED(112, "Disconnected"),
    ERROR (118, null),
    LICENSE_FAILED (119, "Faceoff is not licensed"),
    INVALID_CNIC_NUMBER(120, "Invalid CNIC number"),
    EMPTY_NAME(121, "Person name cannot be empty"),
    REQUEST_CREATION_FAILED(123, "Could not create a call request for server"),
    CONNECTION_REQUEST_FAILED(124, "Failed to connect to call service"),
    EMPTY_SERVER_RESPONSE(127, "Server response is empty"),
    NO_INTERNET_CONNECTIVITY(131, "No internet connectivity"),
    PERMISSIONS_NOT_GRANTED(132, "Permission not granted"),
    ROOM_URL_NOT_FOUND(133, "Room URL not found"),
    INCORRECT_ROOM_ID(134, "Incorrect room ID"),
    INVALID_USERNAME(135, "Invalid username");

    private int responseCode;
    private String responseMessage;

    public int getResponseCode() {
      return responseCode;
    }

    public String getResponseMessage() {
      return responseMessage;
    }

    /**
     * Changes only ERROR's message and returns true; other constants are left unchanged and false
     * is returned. Enum constants are singletons, so the new message is seen by every holder of
     * ERROR in the process.
     */
    public boolean setResponseMessageForError(String msg) {
      if(this == ERROR) {
        this.responseMessage = msg;
        return true;
      }
      return false;
    }

    Response(int code, String msg) {
      responseCode = code;
      responseMessage = msg;
    }
  }


  private Response response;


  /**
   * Reads back the single serializable value that writeToParcel wrote; Java restores an enum by
   * its constant name, giving the same constant.
   */
  public CallResponse(Parcel source) {
    response = (Response) source.readSerializable();
  }

  public CallResponse(Response response) {
    this.response = response;
  }

  public Response getResponse() {
    return response;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(response);
  }


  public static final Parcelable.Creator<CallResponse> CREATOR = new Parcelable.Creator<CallResponse>() {
    @Override
    public CallResponse createFromParcel(Parcel source) {
      return new CallResponse(source);
    }

    @Override
    public CallResponse[] newArray(int size) {
      return new CallResponse[size];
    }
  };

}
