/*
 * Shows three live auctions and three upcoming items from the Firebase Realtime Database and
 * Firebase Storage, while every bid button only asks the user to complete the profile. onCreate
 * binds the views and calls refresheverything, which queues one-shot reads through p1data to
 * up3data. Each loader fills one card, and the live-auction loaders also keep per-bid cost and
 * current price in fields and start a CountDownTimer toward OverDate. Gift buttons swap a card to
 * its participation gift, and tapping the image reloads the card. The lifecycle methods cancel the
 * timers, and checkdb signs the user out to Splash when a profile update fails.
 */
package com.fennonix.www.bidlow.startup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.fennonix.www.bidlow.R;
import com.fennonix.www.bidlow.Util.animations;

import io.branch.referral.Branch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

/**
 * Every database read in this class uses a single-value listener, so nothing on screen follows
 * later server changes by itself. A card changes only when its loader runs again, from an image
 * tap, from onRestart, or after a bid.
 */
public class AdvertiseToCompleteProfile extends AppCompatActivity {
    /**
     * Buttons for the six cards plus navigation. bidnowN and upbidnowN only show a toast,
     * productgiftbtnN and upgiftN switch a card to its gift, and Completed and skipbtn open the
     * next screens.
     */
    Button skipbtn,Completed,bidnow1,bidnow2,bidnow3,upbidnow1,upbidnow2,upbidnow3,productgiftbtn1,productgiftbtn2,productgiftbtn3,upgift1,upgift2,upgift3;
    /**
     * Text views per card. The u-prefixed ones belong to the upcoming cards, which have no bidder,
     * current-price or countdown text filled anywhere in this class.
     */
    TextView titlep1,pricep1,perbidcost1,currentproductcost1,currentproducthighestbidder1,timeleft1,
            titlep2,pricep2,perbidcost2,currentproductcost2,currentproducthighestbidder2,timeleft2,
            titlep3,pricep3,perbidcost3,currentproductcost3,currentproducthighestbidder3,timeleft3,
            utitlep1,upricep1,uperbidcost1,utimeleft1,
            utitlep2,upricep2,uperbidcost2,utimeleft2,
            utitlep3,upricep3,uperbidcost3,utimeleft3;

    /**
     * Product images, which are also the reload buttons for their cards. The gift handlers load
     * the gift picture into the same views, so a tap on the image is how the product picture comes
     * back.
     */
    ImageButton p1image,p2image,p3image,up1image,up2image,up3image;
    /**
     * Display name of the signed-in user, read from users/<uid>/Name by refresheverything or,
     * during a bid, on demand. It stays null until such a read returns a value, and bids use it as
     * the HighestBidder text.
     */
    String pusername;
    /**
     * Per-bid due nodes users/<uid>/DueP2<id> and users/<uid>/DueP3<id>, assigned inside the bid
     * methods only after the product ID has been read, because the ID is part of the node name.
     */
    DatabaseReference dueref1,dueref2,dueref3;
    /**
     * Nodes PointsOnP2<id> and PointsOnP3<id> under the user, each holding the running total of
     * points this user has spent on one product; they are reassigned on every bid so they follow
     * the product ID currently in the slot.
     */
    DatabaseReference pointsonp3,pointsonp2,pointsonp1;
    /**
     * Values cached by the loaders: pNcurrentbidpriced from CurrentBidPrice and
     * perbidcostNtotaling from PerBidCost. All stay null until the matching read succeeds, and the
     * bid methods unbox the per-bid cost, so a bid needs a finished load of that card first.
     */
    Double p1currentbidpriced,p2currentbidpriced,p3currentbidpriced,perbidcost1totaling,perbidcost2totaling,perbidcost3totaling;
    /**
     * One countdown per live auction. Each load builds a new one, so the previous timer must be
     * cancelled first or two timers would keep writing into the same time view.
     */
    CountDownTimer timer1, timer2, timer3;
    /**
     * Per auction: set to true in onFinish of the matching timer and back to false on each of its
     * ticks.
     */
    private boolean timeoverboo1, timeoverboo2, timeoverboo3;
    /**
     * Seconds left, stored by onTick only during the last ten seconds of a countdown; with 7 s
     * remaining the field holds 7.
     */
    int timeleftofover1, timeleftofover2, timeleftofover3;
    /**
     * One dialog shared by every loader, gift handler and bid. Whichever pending callback calls
     * cancel first hides it, even if other reads started by the same action are still outstanding.
     */
    private ProgressDialog progressDialog;
    /**
     * Parser for OverDate strings. SimpleDateFormat uses the device's default time zone, so an
     * OverDate is taken as local time when the timers compare it with System.currentTimeMillis.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formatted once, when the activity object is built. Every transaction and bidder-list entry
     * written by this instance therefore carries that same timestamp rather than the moment of the
     * bid.
     */
    String dateStringNow = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(new Date().getTime())).toString();


    /**
     * Auth state is captured once per activity instance; a later sign-out in checkdb does not
     * change user or uid here.
     */
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * requireNonNull throws during construction if nobody is signed in, so this activity can only
     * be created for a signed-in user, and every user path below is built from this uid.
     */
    String uid = Objects.requireNonNull(user).getUid();
    /**
     * Database layout used by the class: Winners, users/<uid>, and Products with the slots
     * Product1 to Product3 and uProduct1 to uProduct3.
     */
    DatabaseReference rootref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference   winnersref = rootref.child("Winners");
    DatabaseReference userdatabase = rootref.child("users");

    /**
     * Root of the signed-in user's data; Name, Points, Transactions and the per-product PointsOn
     * and Due nodes all hang off it.
     */
    final DatabaseReference databaseReference = userdatabase.child(uid);
    final DatabaseReference namedbr = databaseReference.child("Name");
    DatabaseReference pointsref = databaseReference.child("Points");
    DatabaseReference transactionsref = databaseReference.child("Transactions");
    DatabaseReference servertimeref = rootref.child("TimeNow");

    DatabaseReference productsref = rootref.child("Products");

    /**
     * Fixed slots for the three live auctions. The product currently in a slot is identified by
     * its ID child, and an ID of 0 or a missing ID means the slot is treated as empty.
     */
    DatabaseReference p1ref = productsref.child("Product1");
    DatabaseReference p2ref = productsref.child("Product2");
    DatabaseReference p3ref = productsref.child("Product3");

    /**
     * Children of Product1 read by p1data and the gift handler. The loaders read Price and
     * GiftPrice as Integer, PerBidCost and CurrentBidPrice as Double, and OverDate as a yyyy-MM-dd
     * HH:mm:ss string.
     */
    DatabaseReference pt1 = p1ref.child("Title");
    DatabaseReference p1ID = p1ref.child("ID");
    DatabaseReference p1priceref = p1ref.child("Price");
    DatabaseReference p1perbidpriceref = p1ref.child("PerBidCost");
    DatabaseReference p1Participationgiftref = p1ref.child("GiftName");
    DatabaseReference p1Paticipationgiftpriceref = p1ref.child("GiftPrice");
    DatabaseReference p1HHbidder = p1ref.child("HighestBidder");
    DatabaseReference p1currentbidprice = p1ref.child("CurrentBidPrice");
    DatabaseReference p1timertime = p1ref.child("OverDate");
    DatabaseReference bidderliatp1 = p1ref.child("BidderList");

    /**
     * Same layout for Product2; bidfor2 writes HighestBidder, CurrentBidPrice and BidderList under
     * this slot.
     */
    DatabaseReference pt2 = p2ref.child("Title");
    DatabaseReference p2ID = p2ref.child("ID");
    DatabaseReference p2priceref = p2ref.child("Price");
    DatabaseReference p2perbidpriceref = p2ref.child("PerBidCost");
    DatabaseReference p2Participationgiftref = p2ref.child("GiftName");
    DatabaseReference p2Paticipationgiftpriceref = p2ref.child("GiftPrice");
    DatabaseReference p2bidders = p2ref.child("P1Bidders");
    DatabaseReference p2HHbidder = p2ref.child("HighestBidder");
    DatabaseReference p2currentbidprice = p2ref.child("CurrentBidPrice");
    DatabaseReference p2timertime = p2ref.child("OverDate");
    DatabaseReference bidderliatp2 = p2ref.child("BidderList");

    /**
     * Same layout for Product3, whose HighestBidder, CurrentBidPrice and BidderList are written by
     * bidfor3.
     */
    DatabaseReference pt3 = p3ref.child("Title");
    DatabaseReference p3ID = p3ref.child("ID");
    DatabaseReference p3priceref = p3ref.child("Price");
    DatabaseReference p3perbidpriceref = p3ref.child("PerBidCost");
    DatabaseReference p3Participationgiftref = p3ref.child("GiftName");
    DatabaseReference p3Paticipationgiftpriceref = p3ref.child("GiftPrice");
    DatabaseReference p3bidders = p3ref.child("P1Bidders");
    DatabaseReference p3HHbidder = p3ref.child("HighestBidder");
    DatabaseReference p3currentbidprice = p3ref.child("CurrentBidPrice");
    DatabaseReference p3timertime = p3ref.child("OverDate");
    DatabaseReference bidderliatp3 = p3ref.child("BidderList");

    /**
     * Upcoming slots. Only ID, Title, Price, PerBidCost and the two gift fields are read for them,
     * and an ID of 0 or none marks the slot as not available.
     */
    DatabaseReference up1ref = productsref.child("uProduct1");
    DatabaseReference up2ref = productsref.child("uProduct2");
    DatabaseReference up3ref = productsref.child("uProduct3");

    DatabaseReference up1ID = up1ref.child("ID");
    DatabaseReference upt1 = up1ref.child("Title");
    DatabaseReference up1priceref = up1ref.child("Price");
    DatabaseReference up1perbidpriceref = up1ref.child("PerBidCost");
    DatabaseReference up1Participationgiftref = up1ref.child("GiftName");
    DatabaseReference up1Paticipationgiftpriceref = up1ref.child("GiftPrice");
    DatabaseReference up1timertime = up1ref.child("StartDate");

    DatabaseReference up2ID = up2ref.child("ID");
    DatabaseReference upt2 = up2ref.child("Title");
    DatabaseReference up2priceref = up2ref.child("Price");
    DatabaseReference up2perbidpriceref = up2ref.child("PerBidCost");
    DatabaseReference up2Participationgiftref = up2ref.child("GiftName");
    DatabaseReference up2Paticipationgiftpriceref = up2ref.child("GiftPrice");
    DatabaseReference up2timertime = up2ref.child("StartDate");

    DatabaseReference up3ID = up3ref.child("ID");
    DatabaseReference upt3 = up3ref.child("Title");
    DatabaseReference up3priceref = up3ref.child("Price");
    DatabaseReference up3perbidpriceref = up3ref.child("PerBidCost");
    DatabaseReference up3Participationgiftref = up3ref.child("GiftName");
    DatabaseReference up3Paticipationgiftpriceref = up3ref.child("GiftPrice");
    DatabaseReference up3timertime = up3ref.child("StartDate");

    /**
     * Images live at <slot>/p1 for the product and <slot>/p2 for its participation gift, with slot
     * names matching the database nodes.
     */
    StorageReference storageReference = FirebaseStorage.getInstance().getReference();


    final StorageReference storageReferencedp = storageReference.child("Product1").child("p1");
    StorageReference giftstorageReferencedp1 = storageReference.child("Product1").child("p2");

    final StorageReference storageReferencedp2 = storageReference.child("Product2").child("p1");
    StorageReference giftstorageReferencedp2 = storageReference.child("Product2").child("p2");


    final StorageReference storageReferencedp3 = storageReference.child("Product3").child("p1");
    StorageReference giftstorageReferencedp3 = storageReference.child("Product3").child("p2");

    final StorageReference ustorageReferencedp1 = storageReference.child("uProduct1").child("p1");
    StorageReference ugiftstorageReferencedp1 = storageReference.child("uProduct1").child("p2");


    final StorageReference ustorageReferencedp2 = storageReference.child("uProduct2").child("p1");
    StorageReference ugiftstorageReferencedp2 = storageReference.child("uProduct2").child("p2");


    final StorageReference ustorageReferencedp3 = storageReference.child("uProduct3").child("p1");
    StorageReference ugiftstorageReferencedp3 = storageReference.child("uProduct3").child("p2");


    /**
     * Binds every view, prepares the shared dialog, reports the user to Branch, then starts the
     * first load and the profile check before any click handler exists; the loads answer later, so
     * handlers can run before the cached fields are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the fade animations to the transition into this screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_advertise_to_complete_profile);
        skipbtn = findViewById(R.id.skip);
        Completed = findViewById(R.id.CompleteBtn);
        titlep1 = findViewById(R.id.p1title);
        pricep1 = findViewById(R.id.p1cost);
        perbidcost1 = findViewById(R.id.pbc);
        currentproductcost1 = findViewById(R.id.cprice);
        currentproducthighestbidder1 = findViewById(R.id.bidder);
        timeleft1 = findViewById(R.id.enddate);
        productgiftbtn1 = findViewById(R.id.participationgift);
        bidnow1 = findViewById(R.id.bidnow1);
        p1image = findViewById(R.id.productimg);
        titlep2 = findViewById(R.id.p2title);
        pricep2 = findViewById(R.id.p2cost);
        perbidcost2 = findViewById(R.id.pbc2);
        currentproductcost2 = findViewById(R.id.cprice2);
        currentproducthighestbidder2 = findViewById(R.id.bidder2);
        timeleft2 = findViewById(R.id.end2date);
        productgiftbtn2 = findViewById(R.id.participationgift2);
        bidnow2 = findViewById(R.id.bidnow2);
        p2image = findViewById(R.id.p2roductimg);
        titlep3 = findViewById(R.id.p3title);
        pricep3 = findViewById(R.id.p3cost);
        perbidcost3 = findViewById(R.id.pbc3);
        currentproductcost3 = findViewById(R.id.cprice3);
        currentproducthighestbidder3 = findViewById(R.id.bidder3);
        timeleft3 = findViewById(R.id.end3date);
        productgiftbtn3 = findViewById(R.id.p3articipationgift);
        bidnow3 = findViewById(R.id.bidnow3);
        p3image = findViewById(R.id.p3roductimg);
        utitlep1 = findViewById(R.id.up1p1title);
        upricep1 = findViewById(R.id.up1p1cost);
        uperbidcost1 = findViewById(R.id.up1cpb);
        upgift1 = findViewById(R.id.up1participationgift);
        upbidnow1 = findViewById(R.id.up1bidnow);
        up1image = findViewById(R.id.up1productimg);
        utitlep2 = findViewById(R.id.up2p1title);
        upricep2 = findViewById(R.id.up2p1cost);
        uperbidcost2 = findViewById(R.id.up2pbc);
        upgift2 = findViewById(R.id.up2participationgift);
        upbidnow2 = findViewById(R.id.up2bidnow);
        up2image = findViewById(R.id.up2productimg);
        utitlep3 = findViewById(R.id.up3p1title);
        upricep3 = findViewById(R.id.up3p1cost);
        uperbidcost3 = findViewById(R.id.up3cpb);
        upgift3 = findViewById(R.id.up3participationgift);
        upbidnow3 = findViewById(R.id.up3bidnow);
        up3image = findViewById(R.id.up3productimg);
        // One press animation shared by the plain buttons; Completed uses animations.animbutton
        // instead.
        Animation clickanim = AnimationUtils.loadAnimation(this, R.anim.button_press_anim);
        // The spinner is non-cancelable, so the user cannot dismiss it with Back; only the cancel
        // calls in the callbacks hide it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setCancelable(false);
        // Sets the Branch identity to the uid and records the "refered" action on every creation
        // of this activity.
        Branch.getInstance().setIdentity(uid);
        Branch.getInstance().userCompletedAction("refered");
        // Queues all six card loads and the Name read. p1data to p3data fill perbidcostNtotaling
        // and pNcurrentbidpriced only when their reads return.
        refresheverything();
        // The profile check also runs in onResume, so a first launch performs it twice.
        checkdb();
        // Opens MoreUserData without finishing, so Back returns here and onRestart reloads every
        // card.
        Completed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animations.animbutton(Completed,AdvertiseToCompleteProfile.this);
                startActivity(new Intent(AdvertiseToCompleteProfile.this,MoreUserData.class));
            }
        });
        // Opens Home; this activity stays on the back stack underneath.
        skipbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipbtn.startAnimation(clickanim);
                startActivity(new Intent(AdvertiseToCompleteProfile.this, Home.class));
            }
        });
        // Bid buttons on the live cards only show the complete-profile message; no points are
        // taken and no bid is written from these handlers.
        bidnow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bidnow1.startAnimation(clickanim);
                tostmesg();
            }
        });
        bidnow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bidnow2.startAnimation(clickanim);
                tostmesg();
            }
        });
        // Shows the same message as tostmesg, written out inline.
        bidnow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bidnow3.startAnimation(clickanim);
                Toast.makeText(AdvertiseToCompleteProfile.this, "Please Complete Your Profile!", Toast.LENGTH_SHORT).show();
            }
        });
        // Upcoming bid buttons behave like the live ones and only remind the user to complete the
        // profile.
        upbidnow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tostmesg();
                upbidnow1.startAnimation(clickanim);
            }
        });
        upbidnow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upbidnow2.startAnimation(clickanim);
                tostmesg();
            }
        });
        upbidnow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upbidnow3.startAnimation(clickanim);
                tostmesg();
            }
        });
        // Tapping a product image reruns that card's loader, which writes the product title, price
        // and picture back over a gift view.
        p1image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p1data();
            }
        });
        p2image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p2data();
            }
        });
        p3image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p3data();
            }
        });
        // Upcoming cards reload the same way through up1data to up3data.
        up1image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                up1data();
            }
        });
        up2image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                up2data();
            }
        });
        up3image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                up3data();
            }
        });

        // Switches card 1 to its participation gift: reads GiftPrice, and only when it is present
        // and non-zero writes that price into the price field, then reads GiftName for the title
        // and loads Product1/p2 into the image.
        productgiftbtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productgiftbtn1.startAnimation(clickanim);

                // Shown before the read and cancelled on every branch of both nested callbacks,
                // error paths included.
                progressDialog.show();
                p1Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A missing GiftPrice node and a price of 0 both end in the radish
                        // background and the No Gift! toast.
                        if (dataSnapshot.getValue() != null) {
                            Integer price = dataSnapshot.getValue(Integer.class);
                          assert price != null;
                          if(price!=0) {
                              // The gift price replaces the auction price text until the card is
                              // reloaded by tapping its image.
                              pricep1.setText("\u20B9 " + price);
                              // The name read starts only after a usable gift price, so a card
                              // without a gift keeps its product title.
                              p1Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                  @Override
                                  public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                      if (dataSnapshot.getValue() != null) {
                                          String gift = String.valueOf(dataSnapshot.getValue(String.class));
                                          titlep1.setText(gift);
                                          // Loads the gift picture over the product image. Memory
                                          // and disk caches are both skipped, so each tap fetches
                                          // the file at this path again; a replaced file under the
                                          // same path is therefore shown.
                                          GlideApp.with(AdvertiseToCompleteProfile.this)
                                                  .load(giftstorageReferencedp1)
                                                  .transition(withCrossFade())
                                                  .apply(RequestOptions.skipMemoryCacheOf(true))
                                                  .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                  .into(p1image);
                                          progressDialog.cancel();

                                      } else {

                                          // With a price but no name, the title reads No Products
                                          // while the price field keeps the gift price.
                                          titlep1.setText("No Products");
                                          progressDialog.cancel();
                                      }
                                  }

                                  @Override
                                  public void onCancelled(@NonNull DatabaseError databaseError) {
                                      progressDialog.cancel();
                                  }
                              });
                          }
                          else
                          {productgiftbtn1.setBackground(getResources().getDrawable(R.drawable.radish));
                              progressDialog.cancel();
                              Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();
                          }

                        } else {
                            productgiftbtn1.setBackground(getResources().getDrawable(R.drawable.radish));

                            progressDialog.cancel();
                            Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressDialog.cancel();
                    }
                });
            }
        });

        // Same gift flow for card 2, using Product2's GiftPrice and GiftName and loading
        // Product2/p2.
        productgiftbtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productgiftbtn2.startAnimation(clickanim);
                progressDialog.show();
                p2Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            Integer price = dataSnapshot.getValue(Integer.class);
                            assert price != null;
                           if(price!=0) {
                               // Written before the name read starts, so it stays even if that
                               // read fails.
                               pricep2.setText("\u20B9 " + price);
                               p2Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                   @Override
                                   public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                       if (dataSnapshot.getValue() != null) {
                                           String gift = String.valueOf(dataSnapshot.getValue(String.class));
                                           titlep2.setText(gift);
                                           // Replaces p2image with the gift picture, fetched
                                           // without cache like the product image.
                                           GlideApp.with(AdvertiseToCompleteProfile.this)
                                                   .load(giftstorageReferencedp2)
                                                   .transition(withCrossFade())
                                                   .apply(RequestOptions.skipMemoryCacheOf(true))
                                                   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                   .into(p2image);
                                           progressDialog.cancel();

                                       } else {

                                           // Gift price present but no name: the card keeps the
                                           // gift price and shows No Products as its title.
                                           titlep2.setText("No Products");
                                           progressDialog.cancel();
                                       }
                                   }

                                   @Override
                                   public void onCancelled(@NonNull DatabaseError databaseError) {

                                       progressDialog.cancel();
                                   }
                               });
                           }
                           else {
                               // GiftPrice of 0 is handled like a missing gift.
                               productgiftbtn2.setBackground(getResources().getDrawable(R.drawable.radish));
                               progressDialog.cancel();
                               Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();
                           }
                        } else {
                            productgiftbtn2.setBackground(getResources().getDrawable(R.drawable.radish));
                            progressDialog.cancel();
                            Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        progressDialog.cancel();
                    }
                });


            }

        });

        // Gift flow for card 3 against Product3, writing into pricep3, titlep3 and p3image.
        productgiftbtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productgiftbtn3.startAnimation(clickanim);
                progressDialog.show();
                p3Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            Integer price = dataSnapshot.getValue(Integer.class);
                            assert price != null;
                           if(price!=0)
                           {
                               // Card 3's price text now shows the gift price instead of the
                               // auction price.
                               pricep3.setText("\u20B9 " + price);
                               p3Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                   @Override
                                   public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                       if (dataSnapshot.getValue() != null) {

                                           String gift = String.valueOf(dataSnapshot.getValue(String.class));
                                           titlep3.setText(gift);
                                           // Product3/p2 replaces the product image until p3image
                                           // is tapped again, which reloads through p3data.
                                           GlideApp.with(AdvertiseToCompleteProfile.this)
                                                   .load(giftstorageReferencedp3)
                                                   .transition(withCrossFade())
                                                   .apply(RequestOptions.skipMemoryCacheOf(true))
                                                   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                   .into(p3image);
                                           progressDialog.cancel();


                                       } else {
                                           // No GiftName: title becomes No Products and the dialog
                                           // closes.
                                           titlep3.setText("No Products");
                                           progressDialog.cancel();
                                       }
                                   }

                                   @Override
                                   public void onCancelled(@NonNull DatabaseError databaseError) {
                                       progressDialog.cancel();
                                   }
                               });
                           }
                           else {
                               // Zero price: the gift button turns radish and the toast reports
                               // that there is no gift.
                               productgiftbtn3.setBackground(getResources().getDrawable(R.drawable.radish));
                               progressDialog.cancel();
                               Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();
                           }
                        } else {
                            productgiftbtn3.setBackground(getResources().getDrawable(R.drawable.radish));

                            progressDialog.cancel();
                            Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressDialog.cancel();
                    }
                });
            }
        });
        // Gift flow for upcoming card 1: upricep1 and utitlep1 take the gift price and name, and
        // uProduct1/p2 replaces up1image.
        upgift1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgift1.startAnimation(clickanim);
                progressDialog.show();
                up1Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            Integer price = dataSnapshot.getValue(Integer.class);
                            assert price != null;
                           if(price!=0)
                           {
                               // Replaces the upcoming item's own price until up1data runs again.
                               upricep1.setText("\u20B9 " + price);
                               up1Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                   @Override
                                   public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                       if (dataSnapshot.getValue() != null) {
                                           String gift = String.valueOf(dataSnapshot.getValue(String.class));
                                           utitlep1.setText(gift);
                                           // The gift picture is loaded into the same ImageButton
                                           // that reloads the card on tap.
                                           GlideApp.with(AdvertiseToCompleteProfile.this)
                                                   .load(ugiftstorageReferencedp1)
                                                   .transition(withCrossFade())
                                                   .apply(RequestOptions.skipMemoryCacheOf(true))
                                                   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                   .into(up1image);
                                           progressDialog.cancel();

                                       } else {

                                           // Missing gift name for an upcoming item gives the
                                           // title No Products.
                                           utitlep1.setText("No Products");
                                           progressDialog.cancel();
                                       }
                                   }

                                   @Override
                                   public void onCancelled(@NonNull DatabaseError databaseError) {
                                       progressDialog.cancel();
                                   }
                               });
                           }
                           else {
                               // A zero gift price marks upgift1 with the radish background and
                               // shows No Gift!.
                               upgift1.setBackground(getResources().getDrawable(R.drawable.radish));
                               progressDialog.cancel();
                               Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();
                           }
                        } else {
                            upgift1.setBackground(getResources().getDrawable(R.drawable.radish));

                            progressDialog.cancel();
                            Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        progressDialog.cancel();
                    }
                });
            }
        });
        // Gift flow for upcoming card 2 against uProduct2, using upricep2, utitlep2 and up2image.
        upgift2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgift2.startAnimation(clickanim);
                progressDialog.show();
                up2Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            Integer price = dataSnapshot.getValue(Integer.class);
                            assert price != null;
                           if(price!=0) {
                               // The gift price overwrites the upcoming price text of card 2.
                               upricep2.setText("\u20B9 " + price);
                               up2Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                   @Override
                                   public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                       if (dataSnapshot.getValue() != null) {
                                           String gift = String.valueOf(dataSnapshot.getValue(String.class));
                                           utitlep2.setText(gift);
                                           // uProduct2/p2 is downloaded fresh into up2image on
                                           // each tap.
                                           GlideApp.with(AdvertiseToCompleteProfile.this)
                                                   .load(ugiftstorageReferencedp2)
                                                   .transition(withCrossFade())
                                                   .apply(RequestOptions.skipMemoryCacheOf(true))
                                                   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                   .into(up2image);
                                           progressDialog.cancel();

                                       } else {
                                           // The title shows No Products when the gift name is
                                           // absent.
                                           utitlep2.setText("No Products");
                                           progressDialog.cancel();
                                       }
                                   }

                                   @Override
                                   public void onCancelled(@NonNull DatabaseError databaseError) {
                                       progressDialog.cancel();
                                   }
                               });
                           }
                           else {
                               // A gift price of 0 is reported as no gift.
                               upgift2.setBackground(getResources().getDrawable(R.drawable.radish));
                               progressDialog.cancel();
                               Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();
                           }
                        } else {
                            upgift2.setBackground(getResources().getDrawable(R.drawable.radish));
                            progressDialog.cancel();
                            Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressDialog.cancel();
                    }
                });
            }
        });

        // Gift flow for upcoming card 3 against uProduct3, using upricep3, utitlep3 and up3image.
        upgift3.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                upgift3.startAnimation(clickanim);
                progressDialog.show();
                up3Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            Integer price = dataSnapshot.getValue(Integer.class);
                            assert price != null;
                           if(price!=0) {
                               // Gift price replaces the upcoming card 3 price until up3data
                               // reloads it.
                               upricep3.setText("\u20B9 " + price);
                               up3Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                   @Override
                                   public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                       if (dataSnapshot.getValue() != null) {

                                           String gift = String.valueOf(dataSnapshot.getValue(String.class));
                                           utitlep3.setText(gift);
                                           // uProduct3/p2 replaces the product picture, skipping
                                           // both caches.
                                           GlideApp.with(AdvertiseToCompleteProfile.this)
                                                   .load(ugiftstorageReferencedp3)
                                                   .transition(withCrossFade())
                                                   .apply(RequestOptions.skipMemoryCacheOf(true))
                                                   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                   .into(up3image);
                                           progressDialog.cancel();


                                       } else {
                                           // Without a GiftName the title falls back to No
                                           // Products.
                                           utitlep3.setText("No Products");
                                           progressDialog.cancel();
                                       }
                                   }@Override
                                   public void onCancelled(@NonNull DatabaseError databaseError) {
                                       progressDialog.cancel();
                                   }
                               });
                           }
                           else {
                               // A zero GiftPrice leaves the card as it was apart from the button
                               // background and the toast.
                               upgift3.setBackground(getResources().getDrawable(R.drawable.radish));
                               progressDialog.cancel();
                               Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();
                           }
                        } else {
                            upgift3.setBackground(getResources().getDrawable(R.drawable.radish));
                            progressDialog.cancel();
                            Toast.makeText(AdvertiseToCompleteProfile.this, "No Gift!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressDialog.cancel();
                    }
                });
            }

        });
    }

    /**
     * Shared complete-profile reminder used by the bid buttons.
     */
    private void tostmesg() {
        Toast.makeText(AdvertiseToCompleteProfile.this, "Please Complete Your Profile!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads upcoming card 3: reads uProduct3/ID, and for a non-zero ID queues title, price and
     * per-bid reads plus the image load side by side; ID 0 or no ID shows the not-available
     * placeholder and disables the gift button and the image.
     */
    private void up3data() {
        // The dialog closes once the ID read returns and the detail reads are queued, not when
        // those details arrive.
        progressDialog.show();
        up3ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // The ID is only compared with 0; the upcoming loaders do not use its value to
                    // build any path.
                    Integer id = dataSnapshot.getValue(Integer.class);
                    assert id != null;
                    if(id!=0)
                    {
                        // The three detail reads are independent and may return in any order, each
                        // filling only its own view.
                        upt3.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String title = String.valueOf(dataSnapshot.getValue(String.class));
                                    utitlep3.setText(title);

                                } else {

                                    utitlep3.setText("No Products");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                utitlep3.setText("Error!");
                                // An error turns the title red; later successful loads set the
                                // text but not the color, so the red remains.
                                utitlep3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                                progressDialog.cancel();
                            }
                        });

                        up3priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Integer price = dataSnapshot.getValue(Integer.class);
                                    assert price != null;

                                    upricep3.setText("\u20B9 " + price);


                                } else {
                                    // A missing price shows the "00.00" placeholder after the
                                    // currency sign.
                                    upricep3.setText("\u20B9 00.00");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                upricep3.setText("Error!");
                                upricep3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                                progressDialog.cancel();
                            }
                        });

                        up3perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // Per-bid cost is read as a Double, so a stored 5 is shown as
                                    // "Per Bid 5.0 Points.".
                                    Double price = dataSnapshot.getValue(Double.class);

                                    uperbidcost3.setText("Per Bid " + price+" Points.");
                                } else {
                                    uperbidcost3.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                uperbidcost3.setText("Error!");
                                uperbidcost3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                            }
                        });
                        // Product picture from uProduct3/p1, downloaded without cache like every
                        // other image on this screen.
                        GlideApp.with(AdvertiseToCompleteProfile.this)
                                .load(ustorageReferencedp3)
                                .transition(withCrossFade())
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(up3image);
                        progressDialog.cancel();

                    }
                    else
                    {
                        // Not-available state. No success path calls setEnabled(true), so the gift
                        // button and image stay disabled even when a later reload from onRestart
                        // finds a product.
                        utitlep3.setText("Not Available!");
                        upgift3.setEnabled(false);
                        uperbidcost3.setText("0.00");
                        upricep3.setText("\u20B9 0.00");
                        up3image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                        up3image.setEnabled(false);
                        progressDialog.cancel();

                    }
                }
                else
                {
                    // A missing ID node is treated the same as an ID of 0.
                    utitlep3.setText("Not Available!");
                    upgift3.setEnabled(false);
                    uperbidcost3.setText("0.00");
                    upricep3.setText("\u20B9 0.00");
                    up3image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    up3image.setEnabled(false);
                    progressDialog.cancel();

                }}

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed ID read only hides the dialog and leaves the card as it was.
                progressDialog.cancel();
            }
        });
    }

    /**
     * Loads upcoming card 2 from uProduct2 in the same steps as up3data, including the same
     * placeholder for an empty slot.
     */
    private void up2data() {
        progressDialog.show();
        up2ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Integer id = dataSnapshot.getValue(Integer.class);
                    // A non-zero ID is the only condition for showing the details; its value is
                    // not used further.
                    assert id != null;
                    if(id!=0)
                    {
                        // Title, price and per-bid cost are requested in parallel once the ID
                        // check passes.
                        upt2.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String title = String.valueOf(dataSnapshot.getValue(String.class));
                                    utitlep2.setText(title);

                                } else {

                                    utitlep2.setText("No Products");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                utitlep2.setText("Error!");
                                // The red error color is kept for the rest of the activity's life.
                                utitlep2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                                progressDialog.cancel();
                            }
                        });

                        up2priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Integer price = dataSnapshot.getValue(Integer.class);
                                    assert price != null;

                                    upricep2.setText("\u20B9 " + price);


                                } else {
                                    upricep2.setText("\u20B9 00.00");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                upricep2.setText("Error!");
                                upricep2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                                progressDialog.cancel();
                            }
                        });

                        up2perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // A stored 2.5 shows as "Per Bid 2.5 Points.".
                                    Double price = dataSnapshot.getValue(Double.class);

                                    uperbidcost2.setText("Per Bid " + price+" Points.");
                                } else {
                                    uperbidcost2.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                uperbidcost2.setText("Error!");
                                uperbidcost2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                            }
                        });
                        // uProduct2/p1 is fetched again on each load, since caching is off.
                        GlideApp.with(AdvertiseToCompleteProfile.this)
                                .load(ustorageReferencedp2)
                                .transition(withCrossFade())
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(up2image);
                        // The dialog closes before the detail reads have answered.
                        progressDialog.cancel();

                    }
                    else
                    {  utitlep2.setText("Not Available!");
                        // Slot 2 has no product: fixed placeholders replace the texts and the
                        // image becomes the bidicon drawable.
                        upgift2.setEnabled(false);
                        uperbidcost2.setText("0.00");
                        upricep2.setText("\u20B9 0.00");
                        up2image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                        up2image.setEnabled(false);
                        progressDialog.cancel();
                    }
                }
                else
                {
                    // Missing ID gives the same not-available state as ID 0.
                    utitlep2.setText("Not Available!");
                    upgift2.setEnabled(false);
                    uperbidcost2.setText("0.00");
                    upricep2.setText("\u20B9 0.00");
                    up2image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    up2image.setEnabled(false);
                    progressDialog.cancel();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Loads upcoming card 1 from uProduct1: ID check first, then title, price, per-bid cost and
     * picture for a non-zero ID, otherwise the not-available placeholder.
     */
    private void up1data() {
        progressDialog.show();
        up1ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Integer id = dataSnapshot.getValue(Integer.class);
                    assert id != null;
                    // ID 0 means the slot is empty and leads to the placeholder branch below.
                    if(id!=0)
                    {
                        // Each detail read writes only its own view, so a failure in one leaves
                        // the others intact.
                        upt1.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String title = String.valueOf(dataSnapshot.getValue(String.class));
                                    utitlep1.setText(title);

                                } else {

                                    utitlep1.setText("No Products");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                utitlep1.setText("Error!");
                                utitlep1.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                                progressDialog.cancel();
                            }
                        });

                        up1priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // The price node must hold a whole number for this Integer
                                    // read; it is shown after the currency sign.
                                    Integer price = dataSnapshot.getValue(Integer.class);
                                    assert price != null;

                                    upricep1.setText("\u20B9 " + price);


                                } else {
                                    upricep1.setText("\u20B9 00.00");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                upricep1.setText("Error!");
                                upricep1.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                                progressDialog.cancel();
                            }
                        });

                        up1perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // Per-bid points for an upcoming item are only displayed;
                                    // unlike the live cards, no field keeps them.
                                    Double price = dataSnapshot.getValue(Double.class);

                                    uperbidcost1.setText("Per Bid " + price+" Points.");
                                } else {
                                    uperbidcost1.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                uperbidcost1.setText("Error!");
                                uperbidcost1.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                            }
                        });
                        // uProduct1/p1 picture, downloaded without any caching.
                        GlideApp.with(AdvertiseToCompleteProfile.this)
                                .load(ustorageReferencedp1)
                                .transition(withCrossFade())
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(up1image);
                        // Hides the dialog as soon as the reads are queued.
                        progressDialog.cancel();
                    }
                    else
                    {
                        // Empty slot: placeholder texts and icon, with the gift button and image
                        // disabled.
                        utitlep1.setText("Not Available!");
                        upgift1.setEnabled(false);
                        uperbidcost1.setText("0.00");
                        upricep1.setText("\u20B9 0.00");
                        up1image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                        up1image.setEnabled(false);
                        progressDialog.cancel();
                    }
                }
                else
                {
                    // A missing ID shows the same placeholder.
                    utitlep1.setText("Not Available!");
                    upgift1.setEnabled(false);
                    uperbidcost1.setText("0.00");
                    upricep1.setText("\u20B9 0.00");
                    up1image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    up1image.setEnabled(false);
                    progressDialog.cancel();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    // bid on 3
    private void bidfor3() {
        // Places one bid on live auction 3: with a non-zero ID it reads Points, and if they cover
        // perbidcost3totaling it deducts the cost, adds it to PointsOnP3<id>, sets this user as
        // HighestBidder and in Winners, logs the bid and raises the current price by 0.1;
        // otherwise it opens BuyPoints.
        progressDialog.show();
        p3ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // The ID is appended straight after each prefix: for ID 7 the user nodes
                    // become PointsOnP37 and DueP37 and the winner path becomes Winners/Product7.
                    Integer id = dataSnapshot.getValue(Integer.class);
                    assert id != null;
                    // For an ID of 0 the method only hides the dialog and leaves the card
                    // untouched.
                    if(id!=0) {

                        pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Double value = dataSnapshot.getValue(Double.class);
                                    assert value != null;

                                    // perbidcost3totaling comes from p3data and is unboxed here,
                                    // so p3data must have read PerBidCost first. Equal amounts
                                    // pass: 5.0 points against a 5.0 cost leaves 0.0.
                                    if(perbidcost3totaling<=value){
                                       value = value - perbidcost3totaling;
                                        // The new balance is computed from the value just read,
                                        // e.g. 50.0 points minus a 2.5 cost stores 47.5.
                                        pointsref.setValue(value);
                                        pointsonp3 = databaseReference.child("PointsOnP3"+id);
                                        // Running total per product: 10.0 already spent plus a 2.5
                                        // cost stores 12.5, and a first bid stores just the cost.
                                        pointsonp3.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if(dataSnapshot.getValue()!=null)
                                                {
                                                    Double value =  dataSnapshot.getValue(Double.class);
                                                    value = value+perbidcost3totaling;
                                                    pointsonp3.setValue(value);
                                                }
                                                else
                                                {
                                                    pointsonp3.setValue(perbidcost3totaling);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                        // With the name already cached both writes happen at once;
                                        // otherwise they wait for the Name read, and a missing
                                        // name or a failed read runs checkdb instead of writing
                                        // them.
                                        if(pusername!=null)
                                        {
                                            p3HHbidder.setValue(pusername);
                                            winnersref.child("Product"+id).setValue(uid);
                                        }
                                        else
                                        {
                                            progressDialog.show();
                                            namedbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.getValue() != null) {
                                                        pusername = String.valueOf(dataSnapshot.getValue(String.class));
                                                        p3HHbidder.setValue(pusername);
                                                        winnersref.child("Product"+id).setValue(uid);
                                                        progressDialog.cancel();


                                                    } else {
                                                        progressDialog.cancel();
                                                        checkdb();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    progressDialog.cancel();
                                                   checkdb();                                                }
                                            });
                                        }

                                        // push creates a new child each time, so every bid adds an
                                        // entry rather than overwriting one; the text looks like
                                        // "<dateStringNow> Bid 2.5 Points.".
                                        transactionsref.push().setValue(dateStringNow+" Bid "+perbidcost3totaling+" Points.");
                                        // Bidder-list entries pair the fixed timestamp with the
                                        // display name held at this moment.
                                        bidderliatp3.push().setValue(dateStringNow + " " + pusername);
                                        // The ID is read again instead of reusing the outer id,
                                        // and the due node is named from this second value.
                                        p3ID.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.getValue() != null) {
                                                    Integer id = dataSnapshot.getValue(Integer.class);
                                                    assert id != null;

                                                    dueref3 = databaseReference.child("DueP3"+id);
                                                    // With a cached price, CurrentBidPrice and the due
                                                    // node both get price plus 0.1, e.g. 5.0 becomes
                                                    // about 5.1; p3currentbidpriced itself keeps the old
                                                    // value until p3data reads it again.
                                                    if (p3currentbidpriced != null) {
                                                        Double value = p3currentbidpriced+0.1;
                                                        p3currentbidprice.setValue(value);
                                                        dueref3.setValue(value);
                                                        currentproductcost3.setText("Current Price \u20B9 " + value);
                                                    }
                                                    else {
                                                          // Without a cached price, the current price is read
                                                          // and cached, and price plus 0.1 goes to the due
                                                          // node and the label only.
                                                          p3currentbidprice.addListenerForSingleValueEvent(new ValueEventListener() {
                                                              @Override
                                                              public void onDataChange(DataSnapshot dataSnapshot) {
                                                                  if (dataSnapshot.getValue() != null) {
                                                                      p3currentbidpriced = dataSnapshot.getValue(Double.class);
                                                                      Double val = p3currentbidpriced+0.1;
                                                                      dueref3.setValue(val);
                                                                      currentproductcost3.setText("Current Price \u20B9 " + val);
                                                                  } else {
                                                                      currentproductcost3.setText("Current Price \u20B9 0");

                                                                  }
                                                              }

                                                              @Override
                                                              public void onCancelled(DatabaseError databaseError) {
                                                                  currentproductcost3.setText("Error!");
                                                                  currentproductcost3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                                                              }
                                                          });


                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                progressDialog.cancel();
                                            }
                                        });


                                        // Reached as soon as the writes above are queued, so Done!
                                        // does not wait for the server to confirm them.
                                        progressDialog.cancel();
                                        Toast.makeText(AdvertiseToCompleteProfile.this, "Done!", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        // Not enough points: the balance is left untouched and the
                                        // user is sent to BuyPoints.
                                        Toast.makeText(AdvertiseToCompleteProfile.this, "Add Points!", Toast.LENGTH_SHORT).show();
                                        progressDialog.cancel();
                                        startActivity(new Intent(AdvertiseToCompleteProfile.this,BuyPoints.class));
                                    }
                                }
                                else
                                {
                                    // A missing Points node is handled like an empty balance.
                                    Toast.makeText(AdvertiseToCompleteProfile.this, "Add Points!", Toast.LENGTH_SHORT).show();
                                    progressDialog.cancel();
                                    startActivity(new Intent(AdvertiseToCompleteProfile.this,BuyPoints.class));
                                    progressDialog.cancel();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                                // A failed Points read marks the per-bid label of card 3 as an
                                // error.
                                perbidcost3.setText("Error!");
                                perbidcost3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                                progressDialog.cancel();

                            }
                        });
                        // Runs once the ID read returns, before the Points callback has run, so
                        // p3data may show card 3 as it was before this bid.
                        progressDialog.cancel();
                        p3data();
                    }
                    else
                    {   progressDialog.cancel();
                    }
             }
                else
                {
                    // A missing ID puts card 3 into the not-available state and disables its gift
                    // button and image.
                    titlep3.setText("Not Available!");
                    productgiftbtn3.setEnabled(false);
                    perbidcost3.setText("0.00");
                    pricep3.setText("\u20B9 0.00");
                    p3image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    p3image.setEnabled(false);
                    progressDialog.cancel();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed ID read ends the bid without any write.
                progressDialog.cancel();
            }
        });
    }



    /**
     * Bids on live auction 2 with the steps of bidfor3, using the Product2 nodes, PointsOnP2<id>,
     * DueP2<id> and perbidcost2totaling; here the due-price callbacks also cancel the dialog
     * themselves.
     */
    private void bidfor2() {
        progressDialog.show();
        p2ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Integer id = dataSnapshot.getValue(Integer.class);
                    assert id != null;
                    if(id!=0) {

                        pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Double value = dataSnapshot.getValue(Double.class);
                                    assert value != null;
                           // Needs p2data's PerBidCost value; e.g. 3.0 points against a 3.5 cost
                           // goes to BuyPoints with no write.
                           if(perbidcost2totaling<=value) {

                                       value = value - perbidcost2totaling;
                                // Stores the reduced balance, e.g. 20.0 minus 3.5 leaves 16.5.
                                pointsref.setValue(value);
                            // Per-product total node, e.g. PointsOnP23 for ID 3.
                            pointsonp2 = databaseReference.child("PointsOnP2" + id);
                            pointsonp2.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.getValue() != null) {
                                        Double value = dataSnapshot.getValue(Double.class);
                                        // Adds this bid's cost to what was already spent on the
                                        // product, e.g. 7.0 plus 3.5 stores 10.5.
                                        value = value + perbidcost2totaling;
                                        pointsonp2.setValue(value);
                                    } else {
                                        pointsonp2.setValue(perbidcost2totaling);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            // A cached name allows the HighestBidder and Winners writes straight
                            // away; otherwise they follow the Name read.
                            if (pusername != null) {
                                p2HHbidder.setValue(pusername);
                                winnersref.child("Product" + id).setValue(uid);
                            } else {
                                progressDialog.show();
                                namedbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.getValue() != null) {
                                            pusername = String.valueOf(dataSnapshot.getValue(String.class));
                                            p2HHbidder.setValue(pusername);
                                            winnersref.child("Product" + id).setValue(uid);
                                            progressDialog.cancel();


                                        } else {
                                            // No name in the database leads to checkdb, and no
                                            // winner entry is written.
                                            progressDialog.cancel();
                                            checkdb();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        progressDialog.cancel();
                                        checkdb();
                                    }
                                });

                            }

                            // Appends a transaction entry with the fixed timestamp and this bid's
                            // cost.
                            transactionsref.push().setValue(dateStringNow + " Bid " + perbidcost2totaling + " Points.");
                            bidderliatp2.push().setValue(dateStringNow + " " + pusername);
                            // The due node is named from a fresh read of Product2/ID.
                            p2ID.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.getValue() != null) {
                                        Integer id = dataSnapshot.getValue(Integer.class);
                                        assert id != null;
                                        dueref2 = databaseReference.child("DueP2" + id);

                                        // With a cached price, e.g. 12.0 becomes about 12.1 in
                                        // both CurrentBidPrice and DueP2<id>.
                                        if (p2currentbidpriced != null) {
                                            Double value = p2currentbidpriced + 0.1;

                                            p2currentbidprice.setValue(value);
                                            dueref2.setValue(value);
                                            currentproductcost2.setText("Current Price \u20B9 " + value);
                                            progressDialog.cancel();
                                        } else {

                                            // No cached price: the price is read, cached and used
                                            // for the due node and the label.
                                            p2currentbidprice.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.getValue() != null) {
                                                        p2currentbidpriced = dataSnapshot.getValue(Double.class);
                                                        Double val = p2currentbidpriced + 0.1;
                                                        dueref2.setValue(val);
                                                        currentproductcost2.setText("Current Price \u20B9 " + val);
                                                        progressDialog.cancel();
                                                    } else {
                                                        currentproductcost2.setText("Current Price \u20B9 0");
                                                        progressDialog.cancel();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    currentproductcost2.setText("Error!");
                                                    currentproductcost2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                                                    progressDialog.cancel();

                                                }
                                            });


                                        }
                                    } else {
                                        // A missing ID on the second read only closes the dialog.
                                        progressDialog.cancel();
                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    progressDialog.cancel();
                                }
                            });


                            // This toast appears before the queued writes and reads have
                            // completed.
                            Toast.makeText(AdvertiseToCompleteProfile.this, "Done!", Toast.LENGTH_SHORT).show();

                        } else {
                            // Too few points: redirect to BuyPoints with no change to the balance.
                            Toast.makeText(AdvertiseToCompleteProfile.this, "Add Points!", Toast.LENGTH_SHORT).show();
                            progressDialog.cancel();
                            startActivity(new Intent(AdvertiseToCompleteProfile.this, BuyPoints.class));
                        }
                                    }

                                else
                                {progressDialog.cancel();
                                    // A missing Points node is treated as not enough points.
                                    Toast.makeText(AdvertiseToCompleteProfile.this, "Add Points!", Toast.LENGTH_SHORT).show();
                                    progressDialog.cancel();
                                    startActivity(new Intent(AdvertiseToCompleteProfile.this,BuyPoints.class));
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                                // A failed Points read turns card 2's per-bid label into a red
                                // error.
                                perbidcost2.setText("Error!");
                                perbidcost2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                                progressDialog.cancel();

                            }
                        });
                        // p2data reloads card 2 while the bid callbacks are still pending.
                        progressDialog.cancel();
                        p2data();
                    }
              }
                else
                {
                    // A missing ID shows card 2 as not available.
                    titlep2.setText("Not Available!");
                    productgiftbtn2.setEnabled(false);
                    perbidcost2.setText("0.00");
                    pricep2.setText("\u20B9 0.00");
                    p2image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    p2image.setEnabled(false);
                    progressDialog.cancel();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }




    /**
     * Stops all three countdowns when the screen is no longer visible; only the loaders build new
     * ones, and onRestart calls them.
     */
    @Override
    public void onStop() {
        if (timer1 != null)
        { timer1.cancel();}
        if (timer2 != null) {
            timer2.cancel(); }
        if (timer3 != null){ timer3.cancel(); }
        super.onStop();
    }

    /**
     * Queues every card load and then the Name read; if Name is missing or the read fails, checkdb
     * tests the session.
     */
    private void refresheverything() {
        p1data();
        p2data();
        p3data();
        up1data();
        up2data();
        up3data();
        // All seven pending reads share this one dialog, so it closes at the first cancel among
        // their callbacks.
        progressDialog.show();
        namedbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // Caches the display name for the bid methods.
                    pusername = String.valueOf(dataSnapshot.getValue(String.class));
                    progressDialog.cancel();


                } else {
                    progressDialog.cancel();
                    checkdb();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.cancel();
                checkdb();
            }
        });

    }

    /**
     * Reloads every card when the user comes back, e.g. from MoreUserData; this is what restarts
     * the countdowns cancelled in onStop.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refresheverything();
    }

    /**
     * Loads live auction 3: cancels the old countdown, reads Product3/ID, and for a non-zero ID
     * queues title, price, per-bid cost, highest bidder, current price, picture and OverDate,
     * caching perbidcost3totaling and p3currentbidpriced for bidfor3 and starting timer3.
     */
    private void p3data() {
        progressDialog.show();
        // Cancelled before the new read so a reload never leaves two timers updating timeleft3.
        if (timer3 != null) {
            timer3.cancel();
        }
        p3ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Integer id = dataSnapshot.getValue(Integer.class);
                    assert id != null;
                    // Only a non-zero ID leads to the detail reads; otherwise the card goes to its
                    // placeholder state.
                    if(id!=0)
                    {
                        pt3.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String title = String.valueOf(dataSnapshot.getValue(String.class));
                                    // Title text for card 3, with No Products when the node is
                                    // empty.
                                    titlep3.setText(title);

                                } else {

                                    titlep3.setText("No Products");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                titlep3.setText("Error!");
                                titlep3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });

                        p3priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Integer price = dataSnapshot.getValue(Integer.class);
                                    assert price != null;

                                    pricep3.setText("\u20B9 " + price);


                                } else
                                {pricep3.setText("\u20B9 00.00");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                pricep3.setText("Error!");
                                pricep3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });

                        p3perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Double price = dataSnapshot.getValue(Double.class);
                                    assert price != null;

                                    // Cached for bidfor3; a missing PerBidCost leaves any earlier
                                    // cached value in place.
                                    perbidcost3totaling = price;
                                    perbidcost3.setText("Per Bid " + price+" Points.");
                                } else {
                                    perbidcost3.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                perbidcost3.setText("Error!");
                                perbidcost3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });

                        p3HHbidder.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String bidder3 = String.valueOf(dataSnapshot.getValue(String.class));

                                    // Shows the name stored by the last bid, or No One! when
                                    // nobody has bid.
                                    currentproducthighestbidder3.setText(bidder3);
                                } else {
                                    currentproducthighestbidder3.setText("No One!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproducthighestbidder3.setText("Error!");
                                currentproducthighestbidder3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });
                        p3currentbidprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // Cached for bidfor3, which adds 0.1 to it when a bid is
                                    // placed.
                                    p3currentbidpriced = dataSnapshot.getValue(Double.class);

                                    currentproductcost3.setText("Current Price \u20B9 " + p3currentbidpriced);
                                } else {
                                    currentproductcost3.setText("Current Price \u20B9 0");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproductcost3.setText("Error!");
                                currentproductcost3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });
                        // Product3/p1 picture, downloaded again on every load since both caches
                        // are skipped.
                        GlideApp.with(AdvertiseToCompleteProfile.this)
                                .load(storageReferencedp3)
                                .transition(withCrossFade())
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(p3image);
                        p3timertime.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The OverDate answer can arrive after onDestroy has cancelled the
                                // timers; returning here keeps a new countdown from starting for a
                                // destroyed activity.
                                if (isDestroyed()) {
                                    return;
                                }
                                if (dataSnapshot.getValue() != null) {
                                    String overdate = dataSnapshot.getValue(String.class);
                                    assert overdate != null;

                                    // starttimer3 only builds timer3 and assigns the field; the
                                    // countdown begins with the start call after it.
                                    starttimer3(overdate);

                                    timer3.start();
                                } else {
                                    // No end date is shown as Over!, while bidnow3 keeps its
                                    // background.
                                    timeleft3.setText("Over!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                                // A failed OverDate read is reported in the current-price label,
                                // not in the time label.
                                currentproductcost3.setText("Error!");
                                currentproductcost3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                            }
                        });

                        // The dialog closes once the detail reads are queued, not when they
                        // return.
                        progressDialog.cancel();
                    }
                    else
                    {
                        // ID 0: placeholder texts and icon; timeleft3, the bidder and the current
                        // price keep what they showed before.
                        titlep3.setText("Not Available!");
                        productgiftbtn3.setEnabled(false);
                        perbidcost3.setText("0.00");
                        pricep3.setText("\u20B9 0.00");
                        p3image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                        p3image.setEnabled(false);

                    }
                }
                    else
                {
                    // A missing ID gives the same placeholder state.
                    titlep3.setText("Not Available!");
                    productgiftbtn3.setEnabled(false);
                    perbidcost3.setText("0.00");
                    pricep3.setText("\u20B9 0.00");
                    p3image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    p3image.setEnabled(false);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                }

        });
    }

    /**
     * Builds, but does not start, timer3 counting down from now to the parsed OverDate, ticking
     * once a second.
     */
    private void starttimer3(String overdate) {

        try {
            Date datenow = sdf.parse(dateStringNow);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // OverDate must match the yyyy-MM-dd HH:mm:ss pattern; a parse failure is only printed,
        // and endDate is still null when used below.
        Date endDate = null;
        try {
            endDate = sdf.parse(overdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        assert endDate != null;
        // Remaining time in ms against the device clock. An end already past gives a value of 0 or
        // less, and CountDownTimer.start then calls onFinish straight away.
        long millis = endDate.getTime() - System.currentTimeMillis();

        timer3 = new CountDownTimer(millis, 1000) {

            // Splits the remaining ms into day:hour:min:sec without zero padding, e.g. 90061000 ms
            // shows 1:1:1:1 and 9500 ms shows 0:0:0:9.
            public void onTick(long millisUntilFinished) {
                long secondsInMilli = 1000,
                        minutesInMilli = secondsInMilli * 60,
                        hoursInMilli = minutesInMilli * 60,
                        daysInMilli = hoursInMilli * 24;

                int  sec = (int) (millisUntilFinished / secondsInMilli % 60);
                int min = (int) (millisUntilFinished / minutesInMilli % 60);
                int hour = (int) (millisUntilFinished / hoursInMilli % 24);
                int day = (int) (millisUntilFinished / daysInMilli);
                // Within the last ten seconds the text turns red and the seconds are stored; e.g.
                // 10999 ms gives sec 10 and already qualifies.
                if (sec <= 10 && min == 0 && hour == 0 && day == 0) {
                    timeleftofover3 = sec;
                    timeleft3.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                }

                timeleft3.setText(day + ":" + hour + ":" + min + ":" + sec);
                timeoverboo3 = false;

            }

            // At the end the time text and the bidnow3 background change; the button stays
            // clickable.
            public void onFinish() {
                timeleft3.setText("Time Over!");
                timeoverboo3 = true;
                bidnow3.setBackground(getResources().getDrawable(R.drawable.radish));



            }
        };
    }

    /**
     * Loads live auction 2 with the same steps as p3data, feeding perbidcost2totaling and
     * p2currentbidpriced to bidfor2 and driving timeleft2 through timer2.
     */
    private void p2data() {
        progressDialog.show();


        // The previous countdown stops before its replacement is built.
        if (timer2 != null) {
            timer2.cancel();
        }
        p2ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Integer id = dataSnapshot.getValue(Integer.class);
                    assert id != null;
                    // A product ID of 0 sends card 2 to the not-available state.
                    if(id!=0)
                    {
                        pt2.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String title = String.valueOf(dataSnapshot.getValue(String.class));
                                    // Card 2 title, or No Products when Title is empty.
                                    titlep2.setText(title);

                                } else {

                                    titlep2.setText("No Products");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                titlep2.setText("Error!");
                                titlep2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });

                        p2priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Integer price = dataSnapshot.getValue(Integer.class);
                                    assert price != null;

                                    // Price of card 2 after the currency sign, read as an Integer.
                                    pricep2.setText("\u20B9 " + price);


                                } else {
                                    pricep2.setText("\u20B9 00.00");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                pricep2.setText("Error!");
                                pricep2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });

                        p2perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Double price = dataSnapshot.getValue(Double.class);
                                    assert price != null;

                                    // Kept for bidfor2, which compares it with the user's points.
                                    perbidcost2totaling = price;
                                    perbidcost2.setText("Per Bid " + price+" Points.");
                                } else {
                                    perbidcost2.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                perbidcost2.setText("Error!");
                                perbidcost2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });

                        p2HHbidder.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String bidder2 = String.valueOf(dataSnapshot.getValue(String.class));

                                    // Highest bidder's name as written by the last bid, or No
                                    // One!.
                                    currentproducthighestbidder2.setText(bidder2);
                                } else {
                                    currentproducthighestbidder2.setText("No One!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproducthighestbidder2.setText("Error!");
                                currentproducthighestbidder2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });
                        p2currentbidprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // Kept for bidfor2 as the base for the next 0.1 step.
                                    p2currentbidpriced = dataSnapshot.getValue(Double.class);

                                    currentproductcost2.setText("Current Price \u20B9 " + p2currentbidpriced);
                                } else {
                                    currentproductcost2.setText("Current Price \u20B9 0");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproductcost2.setText("Error!");
                                currentproductcost2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });
                        // Product2/p1 is downloaded fresh into p2image.
                        GlideApp.with(AdvertiseToCompleteProfile.this)
                                .load(storageReferencedp2)
                                .transition(withCrossFade())
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(p2image);
                        p2timertime.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Late answers after onDestroy must not start a new timer.
                                if (isDestroyed()) {
                                    return;
                                }
                                if (dataSnapshot.getValue() != null) {
                                    String overdate = dataSnapshot.getValue(String.class);
                                    assert overdate != null;

                                    // Builds timer2 from OverDate; start is called on the next
                                    // line.
                                    starttimer2(overdate);

                                    timer2.start();
                                } else {
                                    // No OverDate: the time label shows Over! and timer2 is not
                                    // built.
                                    timeleft2.setText("Over!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                                // A failed OverDate read puts the error into currentproductcost2.
                                currentproductcost2.setText("Error!");
                                currentproductcost2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                            }
                        });
                        // Closes the dialog once every detail read for card 2 has been queued.
                        progressDialog.cancel();
                    }else
                    {
                        // ID 0: placeholders for card 2, with its gift button and image disabled.
                        titlep2.setText("Not Available!");
                        productgiftbtn2.setEnabled(false);
                        perbidcost2.setText("0.00");
                        pricep2.setText("\u20B9 0.00");
                        p2image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                        p2image.setEnabled(false);
                    }

                } else {
                    // A missing ID produces the same placeholder.
                    titlep2.setText("Not Available!");
                    productgiftbtn2.setEnabled(false);
                    perbidcost2.setText("0.00");
                    pricep2.setText("\u20B9 0.00");
                    p2image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    p2image.setEnabled(false);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
               }
        });
    }

    /**
     * Builds timer2 for card 2 from the OverDate string, following the same steps as starttimer3.
     */
    private void starttimer2(String overdate) {
        Date endDate = null;
        // Parsed in the device's time zone with the shared formatter.
        try {
            endDate = sdf.parse(overdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // endDate is dereferenced without a null check, so OverDate has to parse; a past end date
        // gives a countdown of 0 or less that finishes as soon as it starts.
        long millis = endDate.getTime() - System.currentTimeMillis();

        timer2 = new CountDownTimer(millis, 1000) {

            // Same formatting as timer3, e.g. 3725000 ms (1 h 2 min 5 s) shows 0:1:2:5.
            public void onTick(long millisUntilFinished) {
                long secondsInMilli = 1000,
                        minutesInMilli = secondsInMilli * 60,
                        hoursInMilli = minutesInMilli * 60,
                        daysInMilli = hoursInMilli * 24;


                int sec = (int) (millisUntilFinished / secondsInMilli % 60);
                int min = (int) (millisUntilFinished / minutesInMilli % 60);
                int hour = (int) (millisUntilFinished / hoursInMilli % 24);
                int day = (int) (millisUntilFinished / daysInMilli);
                // Final ten seconds: red text and the remaining seconds kept in timeleftofover2.
                if (sec <= 10 && min == 0 && hour == 0 && day == 0) {
                    timeleftofover2 = sec;
                    timeleft2.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                }
                timeleft2.setText(day + ":" + hour + ":" + min + ":" + sec);
                timeoverboo2 = false;

            }

            // On finish: Time Over!, timeoverboo2 set, bidnow2 turned radish.
            public void onFinish() {
                timeleft2.setText("Time Over!");
                timeoverboo2 = true;
                bidnow2.setBackground(getResources().getDrawable(R.drawable.radish));


            }
        };
    }

    /**
     * Loads live auction 1: cancels timer1, checks Product1/ID, and for a non-zero ID queues
     * title, price, per-bid cost, highest bidder, current price, picture and OverDate, caching
     * perbidcost1totaling and p1currentbidpriced and starting timer1.
     */
    private void p1data() {
        progressDialog.show();
        // Prevents two countdowns from writing to timeleft1 after a reload.
        if (timer1 != null) {
            timer1.cancel();
        }
        p1ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Integer id = dataSnapshot.getValue(Integer.class);
                    assert id != null;

                    // Only a non-zero ID fills the card.
                    if(id!=0)
                    {
                        pt1.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String title = String.valueOf(dataSnapshot.getValue(String.class));
                                    // Card 1 title, or No Products when the node is empty.
                                    titlep1.setText(title);

                                } else {

                                    titlep1.setText("No Products");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                titlep1.setText("Error!");
                                titlep1.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });

                        p1priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Integer price = dataSnapshot.getValue(Integer.class);
                                    assert price != null;

                                    // Price of card 1 after the currency sign.
                                    pricep1.setText("\u20B9 " + price);


                                } else {
                                    pricep1.setText("\u20B9 00.00");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                pricep1.setText("Error!");
                                pricep1.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });

                        p1perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Double price = dataSnapshot.getValue(Double.class);
                                    assert price != null;

                                    // Kept for a bid on card 1; nothing in this class subtracts
                                    // it.
                                    perbidcost1totaling = price;
                                    perbidcost1.setText("Per Bid " + price + " Points.");
                                } else {
                                    perbidcost1.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                perbidcost1.setText("Error!");
                                perbidcost1.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });

                        p1HHbidder.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String bidder = String.valueOf(dataSnapshot.getValue(String.class));

                                    // Shows the stored highest bidder, or No One! when none is
                                    // set.
                                    currentproducthighestbidder1.setText(bidder);
                                } else {
                                    currentproducthighestbidder1.setText("No One!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproducthighestbidder1.setText("Error!");
                                currentproducthighestbidder1.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });
                        p1currentbidprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // Current auction price of card 1, kept in p1currentbidpriced.
                                    p1currentbidpriced = dataSnapshot.getValue(Double.class);
                                    assert p1currentbidpriced != null;

                                    currentproductcost1.setText("Current Price \u20B9 " + p1currentbidpriced);
                                } else {
                                    currentproductcost1.setText("Current Price \u20B9 0");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproductcost1.setText("Error!");
                                currentproductcost1.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));

                            }
                        });

                        // Product1/p1 picture, fetched again on every load.
                        GlideApp.with(AdvertiseToCompleteProfile.this)
                                .load(storageReferencedp)
                                .transition(withCrossFade())
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(p1image);
                        p1timertime.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Stops a countdown from being started after onDestroy has run.
                                if (isDestroyed()) {
                                    return;
                                }
                                if (dataSnapshot.getValue() != null) {
                                    String overdate = dataSnapshot.getValue(String.class);
                                    assert overdate != null;

                                    // Builds timer1; the start call follows.
                                    starttimer1(overdate);

                                    timer1.start();
                                } else {
                                    // No OverDate: time label shows Over! and no countdown runs.
                                    timeleft1.setText("Over!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                                // A failed OverDate read is shown in the current-price label of
                                // card 1.
                                currentproductcost1.setText("Error!");
                                currentproductcost1.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                            }
                        });
                        // Closes the dialog once the detail reads are queued.
                        progressDialog.cancel();

                    }
                    else
                    {
                        // ID 0: card 1 shows placeholders and its gift button and image are
                        // disabled.
                        titlep1.setText("Not Available!");
                        productgiftbtn1.setEnabled(false);
                        perbidcost1.setText("0.00");
                        pricep1.setText("\u20B9 0.00");
                        p1image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                        p1image.setEnabled(false);
                    }

                } else {
                    // A missing ID gives the same placeholder state.
                    titlep1.setText("Not Available!");
                    productgiftbtn1.setEnabled(false);
                    perbidcost1.setText("0.00");
                    pricep1.setText("\u20B9 0.00");
                    p1image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    p1image.setEnabled(false);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                }
        });
                 }

    /**
     * Builds timer1 for card 1 from OverDate in the same way as starttimer2; the caller starts it.
     */
    private void starttimer1(String overdate) {
        Date endDate = null;
        // The string must follow yyyy-MM-dd HH:mm:ss, read as local time.
        try {
            endDate = sdf.parse(overdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Milliseconds between the end date and now on the device clock.
        long millis = endDate.getTime() - System.currentTimeMillis();

        timer1 = new CountDownTimer(millis, 1000) {

            // Breaks the remaining time into days, hours, minutes and seconds, e.g. 86401000 ms
            // shows 1:0:0:1.
            public void onTick(long millisUntilFinished) {
                long secondsInMilli = 1000,
                        minutesInMilli = secondsInMilli * 60,
                        hoursInMilli = minutesInMilli * 60,
                        daysInMilli = hoursInMilli * 24;


                int sec = (int) (millisUntilFinished / secondsInMilli % 60);
                int min = (int) (millisUntilFinished / minutesInMilli % 60);
                int hour = (int) (millisUntilFinished / hoursInMilli % 24);
                int day = (int) (millisUntilFinished / daysInMilli);
                // Last ten seconds: the label turns red and the seconds go into timeleftofover1.
                if (sec <= 10 && min == 0 && hour == 0 && day == 0) {
                    timeleftofover1 = sec;
                    timeleft1.setTextColor(getResources().getColor(com.fennonix.www.bidlow.R.color.red_400));
                }

                timeleft1.setText(day + ":" + hour + ":" + min +":" + sec);
                timeoverboo1 = false;

            }

            // On finish the label reads Time Over!, timeoverboo1 becomes true and bidnow1 gets the
            // radish background.
            public void onFinish() {
                timeleft1.setText("Time Over!");
                timeoverboo1 = true;
                bidnow1.setBackground(getResources().getDrawable(R.drawable.radish));

            }
        };
    }

    /**
     * Tests the session by writing back the user's own display name. A failed update signs the
     * user out, shows a toast and opens Splash while finishing this activity; success only hides
     * the dialog.
     */
    private void checkdb() {

        progressDialog.show();

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no current user no update is sent.
        if(firebaseUser!=null)
        {
            String displayname  = firebaseUser.getDisplayName();
            // The request writes back the name the profile already has, so only whether it
            // succeeds matters.
            firebaseUser.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(displayname).build())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                // Signing out happens before Splash opens, so that screen starts
                                // without a user.
                                FirebaseAuth.getInstance().signOut();
                                progressDialog.cancel();
                                Toast.makeText(AdvertiseToCompleteProfile.this,"Server Error! Please Login Again!",Toast.LENGTH_SHORT).show();
                                // Splash is opened and this activity finished, so Back does not
                                // return here.
                                Intent intent = new Intent(AdvertiseToCompleteProfile.this,Splash.class);
                                startActivity(intent);
                                finish();
                            }
                            else {

                                progressDialog.cancel();
                            }}});

        }
    }

    /**
     * Cancels all countdowns and then runs checkdb; new timers come only from loader callbacks,
     * such as those queued by onRestart just before this.
     */
    @Override
    public void onResume() {
        if (timer1 != null) {
            timer1.cancel();
        }
        if (timer2 != null) {
            timer2.cancel();
        }
        if (timer3 != null) {
            timer3.cancel();
        }
        super.onResume();
        checkdb();

    }

    /**
     * Cancels the timers so their ticks stop writing into this activity's views; the isDestroyed
     * checks in the loaders keep late callbacks from building new ones.
     */
    @Override
    public void onDestroy() {
        if (timer1 != null) {
            timer1.cancel();
        }
        if (timer2 != null) {
            timer2.cancel();
        }
        if (timer3 != null) {
            timer3.cancel();
        }
        super.onDestroy();
    }


  }
