// Stand-in for FirebaseUI Auth, which no registry here serves: the result of a sign-in flow,
// carried back in the result Intent as a Parcelable extra.
package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class IdpResponse implements Parcelable {
    private static final String EXTRA_IDP_RESPONSE = "extra_idp_response";
    private static final int NO_ERROR = -1;

    private final String providerType;
    private final String phoneNumber;
    private final FirebaseUiException error;

    IdpResponse(String providerType, String phoneNumber) {
        this(providerType, phoneNumber, null);
    }

    private IdpResponse(String providerType, String phoneNumber, FirebaseUiException error) {
        this.providerType = providerType;
        this.phoneNumber = phoneNumber;
        this.error = error;
    }

    /** The response of a failed sign-in, as the sign-in screen reports it. */
    public static IdpResponse from(Exception e) {
        FirebaseUiException error = e instanceof FirebaseUiException
                ? (FirebaseUiException) e
                : new FirebaseUiException(ErrorCodes.UNKNOWN_ERROR, e.getMessage());
        return new IdpResponse(null, null, error);
    }

    /** Null when the intent is null or carries no response (the user backed out). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        return resultIntent.getParcelableExtra(EXTRA_IDP_RESPONSE);
    }

    public Intent toIntent() {
        return new Intent().putExtra(EXTRA_IDP_RESPONSE, this);
    }

    public String getProviderType() {
        return providerType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public FirebaseUiException getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(providerType);
        dest.writeString(phoneNumber);
        dest.writeInt(error == null ? NO_ERROR : error.getErrorCode());
        dest.writeString(error == null ? null : error.getMessage());
    }

    public static final Creator<IdpResponse> CREATOR = new Creator<IdpResponse>() {
        @Override
        public IdpResponse createFromParcel(Parcel in) {
            String providerType = in.readString();
            String phoneNumber = in.readString();
            int errorCode = in.readInt();
            String message = in.readString();
            FirebaseUiException error = errorCode == NO_ERROR
                    ? null : new FirebaseUiException(errorCode, message);
            return new IdpResponse(providerType, phoneNumber, error);
        }

        @Override
        public IdpResponse[] newArray(int size) {
            return new IdpResponse[size];
        }
    };
}
