/*
 * Shows three auction result slots from the Firebase Realtime Database, each with a product name,
 * price, winner, winning bid and picture, and lets the signed-in user claim a won product or view
 * a slot's participation gift. onCreateView binds the views, starts loadw1, loadw2 and loadw3
 * through refresheverything, and then attaches six click handlers. Every read is a one-shot
 * listener, and each dependent read is issued only inside the callback of the read it needs, so
 * every chain runs in a fixed order. A slot's ID node holds a product number, and zero or absence
 * marks the slot unavailable. One ProgressDialog is shared by all chains, and the uid taken when
 * the fragment is constructed decides who counts as the winner.
 */
package com.fennonix.www.bidlow.fragmentsHome;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.fennonix.www.bidlow.Home;
import com.fennonix.www.bidlow.R;
import com.fennonix.www.bidlow.startup.GlideApp;
import com.fennonix.www.bidlow.startup.Splash;

import java.util.Objects;

/**
 * Field initializers run when the fragment is constructed, so every database and storage reference
 * below exists before onCreateView. Building a reference performs no network work; data is fetched
 * only when a listener is attached to it.
 */
public class winners extends Fragment {
    /**
     * Slot n owns titlepn (name), pricepn (price), perbidcostn (winner name) and perbidcostnb
     * (winning bid text). The gift handlers write into the same title and price views, so after a
     * gift tap a slot shows gift data until the fragment loads its data again.
     */
    TextView titlep1, pricep1, perbidcost1, perbidcost1b, titlep2, pricep2, perbidcost2, perbidcost2b, titlep3, pricep3, perbidcost3, perbidcost3b;
    ImageButton p1image, p2image, p3image;
    Button productgiftbtn1, productgiftbtn2, productgiftbtn3, bidnow1, bidnow2, bidnow3;
    String pusername;
    /**
     * Reassigned on each claim tap to the user's due node for the tapped slot, and read
     * immediately after assignment in the same callback. The field itself is not read later, so a
     * later tap overwriting it does not affect a read that is already pending.
     */
    DatabaseReference dueref;
    DatabaseReference rootref = FirebaseDatabase.getInstance().getReference();
    /**
     * Root of the winners data. The displayed slot fields sit under Winners/Products/ProductN,
     * while the winner uid that decides the button label and the claim is read from
     * Winners/Product<pid>, a sibling path keyed by the number stored in the slot's ID node.
     */
    DatabaseReference winnersref = rootref.child("Winners");
//childs Ids
    DatabaseReference Errors = rootref.child("Errors");
    ValueEventListener valueEventListenerp1id;
    /**
     * Slot 1 field paths. ID holds the product number, e.g. 7, which the load and claim flows turn
     * into the key "Product7" under Winners. pname, pprice, pwinner and pwinnerbid fill the
     * product display, and gname and gprice are read only when the gift button is tapped.
     */
    DatabaseReference p1ID = winnersref.child("Products").child("Product1").child("ID");
    DatabaseReference p1pname = winnersref.child("Products").child("Product1").child("pname");
    DatabaseReference p1pprice = winnersref.child("Products").child("Product1").child("pprice");
    DatabaseReference p1pwinner = winnersref.child("Products").child("Product1").child("pwinner");
    DatabaseReference p1pwinnerbid = winnersref.child("Products").child("Product1").child("pwinnerbid");
    DatabaseReference p1gname = winnersref.child("Products").child("Product1").child("gname");
    DatabaseReference p1gprice = winnersref.child("Products").child("Product1").child("gprice");

    /**
     * Slot 2 field paths, with the same layout as slot 1 under Winners/Products/Product2.
     */
    DatabaseReference p2ID = winnersref.child("Products").child("Product2").child("ID");
    DatabaseReference p2pname = winnersref.child("Products").child("Product2").child("pname");
    DatabaseReference p2pprice = winnersref.child("Products").child("Product2").child("pprice");
    DatabaseReference p2pwinner = winnersref.child("Products").child("Product2").child("pwinner");
    DatabaseReference p2pwinnerbid = winnersref.child("Products").child("Product2").child("pwinnerbid");
    DatabaseReference p2gname = winnersref.child("Products").child("Product2").child("gname");
    DatabaseReference p2gprice = winnersref.child("Products").child("Product2").child("gprice");

    /**
     * Slot 3 field paths, with the same layout as slot 1 under Winners/Products/Product3.
     */
    DatabaseReference p3ID = winnersref.child("Products").child("Product3").child("ID");
    DatabaseReference p3pname = winnersref.child("Products").child("Product3").child("pname");
    DatabaseReference p3pprice = winnersref.child("Products").child("Product3").child("pprice");
    DatabaseReference p3pwinner = winnersref.child("Products").child("Product3").child("pwinner");
    DatabaseReference p3pwinnerbid = winnersref.child("Products").child("Product3").child("pwinnerbid");
    DatabaseReference p3gname = winnersref.child("Products").child("Product3").child("gname");
    DatabaseReference p3gprice = winnersref.child("Products").child("Product3").child("gprice");
//storage ref
    StorageReference storageReference = FirebaseStorage.getInstance().getReference();
    final StorageReference storageReferencedp = storageReference.child("wProduct1").child("p1");
    StorageReference giftstorageReferencedp1 = storageReference.child("wProduct1").child("p2");
    final StorageReference storageReferencedp2 = storageReference.child("wProduct2").child("p1");
    StorageReference giftstorageReferencedp2 = storageReference.child("wProduct2").child("p2");
    final StorageReference storageReferencedp3 = storageReference.child("wProduct3").child("p1");
    StorageReference giftstorageReferencedp3 = storageReference.child("wProduct3").child("p2");

    /**
     * Created in onCreateView, so no code that calls show() or cancel() may run before the view is
     * created. It is made non-cancelable there, so it disappears only when some callback cancels
     * it.
     */
    private ProgressDialog progressDialog;
//USER
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * requireNonNull throws a NullPointerException when nobody is signed in as the fragment is
     * instantiated, so the fragment must only be created after sign-in. This uid is compared with
     * the stored winner of each slot, and it is inserted into claim messages as the token.
     */
    String uid = Objects.requireNonNull(user).getUid();
    //reference
    DatabaseReference userdatabase = rootref.child("users");
    /**
     * The user's node users/<uid> holds Address and the per-slot due amounts whose keys start with
     * DueP1, DueP2 or DueP3. A claim needs both an address and a due entry before a mail is
     * started.
     */
    final DatabaseReference databaseReference = userdatabase.child(uid);
    final DatabaseReference namedbr = databaseReference.child("Name");
    final DatabaseReference addressdbr = databaseReference.child("Address");


    public winners() {
        // Required empty public constructor
    }

    /**
     * Binds the views, prepares the shared dialog, starts the three slot loads, and then wires a
     * claim handler and a gift handler for each slot. The view is returned before any database
     * reply arrives. Every reply runs later on the main thread and writes into the views bound
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_winners, container, false);
// Initialize varible
        titlep1 = view.findViewById(R.id.p1title); pricep1 = view.findViewById(R.id.p1cost);
        perbidcost1 = view.findViewById(R.id.pbc1); perbidcost1b = view.findViewById(R.id.pbc1b);
        productgiftbtn1 = view.findViewById(R.id.participationgift); bidnow1 = view.findViewById(R.id.bidnow1);
        p1image = view.findViewById(R.id.productimg);
        titlep2 = view.findViewById(R.id.p2title); pricep2 = view.findViewById(R.id.p2cost);
        perbidcost2 = view.findViewById(R.id.pbc2); perbidcost2b = view.findViewById(R.id.pbc2b);
        productgiftbtn2 = view.findViewById(R.id.participationgift2); bidnow2 = view.findViewById(R.id.bidnow2);
        p2image = view.findViewById(R.id.p2roductimg);
        titlep3 = view.findViewById(R.id.p3title); pricep3 = view.findViewById(R.id.p3cost);
        perbidcost3 = view.findViewById(R.id.pbc3); perbidcost3b = view.findViewById(R.id.pbc3b);
        productgiftbtn3 = view.findViewById(R.id.p3articipationgift); bidnow3 = view.findViewById(R.id.bidnow3);
        p3image = view.findViewById(R.id.p3roductimg3);

        // The bottom navigation belongs to the host activity, not to this layout, so it is looked
        // up through getActivity(). requireNonNull throws if the fragment is not attached yet. The
        // handlers capture this local so that, whenever they swap fragments, they can also move
        // the selected tab to match.
        BottomNavigationView navigation = Objects.requireNonNull(getActivity()).findViewById(R.id.navigation);
        // Must exist before refresheverything runs, because each slot loader calls show() at once.
        // Spinner style and the fixed message are shared by every chain in the fragment.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setCancelable(false);

        // Runs after every view field is bound, since the load callbacks write into those fields.
        // The click handlers are attached afterwards, but that does not matter, because load
        // callbacks never arrive before this method returns.
        refresheverything();

        // Claim flow for slot 1: slot ID, then winner uid, then due amount, then address, then a
        // mail intent. Each step starts only inside the success callback of the previous one.
        // Every branch that ends the chain cancels the dialog, except when the fragment has been
        // detached.
        bidnow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(bidnow1);
                progressDialog.show();
                p1ID.addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A reply can arrive after the fragment has left its activity.
                        // getActivity() is then null, so toasts, fragment transactions and
                        // startActivity further down would fail. Returning early skips all of
                        // them, which leaves the dialog as it is.
                        if (!isAdded()) {
                            return;
                        }
                        if (dataSnapshot.getValue() != null) {
                            // getValue(Integer.class) yields a boxed Integer that is unboxed into
                            // int. The non-null check above keeps a missing ID node from reaching
                            // the unboxing.
                            final int pid = (dataSnapshot.getValue(Integer.class));
                            // A stored 0 marks a slot with no product, so the user sees "No
                            // Winners!" and no further reads are made.
                            if(pid != 0){
                                // The winner uid is read directly from Winners/Product<pid>; for
                                // example, pid 3 reads Winners/Product3. This is a different node
                                // from the pwinner field shown on screen, so the check can pass or
                                // fail independently of the displayed winner name.
                                winnersref.child("Product" + pid).addListenerForSingleValueEvent(new ValueEventListener() {
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (!isAdded()) {
                                            return;
                                        }

                                        if (dataSnapshot.getValue() != null) {
                                            String pwinner = (String.valueOf(dataSnapshot.getValue(String.class)));
                                            // Only an exact match with the uid captured at
                                            // construction continues to the claim. Any other
                                            // stored value sends the user to the wallet screen in
                                            // the else branch.
                                            if(pwinner.equals(uid)) {
                                                    //payment
                                                dueref = databaseReference.child("DueP1" + pid);
                                                dueref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                        if(dataSnapshot.getValue() != null){
                                                            // The amount is read as a Double and turned into
                                                            // text, so a stored 150 appears as "150.0" in the
                                                            // mail body.
                                                            final String dueamount = String.valueOf(dataSnapshot.getValue(Double.class));
                                                            // In this slot the due amount is read first and the
                                                            // address second. A missing due entry ends the flow
                                                            // silently.
                                                            addressdbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                    if (!isAdded()) {
                                                                        return;
                                                                    }
                                                                    if(dataSnapshot.getValue() != null){
                                                                        String getaddress = (String.valueOf(dataSnapshot.getValue(String.class)));
                                                                        // The phone number comes from the auth profile
                                                                        // captured at construction, and it is placed next to
                                                                        // the address inside the starred part of the
                                                                        // message.
                                                                        String contact = user.getPhoneNumber();
                                                                        //string creation
                                                                        progressDialog.cancel();
                                                                        // The result of Home.sendmail, built from a subject
                                                                        // and a body, is the intent started here. With pid 4
                                                                        // and a due of 150.0, the body ends with "PID 4
                                                                        // Token: *" followed by the uid and "* _*Due Amount:
                                                                        // 150.0*_".
                                                                        startActivity(Home.sendmail("Winner Product Clam!","Hi..! My address is *"+ getaddress+
                                                                                " " + contact +"* . I want to clam my winning products. PID " +pid
                                                                                +" Token: *"+uid+"* _*Due Amount: " +dueamount+"*_"));

                                                                    }else{
                                                                        // No address is stored: the user sees a toast, the
                                                                        // container is replaced with a new Profile fragment,
                                                                        // and the bottom bar moves to the account tab so the
                                                                        // user can enter an address before trying again.
                                                                        progressDialog.cancel();
                                                                        Toast.makeText(getActivity(), "Please Add Address!", Toast.LENGTH_SHORT).show();
                                                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                                        transaction.replace(R.id.container,new Profile());
                                                                        transaction.commit(); transaction.addToBackStack(null);
                                                                        navigation.setSelectedItemId(R.id.account);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                    progressDialog.cancel();
                                                                }
                                                            });
                                                        }else{
                                                            progressDialog.cancel();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                                        progressDialog.cancel();
                                                    }
                                                });
                                            }else{
                                                // The stored winner is someone else: the user sees a
                                                // toast, the container switches to a new WalletFrag,
                                                // and the wallet tab is selected. requireNonNull
                                                // throws if the activity is gone, though the isAdded
                                                // check above already returned in that case.
                                                Toast.makeText(getActivity(), "You Are Not Winners!", Toast.LENGTH_SHORT).show();
                                                    progressDialog.cancel();
                                                FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.container,new WalletFrag());
                                                transaction.commit(); transaction.addToBackStack(null);
                                                navigation.setSelectedItemId(R.id.wallet);
                                            }
                                        }else{
                                            // The Winners/Product<pid> node is empty, so the chain
                                            // ends and the dialog closes without any message.
                                            progressDialog.cancel();
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        progressDialog.cancel();
                                    }
                                });
                            }else{
                                Toast.makeText(getActivity(), "No Winners!", Toast.LENGTH_SHORT).show();
                                progressDialog.cancel();
                            }
                        }else{
                            // The slot's ID node does not exist at all, which gets its own
                            // message, separate from the zero-ID case.
                            Toast.makeText(getActivity(), "No Product!", Toast.LENGTH_SHORT).show();
                            progressDialog.cancel();
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressDialog.cancel();
                    }
                });
            }
        });
        // Claim flow for slot 2. It matches slot 1 up to the winner check but reads the address
        // before the due amount. So a user without an address is sent to Profile even if no due
        // entry exists, and a missing due entry then ends the chain silently after the address was
        // found.
        bidnow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(bidnow2);
                progressDialog.show();
                // The ID for slot 2 comes from Winners/Products/Product2/ID, and the winner uid
                // from Winners/Product<pid> as in the other slots.
                p2ID.addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (!isAdded()) {
                            return;
                        }
                        if (dataSnapshot.getValue() != null) {
                            final int pid = (dataSnapshot.getValue(Integer.class));
                            if(pid != 0){
                                winnersref.child("Product" + pid).addListenerForSingleValueEvent(new ValueEventListener() {
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (!isAdded()) {
                                            return;
                                        }

                                        if (dataSnapshot.getValue() != null) {
                                            String pwinner = (String.valueOf(dataSnapshot.getValue(String.class)));
                                            if(pwinner.equals(uid)){
                                                 // The address is read first. It is captured into
                                                 // final locals along with the phone number, so the
                                                 // nested due callback can put both into the message.
                                                 addressdbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                                     @Override
                                                     public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                         if (!isAdded()) {
                                                             return;
                                                         }
                                                        if(dataSnapshot.getValue() != null){
                                                        String getaddress = (String.valueOf(dataSnapshot.getValue(String.class)));
                                                        String contact = user.getPhoneNumber();
                                                            // The key is "DueP2" followed by the product number,
                                                            // e.g. pid 5 gives "DueP25".
                                                            dueref = databaseReference.child("DueP2" + pid);
                                                            dueref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                    if (!isAdded()) {
                                                                        return;
                                                                    }
                                                                    if(dataSnapshot.getValue() != null){
                                                                        String dueamount = String.valueOf(dataSnapshot.getValue(Double.class));
                                                                        //string creation
                                                                        progressDialog.cancel();
                                                                        startActivity(Home.sendmail("Winner Product Clam!","Hi..! My address is *"+ getaddress+
                                                                                " " + contact +"* . I want to clam my winning products. PID " +pid
                                                                                +" Token: *"+uid+"* _*Due Amount: " +dueamount+"*_"));
                                                                    }else{
                                                                        // No due entry for this product: the dialog closes
                                                                        // and no mail is started.
                                                                        progressDialog.cancel();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                    progressDialog.cancel();
                                                                }
                                                            });
                                                        }else{
                                                            progressDialog.cancel();
                                                            // Same route as slot 1 when the address is missing:
                                                            // a toast, a Profile fragment in the container, and
                                                            // the account tab selected.
                                                            Toast.makeText(getActivity(), "Please Add Address!", Toast.LENGTH_SHORT).show();
                                                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                            transaction.replace(R.id.container,new Profile());
                                                            transaction.commit(); transaction.addToBackStack(null);
                                                            navigation.setSelectedItemId(R.id.account);
                                                        }
                                                     }

                                                     @Override
                                                     public void onCancelled(@NonNull DatabaseError databaseError) {
                                                         progressDialog.cancel();
                                                     }
                                                 });
                                            }else{
                                                // A non-winner is sent to the wallet screen, the
                                                // same as in slot 1.
                                                Toast.makeText(getActivity(), "You Are Not Winners!", Toast.LENGTH_SHORT).show();
                                                progressDialog.cancel();
                                                FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.container,new WalletFrag());
                                                transaction.commit(); transaction.addToBackStack(null);
                                                navigation.setSelectedItemId(R.id.wallet);
                                            }
                                        }else{
                                            progressDialog.cancel();
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        progressDialog.cancel();
                                    }
                                });
                            }else{
                                Toast.makeText(getActivity(), "No Winners!", Toast.LENGTH_SHORT).show();
                                progressDialog.cancel();
                            }
                        }else{
                            Toast.makeText(getActivity(), "No Product!", Toast.LENGTH_SHORT).show();
                            progressDialog.cancel();
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressDialog.cancel();
                    }
                });
            }
        });
        // Claim flow for slot 3. It reads the address and then the due amount like slot 2, but it
        // cancels the dialog as soon as the address is found, before the due read has returned.
        bidnow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(bidnow3);
                progressDialog.show();
                p3ID.addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (!isAdded()) {
                            return;
                        }
                        if (dataSnapshot.getValue() != null) {
                            final int pid = (dataSnapshot.getValue(Integer.class));
                            if(pid != 0){
                                winnersref.child("Product" + pid).addListenerForSingleValueEvent(new ValueEventListener() {
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (!isAdded()) {
                                            return;
                                        }

                                        if (dataSnapshot.getValue() != null) {
                                            String pwinner = (String.valueOf(dataSnapshot.getValue(String.class)));
                                            if(pwinner.equals(uid)){
                                                //payment
                                                 addressdbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                                     @Override
                                                     public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                         if (!isAdded()) {
                                                             return;
                                                         }
                                                         if(dataSnapshot.getValue() != null){
                                                             String getaddress = (String.valueOf(dataSnapshot.getValue(String.class)));
                                                             String contact = user.getPhoneNumber();
                                                             // Because the dialog is closed at this point, the
                                                             // due read below runs with no spinner on screen.
                                                             progressDialog.cancel();
                                                             // The key is "DueP3" followed by the product number,
                                                             // e.g. pid 8 gives "DueP38".
                                                             dueref = databaseReference.child("DueP3" + pid);
                                                             dueref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                 @Override
                                                                 public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                     if (!isAdded()) {
                                                                         return;
                                                                     }
                                                                     // Only a present due entry starts the mail. When the
                                                                     // entry is absent, the callback does nothing, and
                                                                     // the user sees neither a message nor a screen
                                                                     // change.
                                                                     if(dataSnapshot.getValue() != null){
                                                                         String dueamount = String.valueOf(dataSnapshot.getValue(Double.class));
                                                                        startActivity(Home.sendmail("Winner Product Clam!","Hi..! My address is *"+ getaddress+
                                                                                " " + contact +"* . I want to clam my winning products. PID " +pid
                                                                                +" Token: *"+uid+"* _*Due Amount: " +dueamount+"*_"));                                                                     }
                                                                 }

                                                                 @Override
                                                                 public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                 }
                                                             });
                                                         }else{
                                                             progressDialog.cancel();
                                                             // A missing address leads to the Profile fragment
                                                             // and the account tab, the same as in the other two
                                                             // slots.
                                                             Toast.makeText(getActivity(), "Please Add Address!", Toast.LENGTH_SHORT).show();
                                                             FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                             transaction.replace(R.id.container,new Profile());
                                                             transaction.commit(); transaction.addToBackStack(null);
                                                             navigation.setSelectedItemId(R.id.account);
                                                         }
                                                     }

                                                     @Override
                                                     public void onCancelled(@NonNull DatabaseError databaseError) {
                                                         progressDialog.cancel();
                                                     }
                                                 });
                                            }else{
                                                // A non-winner is sent to the wallet screen, the
                                                // same as in the other slots.
                                                Toast.makeText(getActivity(), "You Are Not Winners!", Toast.LENGTH_SHORT).show();
                                                progressDialog.cancel();
                                                FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.container,new WalletFrag());
                                                transaction.commit(); transaction.addToBackStack(null);
                                                navigation.setSelectedItemId(R.id.wallet);
                                            }
                                        }else{
                                            progressDialog.cancel();
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        progressDialog.cancel();
                                    }
                                });
                            }else{
                                Toast.makeText(getActivity(), "No Winners!", Toast.LENGTH_SHORT).show();
                                progressDialog.cancel();
                            }
                        }else{
                            Toast.makeText(getActivity(), "No Product!", Toast.LENGTH_SHORT).show();
                            progressDialog.cancel();
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressDialog.cancel();
                    }
                });
            }
        });

//product gift button
        productgiftbtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gift flow for slot 1. It reads the gift price, and only for a non-zero price
                // reads the gift name. The slot's price, title and image are then replaced by the
                // gift's. The product values come back only when the load methods run again.
                animb(productgiftbtn1);
                progressDialog.show();
                p1gprice.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.getValue() != null){
                            // The price is unboxed from Integer, which the non-null check above
                            // allows. A stored 0 takes the "No Gift!" branch, the same as a
                            // missing node.
                            final int gprice1 =(dataSnapshot.getValue(Integer.class));
                            if (gprice1 != 0) {
                                // Written before the name read returns. A gift price of 250 shows
                                // "₹ 250", and if the name read then fails, the price shows the
                                // gift while the title still shows the product.
                                pricep1.setText("₹ " + gprice1);
                                p1gname.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.getValue() != null){
                                            String pgift = String.valueOf(dataSnapshot.getValue(String.class));
                                            titlep1.setText(pgift);
                                            // Loads wProduct1/p2 into the product image button
                                            // with the same no-cache options that loadimage uses,
                                            // so each tap downloads the gift picture again.
                                            GlideApp.with(getActivity()).load(giftstorageReferencedp1).error(R.drawable.image_error)
                                                    .placeholder(R.drawable.image_loading)
                                                    .transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                    .into(p1image);
                                            progressDialog.cancel();
                                        }else{
                                            // The gift name is absent, so the title reads "No
                                            // Products" while the price view already holds the
                                            // gift price.
                                            titlep1.setText("No Products");
                                            progressDialog.cancel();
                                        }
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        progressDialog.cancel();
                                    }
                                });
                            }else {
                                // A zero gift price changes the button background to the radish
                                // drawable and shows a toast. The button stays enabled, so a later
                                // tap reads the price again.
                                productgiftbtn1.setBackground(getResources().getDrawable(R.drawable.radish));
                                progressDialog.cancel(); Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // A missing gift price node is treated the same as a zero price.
                            productgiftbtn1.setBackground(getResources().getDrawable(R.drawable.radish));
                            progressDialog.cancel(); Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressDialog.cancel();
                    }
                });
            }
        });
        productgiftbtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gift flow for slot 2. It follows the slot 1 steps using the gprice and gname
                // nodes under Product2 and the wProduct2/p2 picture.
                animb(productgiftbtn2);
                progressDialog.show();
                p2gprice.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.getValue() != null){
                            final int gprice2 = (dataSnapshot.getValue(Integer.class));
                            if (gprice2 != 0) {
                                // For example, a gift price of 99 shows "₹ 99", set before the
                                // gift name arrives.
                                pricep2.setText("₹ " + gprice2);
                                p2gname.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.getValue() != null){
                                            final String pgift = String.valueOf(dataSnapshot.getValue(String.class));
                                            titlep2.setText(pgift);
                                            GlideApp.with(getActivity()).load(giftstorageReferencedp2).error(R.drawable.image_error)
                                                    .placeholder(R.drawable.image_loading)
                                                    .transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                    .into(p2image);
                                            progressDialog.cancel();
                                        }else {
                                            titlep2.setText("No Products");
                                            progressDialog.cancel();
                                        }
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        progressDialog.cancel();
                                    }
                                });
                            }else{
                                // A zero price marks the button with the radish background and
                                // leaves it enabled.
                                productgiftbtn2.setBackground(getResources().getDrawable(R.drawable.radish));
                                progressDialog.cancel(); Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            productgiftbtn2.setBackground(getResources().getDrawable(R.drawable.radish));
                            progressDialog.cancel(); Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressDialog.cancel();
                    }
                });
            }
        });
        productgiftbtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gift flow for slot 3, with the same steps as slot 1 on the Product3 nodes and
                // the wProduct3/p2 picture.
                animb(productgiftbtn3);
                progressDialog.show();
                p3gprice.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.getValue() != null){
                            final int gprice3 = (dataSnapshot.getValue(Integer.class));
                            if (gprice3 != 0) {
                                // For example, a gift price of 40 shows "₹ 40", before the gift
                                // name has been read.
                                pricep3.setText("₹ " + gprice3);
                                p3gname.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.getValue() != null){
                                            final String pgift = String.valueOf(dataSnapshot.getValue(String.class));
                                            titlep3.setText(pgift);
                                            GlideApp.with(getActivity()).load(giftstorageReferencedp3).error(R.drawable.image_error)
                                                    .placeholder(R.drawable.image_loading)
                                                    .transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                    .into(p3image);
                                            progressDialog.cancel();
                                        }else {
                                            titlep3.setText("No Products");
                                            progressDialog.cancel();
                                        }
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        progressDialog.cancel();
                                    }
                                });
                            }else{
                                // A zero price marks the button with the radish background and
                                // leaves it enabled.
                                productgiftbtn3.setBackground(getResources().getDrawable(R.drawable.radish));
                                progressDialog.cancel(); Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            productgiftbtn3.setBackground(getResources().getDrawable(R.drawable.radish));
                            progressDialog.cancel(); Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressDialog.cancel();
                    }
                });
            }
        });


        return view;
    }

    /**
     * Starts the three slot loads back to back. They run at the same time and share one dialog:
     * each calls show(), which has no further effect while it is showing, and the first cancel
     * from any callback hides it for all three.
     */
    private void refresheverything() {
        loadw1();
        loadw2();
        loadw3();
    }

    /**
     * Fills slot 3. It reads the ID, and for a non-zero product number issues four independent
     * reads (winner for the button label, name, price, winner name) and starts the picture load
     * through loadimage with getContext(). Each reply writes only its own view, so the order in
     * which replies arrive does not change the result.
     */
    private void loadw3() {
        progressDialog.show();
        p3ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Both a missing ID and a stored 0 end in setNotavailable, so an empty slot looks
                // the same whichever of the two the database holds.
                if(dataSnapshot.getValue() != null) {
                    final int pid = (dataSnapshot.getValue(Integer.class));
                    if(pid!=0){
                        // Only the button label depends on this read: "Clam Now!" for the stored
                        // winner and "Buy Now!" for anyone else. The claim handler repeats the
                        // winner check on tap, so a stale label does not grant a claim.
                        winnersref.child("Product" + pid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    String pwinner = (String.valueOf(dataSnapshot.getValue(String.class)));
                                    if (pwinner.equals(uid)) {
                                        bidnow3.setText("Clam Now!");
                                    } else {
                                        bidnow3.setText("Buy Now!");
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                progressDialog.cancel();
                            }
                        });
                        // Product name for slot 3. An absent name shows "No Products", and a
                        // failed read shows "Error!" in red and closes the dialog.
                        p3pname.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                String pname = (String.valueOf(dataSnapshot.getValue(String.class)));
                                titlep3.setText(pname);
                                }else{
                                    titlep3.setText("No Products");
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                titlep3.setText("Error!");
                                titlep3.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        // The price is read as an Integer and turned into text, so 499 shows "₹
                        // 499". An absent price shows "₹ 00.00".
                        p3pprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null){
                                    final String pprice = (String.valueOf(dataSnapshot.getValue(Integer.class)));
                                    pricep3.setText("₹ " + pprice);
                                }else{
                                    pricep3.setText("₹ 00.00");
                                }
                            }
                            @Override
                            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                                pricep3.setText("Error!");
                                pricep3.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        // The winner name goes into perbidcost3. The winning bid is read only when
                        // a name exists, so a slot without a winner leaves the bid view as the
                        // layout set it.
                        p3pwinner.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    final String winnername = (String.valueOf(dataSnapshot.getValue(String.class)));
                                    perbidcost3.setText(winnername);
                                    p3pwinnerbid.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if(dataSnapshot.getValue() != null){
                                                // The bid is a boxed Double concatenated into the
                                                // text, so 2.5 shows "Winning Bid: ₹ 2.5". An absent
                                                // bid shows the fixed text "Winning Bid: ₹ 0.1".
                                                final Double winningbid = (dataSnapshot.getValue(Double.class));
                                                perbidcost3b.setText("Winning Bid: ₹ " + winningbid);
                                            }else{
                                                perbidcost3b.setText("Winning Bid: ₹ 0.1");
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });
                                }else{
                                    perbidcost3.setText("No Winner");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                perbidcost3.setText("Error!");
                                perbidcost3.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        //loading pics
                        loadimage(getContext(),storageReferencedp3,p3image);
                    }else{ setNotavailable(titlep3,productgiftbtn3,perbidcost3,pricep3,p3image,getContext());}
                }else{ setNotavailable(titlep3,productgiftbtn3,perbidcost3,pricep3,p3image,getContext());}
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed ID read closes the dialog and leaves slot 3 with the layout's text.
                progressDialog.cancel();
            }
        });
    }

    /**
     * Shared by all three slots. A null context means
     * the fragment is no longer attached, so no views or resources are touched. The gift button is
     * disabled, and the image button is disabled with a placeholder icon.
     */
    private void setNotavailable(TextView title, Button productgiftbtn, TextView perbidcost, TextView price, ImageButton image, Context context) {
        // When the context is present, the slot shows fixed placeholder texts, and the dialog is
        // cancelled because this path starts no other reads. When the context is null, the dialog
        // is left as it is.
        if(context != null){
            title.setText("Not Available!");
            productgiftbtn.setEnabled(false);
            perbidcost.setText("No One!");
            price.setText("₹ 0.00");
            // The bidicon drawable replaces the picture so no storage load is attempted for an
            // empty slot. Disabling the image button and the gift button keeps their click
            // handlers from running.
            image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
            image.setEnabled(false);
            progressDialog.cancel();
        }
    }

    /**
     * With the memory cache skipped and the disk cache strategy set to NONE, every call downloads
     * the current object at the path. While loading it shows image_loading, it shows image_error
     * on failure, and the image crossfades in on arrival. The dialog is cancelled as soon as the
     * request is started, not when the image arrives, so text reads may still be pending.
     */
    private void loadimage(Context context, StorageReference storageReferencedp, ImageButton image) {
        if(context != null){
            GlideApp.with(context).load(storageReferencedp).error(R.drawable.image_error)
                    .placeholder(R.drawable.image_loading)
                    .transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(image);
            progressDialog.cancel();
        }
    }

    /**
     * Fills slot 2 in the same way as loadw3. The picture load here receives getActivity(), which
     * is also null when the fragment is detached, so the image is skipped in that case.
     */
    private void loadw2() {
        progressDialog.show();
        p2ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() != null) {
                    final int pid = (dataSnapshot.getValue(Integer.class));
                    if(pid!=0){
                        winnersref.child("Product" + pid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The label toggles between "Clam Now!" and "Buy Now!" on the uid
                                // match. An empty winner node leaves the label as the layout set
                                // it.
                                if(dataSnapshot.getValue() != null) {
                                    String pwinner = (String.valueOf(dataSnapshot.getValue(String.class)));
                                    if (pwinner.equals(uid)) {
                                        bidnow2.setText("Clam Now!");
                                    } else {
                                        bidnow2.setText("Buy Now!");
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                progressDialog.cancel();
                            }
                        });
                        p2pname.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    String pname = (String.valueOf(dataSnapshot.getValue(String.class)));
                                    titlep2.setText(pname);
                                }else{
                                    titlep2.setText("No Products");
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                titlep2.setText("Error!");
                                titlep2.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        p2pprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null){
                                    // A price of 1200 shows "₹ 1200", and an absent price shows "₹
                                    // 00.00".
                                    final String pprice = (String.valueOf(dataSnapshot.getValue(Integer.class)));
                                    pricep2.setText("₹ " + pprice);
                                }else{
                                    pricep2.setText("₹ 00.00");
                                }
                            }
                            @Override
                            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                                pricep2.setText("Error!");
                                pricep2.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        p2pwinner.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The winner name comes first. The nested bid read formats 3.0 as
                                // "Winning Bid: ₹ 3.0", and its fallback "Winning Bid: ₹0.1" has
                                // no space after the rupee sign, unlike slot 3.
                                if(dataSnapshot.getValue() != null) {
                                    final String winnername = (String.valueOf(dataSnapshot.getValue(String.class)));
                                    perbidcost2.setText(winnername);
                                    p2pwinnerbid.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if(dataSnapshot.getValue() != null){
                                                final Double winningbid = (dataSnapshot.getValue(Double.class));
                                                perbidcost2b.setText("Winning Bid: ₹ " + winningbid);
                                            }else{
                                                perbidcost2b.setText("Winning Bid: ₹0.1");
                                            }
                                        }
                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {}
                                    });
                                }else{
                                    perbidcost2.setText("No Winner");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                perbidcost2.setText("Error!");
                                perbidcost2.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        //loading pics
                        loadimage(getActivity(),storageReferencedp2,p2image);
                    }else{ setNotavailable(titlep2,productgiftbtn2,perbidcost2,pricep2,p2image,getContext());}
                }else{ setNotavailable(titlep2,productgiftbtn2,perbidcost2,pricep2,p2image,getContext());}
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed ID read closes the dialog, and the slot keeps its layout text.
                progressDialog.cancel();
            }
        });
    }

    /**
     * Fills slot 1 in the same way as loadw3, passing getActivity() to loadimage with the
     * wProduct1/p1 picture.
     */
    private void loadw1() {
        progressDialog.show();
        p1ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() != null) {
                    final int pid = (dataSnapshot.getValue(Integer.class));
                    if(pid!=0){
                        winnersref.child("Product" + pid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    String pwinner = (String.valueOf(dataSnapshot.getValue(String.class)));
                                    // The label compares the stored winner with this fragment's
                                    // uid. A match shows "Clam Now!", and anything else shows "Buy
                                    // Now!".
                                    if (pwinner.equals(uid)) {
                                        bidnow1.setText("Clam Now!");
                                    } else {
                                        bidnow1.setText("Buy Now!");
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                progressDialog.cancel();
                            }
                        });
                        p1pname.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    String pname = (String.valueOf(dataSnapshot.getValue(String.class)));
                                    titlep1.setText(pname);
                                }else{
                                    titlep1.setText("No Products");
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                titlep1.setText("Error!");
                                titlep1.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        p1pprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null){
                                    // A price of 350 shows "₹ 350", and an absent price shows "₹
                                    // 00.00".
                                    final String pprice = (String.valueOf(dataSnapshot.getValue(Integer.class)));
                                    pricep1.setText("₹ " + pprice);
                                }else{
                                    pricep1.setText("₹ 00.00");
                                }
                            }
                            @Override
                            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                                pricep1.setText("Error!");
                                pricep1.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        p1pwinner.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The winner name is written into perbidcost1, and the bid is read
                                // only when a name exists. A bid of 1.5 shows "Winning Bid: ₹
                                // 1.5", and the fallback text starts with a leading space.
                                if(dataSnapshot.getValue() != null) {
                                    final String winnername = (String.valueOf(dataSnapshot.getValue(String.class)));
                                    perbidcost1.setText(winnername);
                                    p1pwinnerbid.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if(dataSnapshot.getValue() != null){
                                                final Double winningbid = (dataSnapshot.getValue(Double.class));
                                                perbidcost1b.setText("Winning Bid: ₹ " + winningbid);
                                            }else{
                                                perbidcost1b.setText(" Winning Bid: ₹0.1");
                                            }
                                        }
                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                        }
                                    });
                                }else{
                                    perbidcost1.setText("No Winner");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                perbidcost1.setText("Error!");
                                perbidcost1.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        //loading pics
                        loadimage(getActivity(),storageReferencedp,p1image);
                    }else{ setNotavailable(titlep1,productgiftbtn1,perbidcost1,pricep1,p1image,getContext());}
                }else{ setNotavailable(titlep1,productgiftbtn1,perbidcost1,pricep1,p1image,getContext());}
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed ID read closes the dialog, and slot 1 keeps the layout text.
                progressDialog.cancel();
            }
        });
    }

    /**
     * Reads the current user's display name and writes the same name back through updateProfile.
     * On success the dialog closes. On failure the user is signed out and sees a toast, Splash is
     * started, and the host activity is finished, so the user has to sign in again.
     */
    private void checkdb() {
        progressDialog.show();
        // add user info
        FirebaseUser userauth = FirebaseAuth.getInstance().getCurrentUser();
        String name = "";
        if(userauth != null){
            name = userauth.getDisplayName();
            UserProfileChangeRequest changeRequest = new UserProfileChangeRequest.Builder().setDisplayName(name).build();
            // The completion listener fires once the profile update finishes, whether it succeeded
            // or failed, and task.isSuccessful() decides which branch runs.
            userauth.updateProfile(changeRequest).addOnCompleteListener(new OnCompleteListener<Void>() {
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        FirebaseAuth.getInstance().signOut();
                        progressDialog.cancel();
                        Toast.makeText(getActivity(), "Server Error! Please Login Again!", Toast.LENGTH_SHORT).show();
                        Intent splash = new Intent(getContext(), Splash.class);
                        startActivity(splash);
                        // requireNonNull throws if the fragment has already been detached when the
                        // failed update reports back.
                        Objects.requireNonNull(getActivity()).finish();
                    }else{
                        progressDialog.cancel();
                    }
                }
            });
        }
    }

    /**
     * Plays button_press_anim on the given button as a view animation. Callers go on immediately
     * without waiting for it to end, so the animation and the database reads overlap.
     */
    public void animb(Button bname) {
        bname.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_press_anim));
    }
    /**
     * Each call adds a new child under Errors, with a key generated by push() and the given string
     * as its value. Earlier entries stay in place, and push keys sort in creation order.
     */
    public void reportErrorToDB(String s){
        Errors.push().setValue(s);
    }


}
