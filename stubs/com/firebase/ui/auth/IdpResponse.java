// Stand-in for FirebaseUI Auth, which no registry here serves: the result of a sign-in flow,
// carried back in the result Intent as a Parcelable extra.
package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class IdpResponse implements Parcelable {
    private static final String EXTRA_IDP_RESPONSE = "extra_idp_response";
    private static final int NO_ERROR = -1;

    private final FirebaseUiException error;

    /** The response of a successful sign-in. */
    IdpResponse() {
        this(null);
    }

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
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

    public FirebaseUiException getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error == null ? NO_ERROR : error.getErrorCode());
        dest.writeString(error == null ? null : error.getMessage());
    }

    public static final Creator<IdpResponse> CREATOR = new Creator<IdpResponse>() {
        @Override
        public IdpResponse createFromParcel(Parcel in) {
            int errorCode = in.readInt();
            String message = in.readString();
            FirebaseUiException error = errorCode == NO_ERROR
                    ? null : new FirebaseUiException(errorCode, message);
            return new IdpResponse(error);
        }

        @Override
        public IdpResponse[] newArray(int size) {
            return new IdpResponse[size];
        }
    };
}
