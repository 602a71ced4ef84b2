// Stand-in for FirebaseUI Auth's phone sign-in screen, which no registry here serves: asks for
// a phone number and signs that number's user in, with no code verification step. OK returns
// an IdpResponse in the result Intent; back returns RESULT_CANCELED with no data.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class PhoneSignInActivity extends Activity {
    /** View ids, so a test can find the number field and the button. */
    public static final int PHONE_NUMBER_ID = 0x00f10001;
    public static final int SIGN_IN_BUTTON_ID = 0x00f10002;

    static final String PROVIDER_ID = "phone";

    private EditText phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        phoneNumber = new EditText(this);
        phoneNumber.setId(PHONE_NUMBER_ID);
        phoneNumber.setHint("Phone number");
        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneNumber);

        Button signIn = new Button(this);
        signIn.setId(SIGN_IN_BUTTON_ID);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signIn);

        setContentView(layout);
    }

    private void signIn() {
        String number = phoneNumber.getText().toString().trim();
        if (!Patterns.PHONE.matcher(number).matches()) {
            phoneNumber.setError("Enter a valid phone number");
            return;
        }
        FirebaseAuth.signInWithPhoneNumber(number);
        setResult(RESULT_OK, new IdpResponse().toIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
