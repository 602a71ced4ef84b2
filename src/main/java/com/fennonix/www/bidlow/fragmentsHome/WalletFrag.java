/*
 * Shows a wallet screen for three product slots read from Firebase Realtime Database and Storage,
 * together with the user's point balance and buttons to claim each slot's product or its gift.
 * refresheverything starts loadw1, loadw2, loadw3 and loadpoints. Their single-value reads fill
 * the views and set per-slot fields (points left, bid points, winner flag) that the click handlers
 * read later. Product clicks chain reads of balance, slot ID and the user's PointsOnP<slot><id>
 * node, then deduct points, zero that node, log a transaction and open an e-mail intent. Gift
 * clicks zero the same node through setpointson and open a gift e-mail, or move to Profile when no
 * address is stored. The claimsstarted set, the per-slot fields and one ProgressDialog are the
 * state these callbacks share.
 */
package com.fennonix.www.bidlow.fragmentsHome;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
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
import com.fennonix.www.bidlow.BuyPoints;
import com.fennonix.www.bidlow.Home;
import com.fennonix.www.bidlow.LastTransections;
import com.fennonix.www.bidlow.R;
import com.fennonix.www.bidlow.startup.GlideApp;
import com.fennonix.www.bidlow.startup.Splash;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Every Firebase reference below is built in a field initialiser, so all of them exist as soon as
 * the fragment is constructed. The user and uid fields are fixed at that moment and are not read
 * again if the signed-in account changes while this instance lives.
 */
public class WalletFrag extends Fragment {


    /**
     * Slot 1 views, looked up in onCreateView. loadw1 writes the product name, rupee price and a
     * status text into them, and the ImageButton receives the picture stored at
     * storageReferencedp.
     */
    TextView titlep1, pricep1, discriptionp1;
    ImageButton p1image;
    /**
     * balance is both the balance label and a refresh button. addpts and viewtrans open other
     * activities. Each clamgift/clamproduct pair starts the gift or product claim for its slot.
     */
    Button balance, addpts, viewtrans, p1clamgift, p1clamproduct;

    /**
     * Slot 2 views, filled by loadw2 and used by the slot 2 handlers in the same way as the slot 1
     * set.
     */
    TextView titlep2, pricep2, discriptionp2;
    ImageButton p2image;
    Button p2clamgift, p2clamproduct;

    /**
     * Slot 3 views, filled by loadw3 and used by the slot 3 handlers.
     */
    TextView titlep3, pricep3, discriptionp3;
    ImageButton p3image;
    Button p3clamgift, p3clamproduct;

    /**
     * One dialog instance is shared by every loader and handler. It is shown at the start of each
     * load or claim and cancelled from whichever callback ends first. Because several reads run at
     * the same time on this one instance, the first cancel hides the spinner for all of them.
     */
    private ProgressDialog progressDialog;

    //Database References//
    DatabaseReference rootref = FirebaseDatabase.getInstance().getReference();
    /**
     * reportErrorToDB pushes error texts under this node, each under its own generated key, so
     * reports never overwrite one another.
     */
    DatabaseReference Errors = rootref.child("Errors");
    /**
     * Holds the per-slot product data under Products/ProductN. Under Product<id>, keyed by a
     * product ID, it also holds the uid of that product's winner; the loaders read that uid to
     * decide whether the current user won.
     */
    DatabaseReference winnersref = rootref.child("Winners");

    /**
     * Slot 1 fields. ID selects which product occupies the slot and keys both the winner lookup
     * and the user's PointsOnP1<id> node. pontprice is the point cost used for claims, pprice is
     * the rupee price shown, and gname is the gift name put into gift mails.
     */
    DatabaseReference p1ID = winnersref.child("Products").child("Product1").child("ID");
    DatabaseReference p1pname = winnersref.child("Products").child("Product1").child("pname");
    DatabaseReference p1pprice = winnersref.child("Products").child("Product1").child("pprice");
    DatabaseReference p1pwinner = winnersref.child("Products").child("Product1").child("pwinner");
    DatabaseReference p1pointprice = winnersref.child("Products").child("Product1").child("pontprice");
    DatabaseReference p1gname = winnersref.child("Products").child("Product1").child("gname");
    DatabaseReference p1gprice = winnersref.child("Products").child("Product1").child("gprice");

    /**
     * Slot 2 fields, with the same layout as slot 1 but under Product2.
     */
    DatabaseReference p2ID = winnersref.child("Products").child("Product2").child("ID");
    DatabaseReference p2pname = winnersref.child("Products").child("Product2").child("pname");
    DatabaseReference p2pprice = winnersref.child("Products").child("Product2").child("pprice");
    DatabaseReference p2pwinner = winnersref.child("Products").child("Product2").child("pwinner");
    DatabaseReference p2pointprice = winnersref.child("Products").child("Product2").child("pontprice");
    DatabaseReference p2gname = winnersref.child("Products").child("Product2").child("gname");
    DatabaseReference p2gprice = winnersref.child("Products").child("Product2").child("gprice");

    /**
     * Slot 3 fields under Product3, read by loadw3 and by the slot 3 handlers.
     */
    DatabaseReference p3ID = winnersref.child("Products").child("Product3").child("ID");
    DatabaseReference p3pname = winnersref.child("Products").child("Product3").child("pname");
    DatabaseReference p3pprice = winnersref.child("Products").child("Product3").child("pprice");
    DatabaseReference p3pwinner = winnersref.child("Products").child("Product3").child("pwinner");
    DatabaseReference p3pointprice = winnersref.child("Products").child("Product3").child("pontprice");
    DatabaseReference p3gname = winnersref.child("Products").child("Product3").child("gname");
    DatabaseReference p3gprice = winnersref.child("Products").child("Product3").child("gprice");

    //Storage//
    StorageReference storageReference = FirebaseStorage.getInstance().getReference();
    /**
     * The loaders load the images at wProductN/p1 into the slot picture buttons. Memory and disk
     * caching are turned off for these loads, so a replaced file shows on the next load.
     */
    final StorageReference storageReferencedp = storageReference.child("wProduct1").child("p1");
    StorageReference giftstorageReferencedp1 = storageReference.child("wProduct1").child("p2");
    final StorageReference storageReferencedp2 = storageReference.child("wProduct2").child("p1");
    StorageReference giftstorageReferencedp2 = storageReference.child("wProduct2").child("p2");
    final StorageReference storageReferencedp3 = storageReference.child("wProduct3").child("p1");
    StorageReference giftstorageReferencedp3 = storageReference.child("wProduct3").child("p2");

    //USER//
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * Objects.requireNonNull throws NullPointerException during construction when no user is
     * signed in. This fragment can therefore only be created after login, and every path built
     * from uid below depends on it.
     */
    String uid = Objects.requireNonNull(user).getUid();

    //User References//
    DatabaseReference userdatabase = rootref.child("users");
    /**
     * Root of the signed-in user's data. The per-product PointsOn nodes are its children, named by
     * plain concatenation; for example, slot 2 with product ID 7 gives PointsOnP27.
     */
    final DatabaseReference databaseReference = userdatabase.child(uid);
    /**
     * The balance, stored as a whole number. The claim flow reads it as Integer and loadpoints
     * reads it as Long for display.
     */
    DatabaseReference pointsref = databaseReference.child("Points");
    final DatabaseReference namedbr = databaseReference.child("Name");
    final DatabaseReference addressdbr = databaseReference.child("Address");
    /**
     * Each product claim pushes one timestamped text line here. Push keys are generated, so
     * entries accumulate and are never overwritten.
     */
    DatabaseReference transactionsref = databaseReference.child("Transactions");
    //Strings//
    String pusername;
    //Ints//
    int p1ptsleft = 0;
    /**
     * Each pNptsleft holds the points a product claim of slot N would deduct: pontprice minus the
     * user's bid points, or the whole pontprice when no bid node exists. The values are set
     * asynchronously by the loaders and stay 0 until those reads return.
     */
    int p2ptsleft = 0;
    int p3ptsleft = 0;
    /**
     * Each pNpointon caches the user's bid points on the slot's current product. It is set only
     * when the PointsOn node exists, so it stays 0 for a user who never bid. It also becomes 0
     * after a claim writes the zero marker and a later load reads it.
     */
    int p1pointon = 0;
    int p2pointon = 0;
    int p3pointon = 0;

    //Booleans//
    boolean iswinner1 = false;
    /**
     * Each iswinnerN becomes true once the winner node for the slot's product equals uid. Nothing
     * in this class sets it back to false. While it is true, both buttons of that slot go to
     * openwinnerfrag instead of claiming.
     */
    boolean iswinner2 = false;
    boolean iswinner3 = false;
    //Claims started on this screen, by their PointsOn key//
    Set<String> claimsstarted = new HashSet<>();

    /**
     * Binds the views, configures the shared dialog, starts every loader through refresheverything
     * and wires nine click handlers. Loader results arrive later through callbacks, so a tap right
     * after the screen opens can still see zero in pNptsleft and pNpointon and false in iswinnerN.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        //View//
        balance = view.findViewById(R.id.balance);
        addpts = view.findViewById(R.id.add);
        viewtrans = view.findViewById(R.id.transectionlis);
        p1clamgift = view.findViewById(R.id.g1clam);
        p1clamproduct = view.findViewById(R.id.p1clam);
        p2clamgift = view.findViewById(R.id.g2clam);
        p2clamproduct = view.findViewById(R.id.p2clam);
        p3clamgift = view.findViewById(R.id.g3clam);
        p3clamproduct = view.findViewById(R.id.p3clam);
        //ImageButtons//
        p1image = view.findViewById(R.id.p1image);
        p2image = view.findViewById(R.id.p2image);
        p3image = view.findViewById(R.id.p3image);
        //Textviews//
        titlep1 = view.findViewById(R.id.p1name);
        titlep2 = view.findViewById(R.id.p2name);
        titlep3 = view.findViewById(R.id.p3name);
        //Price//
        pricep1 = view.findViewById(R.id.p1price);
        pricep2 = view.findViewById(R.id.p2price);
        pricep3 = view.findViewById(R.id.p3price);
        //Discription//
        discriptionp1 = view.findViewById(R.id.p1info);
        discriptionp2 = view.findViewById(R.id.p2info);
        discriptionp3 = view.findViewById(R.id.p3info);
        //Navigation//
        BottomNavigationView navigation = Objects.requireNonNull(getActivity()).findViewById(R.id.navigation);

        //Progressdialog//
        progressDialog = new ProgressDialog(getActivity());
        // Cancelable, so Back dismisses the spinner while a read is pending. Pending reads still
        // complete, and their callbacks still run.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setCancelable(true);
        //On Create//

        refresheverything();

        //OnClick//

        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance label is its own refresh trigger; a tap re-reads the Points node and
                // rewrites the text.
                animb(balance);
                loadpoints();
            }
        });

        addpts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // animb only starts the press animation, and the activity launch follows at once
                // without waiting for the animation to end.
                animb(addpts);
                startActivity(new Intent(getContext(), BuyPoints.class));
            }
        });

        viewtrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(viewtrans);
                startActivity(new Intent(getContext(), LastTransections.class));
            }
        });
        // Product claim for slot 3. Each step starts from the previous step's callback: balance,
        // slot ID, the user's PointsOnP3<id> node, a second balance read, then the address. Values
        // from earlier steps, such as points and pid3, are captured as effectively final locals
        // for the later callbacks.
        p3clamproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(p3clamproduct);
                progressDialog.show();
                // Starts a fresh asynchronous load of slot 3. The iswinner3 test just below still
                // sees the value from earlier loads, because this read has not returned yet.
                loadw3();
                // A winner is not charged points on this screen; the tap switches to the winners
                // tab instead.
                if (!iswinner3) {
                    pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Each callback checks isAdded first, because the fragment may have
                            // been detached while the read was pending. The Toast, startActivity
                            // and getActivity calls below need an attached host.
                            if (!isAdded()) {
                                return;
                            }
                            // A missing balance node counts as no points at all: the dialog closes
                            // and BuyPoints opens without a message.
                            if (dataSnapshot.getValue() != null) {
                                // Balance at the time of the tap. It is used only for the
                                // sufficiency test; the deduction further down uses a second,
                                // later read.
                                int points = dataSnapshot.getValue(Integer.class);
                                loadw3();
                                p3ID.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        // A missing ID node ends the claim with No Products! and
                                        // leaves the user's data untouched.
                                        if (dataSnapshot.getValue() != null) {
                                            int pid3 = dataSnapshot.getValue(Integer.class);
                                            // This is the user's bid record for this exact
                                            // product; for example, pid3 = 42 reads
                                            // users/<uid>/PointsOnP342. A value of 0 means already
                                            // claimed, a positive value is the bid points, and no
                                            // node means the user never bid.
                                            databaseReference.child("PointsOnP3" + pid3).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    if (!isAdded()) {
                                                        return;
                                                    }
                                                    //Without stored bid points the product is bought (Buy Now!) for all its points.
                                                    if (dataSnapshot.getValue() != null || p3ptsleft != 0) {
                                                        // -1 marks the Buy Now case, where there is no bid
                                                        // node but loadw3 has set a nonzero price, so it
                                                        // cannot collide with the 0 that means already
                                                        // claimed. Example: no node and p3ptsleft = 500 give
                                                        // pointson = -1, and the flow goes on to purchase.
                                                        int pointson = dataSnapshot.getValue() != null ? dataSnapshot.getValue(Integer.class) : -1;
                                                        // claimsstarted also stops a second tap while the
                                                        // first claim is in progress. The zero marker is
                                                        // written asynchronously, so a quick second read
                                                        // could still see the old bid value.
                                                        if (pointson == 0 || claimsstarted.contains("PointsOnP3" + pid3)) {
                                                            Toast.makeText(getActivity(), "Already Clamed!", Toast.LENGTH_SHORT).show();
                                                            loadpoints();
                                                            loadw3();
                                                        } else {
                                                            // A zero balance always fails here, even when
                                                            // nothing is owed; otherwise the balance must cover
                                                            // the points left. Example: points 400 and p3ptsleft
                                                            // 380 pass, while points 300 leads to Add Points!
                                                            // and BuyPoints.
                                                            if (points != 0 && points >= p3ptsleft) {
                                                                // The key is added before any write, so the claim
                                                                // cannot start twice from this screen. It is removed
                                                                // again only when the fragment is detached before
                                                                // the deduction runs.
                                                                claimsstarted.add("PointsOnP3" + pid3);
                                                                //Set Points in Database.
                                                                transactionsref.push().setValue(dateStringNow() + " Clam Product for " + p3ptsleft + " Points.");
                                                                // Re-reads the balance right before deducting, so
                                                                // the subtraction uses the latest stored value
                                                                // rather than the one captured at the tap.
                                                                pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                        if (!isAdded()) {
                                                                            // Frees the key so the claim can be retried, because
                                                                            // on this path nothing has been deducted and no zero
                                                                            // marker has been written.
                                                                            claimsstarted.remove("PointsOnP3" + pid3);
                                                                            return;
                                                                        }
                                                                        if (dataSnapshot.getValue() != null) {
                                                                            int pointsbefore = dataSnapshot.getValue(Integer.class);
                                                                            // Example: a balance of 1000 with 380 points left
                                                                            // gives 620, which is written back as the new
                                                                            // balance.
                                                                            int pointsafter = pointsbefore - p3ptsleft;
                                                                            pointsref.setValue(pointsafter);
                                                                            // A zero in the bid node is the claimed marker that
                                                                            // the 0 test above and the gift path both rely on.
                                                                            // For a Buy Now claim this write creates the node.
                                                                            databaseReference.child("PointsOnP3" + pid3).setValue(0);
                                                                            // FirebaseUser.getPhoneNumber returns null when no
                                                                            // phone is linked, and string concatenation then
                                                                            // writes it as the text null in the mail body.
                                                                            String phonenumber = user.getPhoneNumber();
                                                                            // The dialog closes before the address read, so the
                                                                            // mail step runs without a spinner.
                                                                            progressDialog.cancel();
                                                                            addressdbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                    if (!isAdded()) {
                                                                                        return;
                                                                                    }
                                                                                    // With a stored address the mail body includes it.
                                                                                    // Without one, the same mail is built with a No
                                                                                    // Address marker, so a product claim goes ahead
                                                                                    // without an address, unlike a gift claim.
                                                                                    if (dataSnapshot.getValue() != null) {
                                                                                        String address = String.valueOf(dataSnapshot.getValue(String.class));
                                                                                        loadw3();
                                                                                        loadpoints();
                                                                                        // The body joins the address, phone number, pid3 and
                                                                                        // uid. Points are already deducted and the node
                                                                                        // zeroed by this point, whether or not a mail is
                                                                                        // actually sent.
                                                                                        String txtmail = "Hi..! My address is *" + address + " " + phonenumber + "* . I want to clam my products. Product ID: " + pid3 + " Token: *" + uid;
                                                                                        Intent mail = Home.sendmail("Product Clam!", txtmail);
                                                                                        // startActivity throws ActivityNotFoundException for
                                                                                        // an intent that no app can handle, so the intent is
                                                                                        // checked first. When nothing resolves, the full
                                                                                        // mail text is stored under Errors instead.
                                                                                        if (intentavalable(mail)) {
                                                                                            startActivity(mail);
                                                                                        } else {
                                                                                            reportErrorToDB("Not Found Email Intent " + txtmail);
                                                                                        }
                                                                                    } else {
                                                                                        loadw3();
                                                                                        loadpoints();
                                                                                        String txtmail = "Hi..! My address is *No Address " + phonenumber + "* . I want to clam my products. Product ID: " + pid3 + " Token: *" + uid;
                                                                                        Intent mail = Home.sendmail("Product Clam!", txtmail);
                                                                                        if (intentavalable(mail)) {
                                                                                            startActivity(mail);
                                                                                        } else {
                                                                                            reportErrorToDB("Not Found Email Intent " + txtmail);
                                                                                        }
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                    progressDialog.cancel();
                                                                                }
                                                                            });
                                                                        } else {
                                                                            // The balance node is gone at the second read, so
                                                                            // nothing is deducted and the user is sent to buy
                                                                            // points.
                                                                            progressDialog.cancel();
                                                                            Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                                                            startActivity(new Intent(getContext(), BuyPoints.class));
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                    }
                                                                });
                                                            } else {
                                                                // Balance too low or zero at the time of the tap: no
                                                                // write happens, and the claimsstarted key is not
                                                                // added on this path.
                                                                progressDialog.cancel();
                                                                Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                                                startActivity(new Intent(getContext(), BuyPoints.class));
                                                            }
                                                        }
                                                    } else {
                                                        // Reached when there is no bid node and nothing to
                                                        // pay, for example when p3ptsleft is still 0 because
                                                        // loadw3 has not returned yet, or when pontprice is
                                                        // 0.
                                                        Toast.makeText(getActivity(), "You Didn't Bid!", Toast.LENGTH_SHORT).show();
                                                        loadpoints();
                                                        loadw3();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    progressDialog.cancel();
                                                }
                                            });
                                        } else {
                                            progressDialog.cancel();
                                            Toast.makeText(getActivity(), "No Products!", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        progressDialog.cancel();
                                    }
                                });
                            } else {
                                progressDialog.cancel();
                                startActivity(new Intent(getContext(), BuyPoints.class));
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            progressDialog.cancel();
                        }
                    });
                } else {
                    openwinnerfrag(navigation);
                }
            }
        });
        // Product claim for slot 2. It follows the slot 3 chain with p2ID, PointsOnP2<id>,
        // p2ptsleft and iswinner2. It shares claimsstarted, the Points node and the Transactions
        // node with the other slots, so claims on different slots all deduct from one balance.
        p2clamproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(p2clamproduct);
                progressDialog.show();
                loadw2();
                if (!iswinner2) {
                    pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!isAdded()) {
                                return;
                            }
                            if (dataSnapshot.getValue() != null) {
                                int points = dataSnapshot.getValue(Integer.class);
                                loadw2();
                                p2ID.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        if (dataSnapshot.getValue() != null) {
                                            int pid2 = dataSnapshot.getValue(Integer.class);
                                            databaseReference.child("PointsOnP2" + pid2).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    if (!isAdded()) {
                                                        return;
                                                    }
                                                    //Without stored bid points the product is bought (Buy Now!) for all its points.
                                                    if (dataSnapshot.getValue() != null || p2ptsleft != 0) {
                                                        // Same -1 sentinel as in slot 3: there is no bid
                                                        // node, but p2ptsleft is nonzero, so the flow
                                                        // becomes a Buy Now purchase.
                                                        int pointson = dataSnapshot.getValue() != null ? dataSnapshot.getValue(Integer.class) : -1;
                                                        if (pointson == 0 || claimsstarted.contains("PointsOnP2" + pid2)) {
                                                            Toast.makeText(getActivity(), "Already Clamed!", Toast.LENGTH_SHORT).show();
                                                            loadpoints();
                                                            loadw2();
                                                        } else {
                                                            // Uses the balance captured at the tap; for example,
                                                            // points 0 with p2ptsleft 0 still fails because of
                                                            // the nonzero test.
                                                            if (points != 0 && points >= p2ptsleft) {
                                                                claimsstarted.add("PointsOnP2" + pid2);
                                                                //Set Points in Database.
                                                                transactionsref.push().setValue(dateStringNow() + " Clam Product for " + p2ptsleft + " Points.");
                                                                pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                        if (!isAdded()) {
                                                                            claimsstarted.remove("PointsOnP2" + pid2);
                                                                            return;
                                                                        }
                                                                        if (dataSnapshot.getValue() != null) {
                                                                            int pointsbefore = dataSnapshot.getValue(Integer.class);
                                                                            int pointsafter = pointsbefore - p2ptsleft;
                                                                            // The reduced balance and the zero marker are
                                                                            // written as two separate setValue calls, not as one
                                                                            // combined update.
                                                                            pointsref.setValue(pointsafter);
                                                                            databaseReference.child("PointsOnP2" + pid2).setValue(0);
                                                                            String phonenumber = user.getPhoneNumber();
                                                                            progressDialog.cancel();
                                                                            addressdbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                    if (!isAdded()) {
                                                                                        return;
                                                                                    }
                                                                                    if (dataSnapshot.getValue() != null) {
                                                                                        String address = String.valueOf(dataSnapshot.getValue(String.class));
                                                                                        loadw2();
                                                                                        loadpoints();
                                                                                        String txtmail = "Hi..! My address is *" + address + " " + phonenumber + "* . I want to clam my products. Product ID: " + pid2 + " Token: *" + uid;
                                                                                        Intent mail = Home.sendmail("Product Clam!", txtmail);
                                                                                        if (intentavalable(mail)) {
                                                                                            startActivity(mail);
                                                                                        } else {
                                                                                            reportErrorToDB("Not Found Email Intent " + txtmail);
                                                                                        }
                                                                                    } else {
                                                                                        loadw2();
                                                                                        loadpoints();
                                                                                        String txtmail = "Hi..! My address is *No Address " + phonenumber + "* . I want to clam my products. Product ID: " + pid2 + " Token: *" + uid;
                                                                                        Intent mail = Home.sendmail("Product Clam!", txtmail);
                                                                                        if (intentavalable(mail)) {
                                                                                            startActivity(mail);
                                                                                        } else {
                                                                                            reportErrorToDB("Not Found Email Intent " + txtmail);
                                                                                        }
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                    progressDialog.cancel();
                                                                                }
                                                                            });
                                                                        } else {
                                                                            progressDialog.cancel();
                                                                            Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                                                            startActivity(new Intent(getContext(), BuyPoints.class));
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                    }
                                                                });
                                                            } else {
                                                                progressDialog.cancel();
                                                                Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                                                startActivity(new Intent(getContext(), BuyPoints.class));

                                                            }
                                                        }
                                                    } else {
                                                        Toast.makeText(getActivity(), "You Didn't Bid!", Toast.LENGTH_SHORT).show();
                                                        loadpoints();
                                                        loadw2();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    progressDialog.cancel();
                                                }
                                            });
                                        } else {
                                            progressDialog.cancel();
                                            Toast.makeText(getActivity(), "No Products!", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        progressDialog.cancel();
                                    }
                                });
                            } else {
                                progressDialog.cancel();
                                startActivity(new Intent(getContext(), BuyPoints.class));
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            progressDialog.cancel();
                        }
                    });
                } else {
                    openwinnerfrag(navigation);
                }
            }
        });

        // Product claim for slot 1. It follows the slot 3 chain with the p1 fields; its no-address
        // mail text differs only by an exclamation mark after No Address.
        p1clamproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(p1clamproduct);
                progressDialog.show();
                loadw1();
                if (!iswinner1) {
                    pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!isAdded()) {
                                return;
                            }
                            if (dataSnapshot.getValue() != null) {
                                int points = dataSnapshot.getValue(Integer.class);
                                loadw1();
                                p1ID.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        if (dataSnapshot.getValue() != null) {
                                            int pid1 = dataSnapshot.getValue(Integer.class);
                                            databaseReference.child("PointsOnP1" + pid1).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    if (!isAdded()) {
                                                        return;
                                                    }
                                                    //Without stored bid points the product is bought (Buy Now!) for all its points.
                                                    if (dataSnapshot.getValue() != null || p1ptsleft != 0) {
                                                        int pointson = dataSnapshot.getValue() != null ? dataSnapshot.getValue(Integer.class) : -1;
                                                        if (pointson == 0 || claimsstarted.contains("PointsOnP1" + pid1)) {
                                                            Toast.makeText(getActivity(), "Already Clamed!", Toast.LENGTH_SHORT).show();
                                                            loadpoints();
                                                            loadw1();
                                                        } else {
                                                            if (points != 0 && points >= p1ptsleft) {
                                                                claimsstarted.add("PointsOnP1" + pid1);
                                                                //Set Points in Database.
                                                                transactionsref.push().setValue(dateStringNow() + " Clam Product for " + p1ptsleft + " Points.");
                                                                pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                        if (!isAdded()) {
                                                                            claimsstarted.remove("PointsOnP1" + pid1);
                                                                            return;
                                                                        }
                                                                        if (dataSnapshot.getValue() != null) {
                                                                            int pointsbefore = dataSnapshot.getValue(Integer.class);
                                                                            // Example: a balance of 250 with p1ptsleft 250
                                                                            // leaves 0. That claim passed the earlier test
                                                                            // because the balance was nonzero and equal to the
                                                                            // points owed.
                                                                            int pointsafter = pointsbefore - p1ptsleft;
                                                                            pointsref.setValue(pointsafter);
                                                                            databaseReference.child("PointsOnP1" + pid1).setValue(0);
                                                                            String phonenumber = user.getPhoneNumber();
                                                                            progressDialog.cancel();
                                                                            addressdbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                @Override
                                                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                                    if (!isAdded()) {
                                                                                        return;
                                                                                    }
                                                                                    if (dataSnapshot.getValue() != null) {
                                                                                        String address = String.valueOf(dataSnapshot.getValue(String.class));
                                                                                        loadw1();
                                                                                        loadpoints();
                                                                                        String txtmail = "Hi..! My address is *" + address + " " + phonenumber + "* . I want to clam my products. Product ID: " + pid1 + " Token: *" + uid;
                                                                                        Intent mail = Home.sendmail("Product Clam!", txtmail);
                                                                                        if (intentavalable(mail)) {
                                                                                            startActivity(mail);
                                                                                        } else {
                                                                                            reportErrorToDB("Not Found Email Intent " + txtmail);
                                                                                        }
                                                                                    } else {
                                                                                        loadw1();
                                                                                        loadpoints();
                                                                                        String txtmail = "Hi..! My address is *No Address! " + phonenumber + "* . I want to clam my products. Product ID: " + pid1 + " Token: *" + uid;
                                                                                        Intent mail = Home.sendmail("Product Clam!", txtmail);
                                                                                        if (intentavalable(mail)) {
                                                                                            startActivity(mail);
                                                                                        } else {
                                                                                            reportErrorToDB("Not Found Email Intent " + txtmail);
                                                                                        }
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                                    progressDialog.cancel();
                                                                                }
                                                                            });
                                                                        } else {
                                                                            progressDialog.cancel();
                                                                            Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                                                            startActivity(new Intent(getContext(), BuyPoints.class));
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                    }
                                                                });
                                                            } else {
                                                                progressDialog.cancel();
                                                                Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                                                startActivity(new Intent(getContext(), BuyPoints.class));
                                                            }
                                                        }
                                                    } else {
                                                        Toast.makeText(getActivity(), "You Didn't Bid!", Toast.LENGTH_SHORT).show();
                                                        loadpoints();
                                                        loadw1();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    progressDialog.cancel();
                                                }
                                            });
                                        } else {
                                            progressDialog.cancel();
                                            Toast.makeText(getActivity(), "No Products!", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        progressDialog.cancel();
                                    }
                                });
                            } else {
                                progressDialog.cancel();
                                startActivity(new Intent(getContext(), BuyPoints.class));

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            progressDialog.cancel();
                        }
                    });
                } else {
                    openwinnerfrag(navigation);
                }
            }
        });

        // Gift claim for slot 3. It deducts no points. It needs a cached nonzero p3pointon (a bid
        // exists), a gname node and a stored address, and then marks the product claimed and opens
        // a gift mail.
        p3clamgift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(p3clamgift);
                progressDialog.show();
                // As in the product handler, this reload does not update p3pointon before the test
                // below; the test uses the value from an earlier load.
                loadw3();
                if (!iswinner3) {
                    // Zero here covers both a user who never bid and an already-claimed product,
                    // because loadw3 caches the 0 written after a claim. In both cases the dialog
                    // just closes with no message.
                    if (p3pointon != 0) {
                        p3gname.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (!isAdded()) {
                                    return;
                                }
                                if (dataSnapshot.getValue() != null) {
                                    String gname = dataSnapshot.getValue(String.class);
                                    addressdbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            if (dataSnapshot.getValue() != null) {
                                                String address = String.valueOf(dataSnapshot.getValue(String.class));
                                                String phonenumber = user.getPhoneNumber();
                                                //If address is available.
                                                setpointson("PointsOnP3", p3ID);
                                                // The setpointson call just above reads p3ID again
                                                // and zeroes PointsOnP3<id> in its own callback, so
                                                // a later product claim for the same product reports
                                                // Already Clamed!. The dialog closes here, before
                                                // that write completes.
                                                progressDialog.cancel();
                                                // The gift mail carries the gift name read from
                                                // gname, not the product ID used in product mails.
                                                String txtmail = "Hi..! My address is *" + address + " " + phonenumber + "* . I want to clam my gift products. Product : " + gname + " Token: *" + uid;
                                                Intent mail = Home.sendmail("Product Gift Clam!", txtmail);
                                                if (intentavalable(mail)) {
                                                    startActivity(mail);
                                                } else {
                                                    reportErrorToDB("Not Found Email Intent " + txtmail);
                                                }
                                            } else {
                                                //If address is not available.
                                                progressDialog.cancel();
                                                // Without an address the gift is not marked claimed.
                                                // The user is moved to Profile with the account tab
                                                // selected, and can claim again once an address is
                                                // stored.
                                                Toast.makeText(getActivity(), "Please Add Address!", Toast.LENGTH_SHORT).show();
                                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.container, new Profile());
                                                transaction.commit();
                                                transaction.addToBackStack(null);
                                                navigation.setSelectedItemId(R.id.account);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            progressDialog.cancel();
                                        }
                                    });
                                } else {
                                    // A missing gname node is read as the product having no gift,
                                    // and nothing is written.
                                    progressDialog.cancel();
                                    Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                progressDialog.cancel();
                            }
                        });
                    } else {
                        progressDialog.cancel();
                    }
                } else {
                    openwinnerfrag(navigation);
                }
            }
        });

        // Gift claim for slot 2, with the same steps as slot 3 using p2pointon, p2gname and the
        // PointsOnP2 prefix.
        p2clamgift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(p2clamgift);
                progressDialog.show();
                loadw2();
                if (!iswinner2) {
                    if (p2pointon != 0) {
                        p2gname.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (!isAdded()) {
                                    return;
                                }
                                if (dataSnapshot.getValue() != null) {
                                    String gname = dataSnapshot.getValue(String.class);
                                    addressdbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            if (dataSnapshot.getValue() != null) {
                                                String address = String.valueOf(dataSnapshot.getValue(String.class));
                                                String phonenumber = user.getPhoneNumber();
                                                //If address is available.
                                                setpointson("PointsOnP2", p2ID);
                                                progressDialog.cancel();
                                                String txtmail = "Hi..! My address is *" + address + " " + phonenumber + "* . I want to clam my gift products. Product : " + gname + " Token: *" + uid;
                                                Intent mail = Home.sendmail("Product Gift Clam!", txtmail);
                                                if (intentavalable(mail)) {
                                                    startActivity(mail);
                                                } else {
                                                    reportErrorToDB("Not Found Email Intent " + txtmail);
                                                }
                                            } else {
                                                //If address is not available.
                                                progressDialog.cancel();
                                                Toast.makeText(getActivity(), "Please Add Address!", Toast.LENGTH_SHORT).show();
                                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.container, new Profile());
                                                transaction.commit();
                                                transaction.addToBackStack(null);
                                                navigation.setSelectedItemId(R.id.account);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            progressDialog.cancel();
                                        }
                                    });
                                } else {
                                    progressDialog.cancel();;
                                    Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                progressDialog.cancel();
                            }
                        });
                    } else {
                        progressDialog.cancel();
                    }
                } else {
                   openwinnerfrag(navigation);
                }
            }
        });

        // Gift claim for slot 1, with the same steps as slot 3 using p1pointon, p1gname and the
        // PointsOnP1 prefix.
        p1clamgift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(p1clamgift);
                progressDialog.show();
                loadw1();
                if (!iswinner1) {
                    if (p1pointon != 0) {
                        p1gname.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (!isAdded()) {
                                    return;
                                }
                                if (dataSnapshot.getValue() != null) {
                                    String gname = dataSnapshot.getValue(String.class);
                                    addressdbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            if (dataSnapshot.getValue() != null) {
                                                String address = String.valueOf(dataSnapshot.getValue(String.class));
                                                String phonenumber = user.getPhoneNumber();
                                                //If address is available.
                                                setpointson("PointsOnP1", p1ID);
                                                progressDialog.cancel();
                                                String txtmail = "Hi..! My address is *" + address + " " + phonenumber + "* . I want to clam my gift products. Product : " + gname + " Token: *" + uid;
                                                Intent mail = Home.sendmail("Product Gift Clam!", txtmail);
                                                if (intentavalable(mail)) {
                                                    startActivity(mail);
                                                } else {
                                                    reportErrorToDB("Not Found Email Intent " + txtmail);
                                                }
                                            } else {
                                                //If address is not available.
                                                progressDialog.cancel();
                                                Toast.makeText(getActivity(), "Please Add Address!", Toast.LENGTH_SHORT).show();
                                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.container, new Profile());
                                                transaction.commit();
                                                transaction.addToBackStack(null);
                                                navigation.setSelectedItemId(R.id.account);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            progressDialog.cancel();
                                        }
                                    });
                                } else {
                                    progressDialog.cancel();
                                    Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                progressDialog.cancel();
                            }
                        });
                    } else {
                        progressDialog.cancel();
                    }
                } else {
                    openwinnerfrag(navigation);
                }
            }
        });
        return view;
    }

    //Functions//

    private boolean intentavalable(Intent mail) {
        // resolveActivity returns null when no installed activity matches the intent. Callers
        // treat false as a reason to log the text instead of launching.
        return mail.resolveActivity(getActivity().getPackageManager()) != null;
    }

    /**
     * Formats the current device time with a 24-hour date-and-time pattern. The result prefixes
     * each transaction line pushed by the product claims.
     */
    private String dateStringNow() {
        Date now = new Date(System.currentTimeMillis());
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", now).toString();

    }

    /**
     * Reads the slot's current product ID and writes 0 under the user at pointsonprefix plus that
     * ID; for example, PointsOnP1 with ID 9 gives PointsOnP19. The write happens even if the
     * fragment has been detached; only the toast waits for isAdded. A missing ID node leaves
     * everything unchanged.
     */
    private void setpointson(final String pointsonprefix, DatabaseReference pid) {
        pid.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    int productid = dataSnapshot.getValue(Integer.class);
                    databaseReference.child(pointsonprefix + productid).setValue(0);
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "Clamed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Replaces the container with a Profile fragment and selects the winners item of the bottom
     * navigation. It is used whenever iswinnerN is true, so a winner's tap on either button of
     * that slot lands here instead of claiming.
     */
    private void openwinnerfrag(BottomNavigationView navigation) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, new Profile());
        transaction.commit();
        transaction.addToBackStack(null);
        navigation.setSelectedItemId(R.id.navigation_winners);
    }

    /**
     * Starts four independent loads whose callbacks return in any order. Each touches only its own
     * slot's views and fields, apart from the shared dialog.
     */
    private void refresheverything() {
        loadw1();
        loadw2();
        loadw3();
        loadpoints();
    }

    /**
     * Loads slot 3 by reading Products/Product3/ID, then starting the winner, name, price and
     * image loads together. For a non-winner it also reads pontprice and the user's PointsOnP3<id>
     * node to set p3ptsleft, p3pointon and the claim texts. An ID of 0, or a missing ID, shows the
     * slot as not available and disables its gift button.
     */
    private void loadw3() {
        progressDialog.show();
        p3ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!isAdded()) {
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    int pid3 = dataSnapshot.getValue(Integer.class);
                    // 0 is the empty-slot value; any other ID is treated as a product.
                    if (pid3 != 0) {
                        // The winner lookup is keyed by product ID; for example, pid3 = 42 reads
                        // Winners/Product42, which holds the winner's uid as a string.
                        winnersref.child("Product" + pid3).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // With no winner node, the button and description keep their
                                // previous text, and neither branch below runs.
                                if (dataSnapshot.getValue() != null) {
                                    String winneruid3 = String.valueOf(dataSnapshot.getValue(String.class));
                                    if (winneruid3.equals(uid)) {
                                        iswinner3 = true;
                                        p3clamproduct.setText("Clam Product!");
                                        discriptionp3.setText("Congratulations! You are the winner of this product! Simply click on Clam Product to Clam both Product and Gift (If Available!).");
                                    } else {
                                        // Non-winner: the label is set now, and the callback below
                                        // may replace it with Buy Now! when no bid node exists.
                                        p3clamproduct.setText("Clam Now!");
                                        p3pointprice.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.getValue() != null) {
                                                    Integer pntprice = dataSnapshot.getValue(Integer.class);
                                                    databaseReference.child("PointsOnP3" + pid3).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                            if (dataSnapshot.getValue() != null) {
                                                                Integer onPoints = dataSnapshot.getValue(Integer.class);
                                                                // Example: pontprice 500 and a bid of 120 give
                                                                // p3ptsleft 380 and p3pointon 120. After a claim the
                                                                // node holds 0, so p3ptsleft becomes the full price
                                                                // again and p3pointon becomes 0.
                                                                p3ptsleft = pntprice - onPoints;
                                                                p3pointon = onPoints;
                                                                discriptionp3.setText("Your " + p3ptsleft + " Points will be deducted if you clam product. And No Money will be deducted if you clam Gift.");
                                                            } else {
                                                                // No bid: the whole price is owed. p3pointon keeps
                                                                // whatever value it already had, so a gift claim
                                                                // still depends on a bid cached by an earlier load.
                                                                p3ptsleft = pntprice;
                                                                p3clamproduct.setText("Buy Now!");
                                                                discriptionp3.setText("Your " + String.valueOf(pntprice) + " Points will be deducted if you Buy this product. Note : Product gift will not be send to you.");
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                } else {
                                                    // Without a pontprice node, p3ptsleft and p3pointon
                                                    // keep their previous values.
                                                    discriptionp3.setText("Not Available!");
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                progressDialog.cancel();
                            }
                        });

                        // The name, price and winner reads run in parallel and can finish in any
                        // order. Only their error paths close the dialog; success paths leave that
                        // to the cancel below.
                        p3pname.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String name3 = String.valueOf(dataSnapshot.getValue(String.class));
                                    titlep3.setText(name3);
                                } else {
                                    titlep3.setText("No Products");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // getResources throws IllegalStateException when the fragment is
                                // not attached, so the check comes before the text is coloured
                                // red.
                                if (!isAdded()) {
                                    return;
                                }
                                titlep3.setText("Error!");
                                titlep3.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        p3pprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    int price3 = dataSnapshot.getValue(Integer.class);
                                    // Whole rupees: for example, 2499 shows as ₹ 2499, while the
                                    // missing-price case shows a two-decimal placeholder.
                                    pricep3.setText("₹ " + price3);
                                } else {
                                    pricep3.setText("₹ 00.00");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                if (!isAdded()) {
                                    return;
                                }
                                pricep3.setText("Error!");
                                pricep3.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        // Loads the slot 3 picture from Storage through the app's Glide module. It
                        // shows a placeholder while loading and an error image on failure,
                        // cross-fades the result, and skips both caches, so every load fetches the
                        // file again.
                        GlideApp.with(getActivity()).load(storageReferencedp3).error(R.drawable.image_error).placeholder(R.drawable.image_loading).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(p3image);
                        // Closed as soon as the requests are queued, before the name, price or
                        // image arrive.
                        progressDialog.cancel();
                    } else {
                        // ID 0 shows the slot as empty. The gift button is disabled, but the
                        // product button only changes its text and stays clickable.
                        titlep3.setText("Not Available!");
                        p3clamgift.setEnabled(false);
                        p3clamproduct.setText("Not Available");
                        pricep3.setText("₹ 0.00");
                        p3image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                        p3image.setEnabled(false);
                        progressDialog.cancel();
                        progressDialog.cancel();
                        discriptionp3.setText("No Product Is Available.");
                    }
                } else {
                    // The same empty display is used when the ID node does not exist at all.
                    titlep3.setText("Not Available!");
                    p3clamgift.setEnabled(false);
                    p3clamproduct.setText("Not Available");
                    pricep3.setText("₹ 0.00");
                    p3image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    p3image.setEnabled(false);
                    progressDialog.cancel();
                    progressDialog.cancel();
                    discriptionp3.setText("No Product Is Available.");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Slot 2 loader with the same steps as loadw3, using p2ID, Winners/Product<id>, pontprice and
     * PointsOnP2<id>. It writes p2ptsleft, p2pointon and iswinner2.
     */
    private void loadw2() {
        progressDialog.show();
        p2ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!isAdded()) {
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    int pid2 = dataSnapshot.getValue(Integer.class);
                    if (pid2 != 0) {
                        winnersref.child("Product" + pid2).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String winneruid2 = String.valueOf(dataSnapshot.getValue(String.class));
                                    if (winneruid2.equals(uid)) {
                                        iswinner2 = true;
                                        p2clamproduct.setText("Clam Product!");
                                        discriptionp2.setText("Congratulations! You are the winner of this product! Simply click on Clam Product to Clam both Product and Gift (If Available!).");
                                    } else {
                                        p2clamproduct.setText("Clam Now!");
                                        p2pointprice.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.getValue() != null) {
                                                    Integer pntprice = dataSnapshot.getValue(Integer.class);
                                                    databaseReference.child("PointsOnP2" + pid2).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                            if (dataSnapshot.getValue() != null) {
                                                                Integer onPoints = dataSnapshot.getValue(Integer.class);
                                                                // Example: pontprice 300 and a bid of 300 give 0
                                                                // points left. A product claim then needs only a
                                                                // nonzero balance and deducts nothing before zeroing
                                                                // the node.
                                                                p2ptsleft = pntprice - onPoints;
                                                                p2pointon = onPoints;
                                                                discriptionp2.setText("Your " + p2ptsleft + " Points will be deducted if you clam product. And No Money will be deducted if you clam Gift.");
                                                            } else {
                                                                p2ptsleft = pntprice;
                                                                p2clamproduct.setText("Buy Now!");
                                                                discriptionp2.setText("Your " + String.valueOf(pntprice) + " Points will be deducted if you Buy this product. Note : Product gift will not be send to you.");
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                } else {
                                                    discriptionp2.setText("Not Available!");
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                            }
                                        });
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
                                if (dataSnapshot.getValue() != null) {
                                    String name2 = String.valueOf(dataSnapshot.getValue(String.class));
                                    titlep2.setText(name2);
                                } else {
                                    titlep2.setText("No Products");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                if (!isAdded()) {
                                    return;
                                }
                                titlep2.setText("Error!");
                                titlep2.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        p2pprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    int price2 = dataSnapshot.getValue(Integer.class);
                                    pricep2.setText("₹ " + price2);
                                } else {
                                    pricep2.setText("₹ 00.00");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                if (!isAdded()) {
                                    return;
                                }
                                pricep2.setText("Error!");
                                pricep2.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        GlideApp.with(getActivity()).load(storageReferencedp2).error(R.drawable.image_error).placeholder(R.drawable.image_loading).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(p2image);
                        progressDialog.cancel();
                    } else {
                        titlep2.setText("Not Available!");
                        p2clamgift.setEnabled(false);
                        p2clamproduct.setText("Not Available");
                        pricep2.setText("₹ 0.00");
                        p2image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                        p2image.setEnabled(false);
                        progressDialog.cancel();
                        discriptionp2.setText("No Product Is Available.");
                    }
                } else {
                    titlep2.setText("Not Available!");
                    p2clamgift.setEnabled(false);
                    p2clamproduct.setText("Not Available");
                    pricep2.setText("₹ 0.00");
                    p2image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    p2image.setEnabled(false);
                    progressDialog.cancel();
                    discriptionp2.setText("No Product Is Available.");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Slot 1 loader with the same steps as loadw3, using p1ID, Winners/Product<id>, pontprice and
     * PointsOnP1<id>. It writes p1ptsleft, p1pointon and iswinner1 and loads the
     * storageReferencedp picture.
     */
    private void loadw1() {
        progressDialog.show();
        p1ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!isAdded()) {
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    int pid1 = dataSnapshot.getValue(Integer.class);
                    if (pid1 != 0) {
                        winnersref.child("Product" + pid1).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String winneruid1 = String.valueOf(dataSnapshot.getValue(String.class));
                                    if (winneruid1.equals(uid)) {
                                        iswinner1 = true;
                                        p1clamproduct.setText("Clam Product!");
                                        discriptionp1.setText("Congratulations! You are the winner of this product! Simply click on Clam Product to Clam both Product and Gift (If Available!).");
                                    } else {

                                        p1clamproduct.setText("Clam Now!");
                                        p1pointprice.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.getValue() != null) {
                                                    Integer pntprice = dataSnapshot.getValue(Integer.class);
                                                    databaseReference.child("PointsOnP1" + pid1).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                            if (dataSnapshot.getValue() != null) {
                                                                Integer onPoints = dataSnapshot.getValue(Integer.class);
                                                                p1ptsleft = pntprice - onPoints;
                                                                p1pointon = onPoints;
                                                                discriptionp1.setText("Your " + p1ptsleft + " Points will be deducted if you clam product. And No Money will be deducted if you clam Gift.");
                                                            } else {
                                                                p1ptsleft = pntprice;
                                                                p1clamproduct.setText("Buy Now!");
                                                                discriptionp1.setText("Your " + String.valueOf(pntprice) + " Points will be deducted if you Buy this product. Note : Product gift will not be send to you.");
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                } else {
                                                    discriptionp1.setText("Not Available!");
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                            }
                                        });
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
                                if (dataSnapshot.getValue() != null) {
                                    String name1 = String.valueOf(dataSnapshot.getValue(String.class));
                                    titlep1.setText(name1);
                                } else {
                                    titlep1.setText("No Products");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                if (!isAdded()) {
                                    return;
                                }
                                titlep1.setText("Error!");
                                titlep1.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        p1pprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    int price1 = dataSnapshot.getValue(Integer.class);
                                    pricep1.setText("₹ " + price1);
                                } else {
                                    pricep1.setText("₹ 00.00");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                if (!isAdded()) {
                                    return;
                                }
                                pricep1.setText("Error!");
                                pricep1.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        GlideApp.with(getActivity()).load(storageReferencedp).error(R.drawable.image_error).placeholder(R.drawable.image_loading).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(p1image);
                        progressDialog.cancel();
                    } else {
                        titlep1.setText("Not Available!");
                        p1clamgift.setEnabled(false);
                        p1clamproduct.setText("Not Available");
                        pricep1.setText("₹ 0.00");
                        p1image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                        p1image.setEnabled(false);
                        progressDialog.cancel();
                        discriptionp1.setText("No Product Is Available.");
                    }
                } else {
                    titlep1.setText("Not Available!");
                    p1clamgift.setEnabled(false);
                    p1clamproduct.setText("Not Available");
                    pricep1.setText("₹ 0.00");
                    p1image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    p1image.setEnabled(false);
                    progressDialog.cancel();
                    discriptionp1.setText("No Product Is Available.");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Re-fetches the current user and sends a profile update that sets the display name to the
     * value it already has, so a successful call leaves the profile as it was. Nothing happens
     * when no user is signed in, and in that case the dialog stays shown.
     */
    private void checkdb() {
        progressDialog.show();
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mFirebaseAuth.getCurrentUser();
        if (user != null) {
            String username = user.getDisplayName();
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(username).build();
            // On failure the user is signed out, Splash is started and the host activity is
            // finished; on success only the dialog closes.
            user.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        FirebaseAuth.getInstance().signOut();
                        progressDialog.cancel();
                        Intent intent = new Intent(getContext(), Splash.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        progressDialog.cancel();
                    }
                }
            });
        }
    }

    /**
     * Shows the balance as, for example, Your Balance = 620 Points. A missing node leaves the
     * label's previous text and only closes the dialog.
     */
    private void loadpoints() {
        progressDialog.show();
        pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // Read as Long here, and String.valueOf of that Long gives its plain digits.
                    String puserpoints = String.valueOf(dataSnapshot.getValue(Long.class));
                    balance.setText("Your Balance = " + puserpoints + " Points");
                    progressDialog.cancel();
                } else {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Loads and plays the press animation from resources on the given button; the animation does
     * not block the caller.
     */
    public void animb(Button button) {
        button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_press_anim));
    }

    /**
     * Looks up the current user again instead of using the uid field, and stores nothing when no
     * one is signed in. Each report gets a push key and ends with the user's uid after a space.
     */
    public void reportErrorToDB(String errorreport) {
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mFirebaseAuth.getCurrentUser();
        if (user != null) {
            String userid = user.getUid();
            Errors.push().setValue(errorreport + " " + userid);
        }
    }

}
