/*
 * Lets the signed-in user enter a postal address and saves it in Firebase Realtime Database under
 * users/<uid>/Address as one space-joined string. The field initializers look up the current user
 * and build the database path when the activity is constructed, before onCreate runs. The save
 * button's listener checks the six required inputs and then writes. A successful write closes the
 * screen, while a failed write or a blank field shows a red message on the title button.
 */
package com.fennonix.www.bidlow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Objects;

public class AddressEdit extends AppCompatActivity {
    EditText name,flat,street,city,landmark,state,pin;
    Button save,titleadd;
    boolean nameFilled = false;
    boolean flatFilled = false;
    boolean streetFilled = false;
    boolean cityFilled = false;
    boolean stateFilled = false;
    boolean pinFilled = false;
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * requireNonNull throws NullPointerException during construction if nobody is signed in, so
     * the screen can only open for an authenticated user.
     */
    String uid = Objects.requireNonNull(user).getUid();
    DatabaseReference rootref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference userdatabase = rootref.child("users");
    final DatabaseReference databaseReference = userdatabase.child(uid);
    /**
     * setValue on this reference replaces any address stored earlier for the same uid.
     */
    DatabaseReference addressref = databaseReference.child("Address");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        setContentView(R.layout.activity_address_edit);

        name = findViewById(R.id.Nmaein);
        flat = findViewById(R.id.fname);
        street = findViewById(R.id.addressstreet);
        city = findViewById(R.id.cityin);
        landmark = findViewById(R.id.landmarkin);
        state = findViewById(R.id.state);
        pin = findViewById(R.id.pinc);
        save = findViewById(R.id.saveadd);
        titleadd = findViewById(R.id.Titleadd);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(save);
                // A field counts as filled when its text length is nonzero, so text made only of
                // spaces passes the check.
                nameFilled = name.getText().length()!=0;
                flatFilled = flat.getText().length()!=0;
                streetFilled = street.getText().length()!=0;
                cityFilled = city.getText().length()!=0;
                stateFilled = state.getText().length()!=0;
                pinFilled = pin.getText().length()!=0;

                // Landmark is optional; all other fields are required
                if((nameFilled == true) && (flatFilled == true) && (streetFilled == true) && (cityFilled == true) && (stateFilled == true) && (pinFilled==true))
                {
                // Every field is followed by one space, landmark included, so name A, flat 1,
                // street B, city C, empty landmark, state D and pin 5 are stored as "A 1 B C  D 5
                // ", with a double space and a trailing space.
                addressref.setValue(name.getText() + " "+flat.getText() + " "+street.getText() + " "+city.getText() + " " +landmark.getText() + " "+state.getText() + " "+ pin.getText() + " ").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The screen closes only after a confirmed write, so on failure the
                        // entered text stays on screen for another try.
                        if (task.isSuccessful()){
                            Toast.makeText(AddressEdit.this, "Saved!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else {
                            titleadd.setText("Error! Please Try After Some Time!");
                            titleadd.setTextColor(getResources().getColor(R.color.red_400));
                        }
                    }
                });}




            else {
                    // The flags are recomputed on every click, so this reset does not affect the
                    // next check.
                    nameFilled = false;
                    flatFilled = false;
                    streetFilled = false;
                    cityFilled = false;
                    stateFilled = false;
                    pinFilled = false;
                    titleadd.setText("Please Fill All The Fields.");
                    Toast.makeText(AddressEdit.this, "Please Fill All The Fields!", Toast.LENGTH_SHORT).show();
                    titleadd.setTextColor(getResources().getColor(R.color.red_400));
                }
            }

        });
    }
    /**
     * Loads and plays the press animation on the given button; the click handler calls it first,
     * so it plays whether or not validation passes.
     */
    public void animb(Button btn){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_press_anim);
        btn.startAnimation(animation);

    }
}
