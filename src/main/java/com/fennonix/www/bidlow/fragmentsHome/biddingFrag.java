/*
 * Runs a bidding screen with three live auction slots and three uProduct slots, read from a
 * Firebase Realtime Database tree, with images from Firebase Storage. On view creation
 * refresheverything caches the user's Name and then loads every slot; the data methods fill the
 * widgets with one-shot reads and, for live slots, cache the per-bid cost and current price and
 * restart a CountDownTimer from the slot's OverDate. A bid click checks the countdown flags, may
 * push OverDate later, and then the slot's bid method deducts points and writes the highest
 * bidder, winner, logs and a raised price. Child listeners keep each slot's latest five BidderList
 * entries in list-backed adapters and reload the slot on every new entry. One progress dialog is
 * shared by all these callbacks, and onStop and onDestroyView tear down the timers and listeners.
 */
package com.fennonix.www.bidlow.fragmentsHome;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.fennonix.www.bidlow.BuyPoints;
import com.fennonix.www.bidlow.R;
import com.fennonix.www.bidlow.startup.GlideApp;
import com.fennonix.www.bidlow.startup.Splash;

import io.branch.referral.Branch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;
import static com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf;
import static com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf;

/**
 * Keeps every widget, database reference, cached value and timer as an instance field, so the many
 * nested anonymous listeners read and write the same state. For example, the data methods fill the
 * per-bid cost and current price caches that the bid methods later read, and the countdown ticks
 * set the flags that the bid buttons check before any points are taken.
 */
public class biddingFrag extends Fragment {
    /**
     * Set during each bid, after the product ID has been read again, to
     * users/<uid>/DueP<slot><id>. The two numbers are joined with no separator, so slot 1 with
     * product ID 7 gives the child DueP17. The node receives the price this bid raised the product
     * to.
     */
    DatabaseReference dueref1, dueref2, dueref3;
    /**
     * Set during each bid to users/<uid>/PointsOnP<slot><id>, the running total of points this
     * user has spent on that product ID. Slot 2 with ID 12 gives PointsOnP212, again with the
     * numbers joined directly.
     */
    DatabaseReference pointsonp1, pointsonp2, pointsonp3;
    /**
     * Widgets for live slot 1; the next two groups repeat the same roles for slots 2 and 3: title,
     * full price, per-bid cost, current price, countdown text, the highest-bidder button that also
     * toggles the bidder list, the gift button, the bid button, the bidder list and the product
     * image.
     */
    TextView titlep1, pricep1, perbidcost1, currentproductcost1, timeleft1;
    Button currentproducthighestbidder1, productgiftbtn1, bidnow1;
    ListView listView1;
    ImageButton p1image;
    TextView titlep2, pricep2, perbidcost2, currentproductcost2, timeleft2;
    Button currentproducthighestbidder2, productgiftbtn2, bidnow2;
    ListView listView2;
    ImageButton p2image;
    TextView titlep3, pricep3, perbidcost3, currentproductcost3, timeleft3;
    Button currentproducthighestbidder3, productgiftbtn3, bidnow3;
    ImageButton p3image;
    ListView listView3;
    /**
     * Widgets for the three uProduct slots. They carry no highest bidder, current price or bidder
     * list, and their bid buttons do nothing but animate and show a toast.
     */
    TextView utitlep1, upricep1, uperbidcost1, utimeleft1;
    Button upgift1, upbidnow1;
    ImageButton up1image;
    TextView utitlep2, upricep2, uperbidcost2, utimeleft2;
    Button upgift2, upbidnow2;
    ImageButton up2image;
    TextView utitlep3, upricep3, uperbidcost3, utimeleft3;
    Button upgift3, upbidnow3;
    ImageButton up3image;
    /**
     * A single spinner dialog for the whole fragment. Most loads show it on entry, and whichever
     * callback finishes first cancels it, because no count of pending reads is kept.
     */
    private ProgressDialog progressDialog;
    /**
     * True once a live slot's countdown has finished. Every tick sets it back to false, so a timer
     * restarted from a later OverDate reopens bidding for that slot; the bid buttons refuse while
     * it is true.
     */
    private boolean timeoverboo1 = false, timeoverboo2 = false, timeoverboo3 = false;
    /**
     * Whether each live slot currently shows its bidder list instead of its price and image. The
     * flag is flipped through the return value of showbidders.
     */
    private boolean db1display = false, db2display = false, db3display = false;
    /**
     * Whether each live slot shows gift details in place of the product. A tap with the flag false
     * loads the gift; a tap with it true restores the product image and text.
     */
    private boolean gift1display = false, gift2display = false, gift3display = false;
    /**
     * Each adapter wraps the matching list1, list2 or list3 object itself, so list changes appear
     * in the ListView once notifyDataSetChanged is called.
     */
    ArrayAdapter<String> adapter1, adapter2, adapter3;
    /**
     * timeleftofoverN stays 10 until the slot's countdown enters its last ten seconds, where each
     * tick overwrites it with the seconds left. extraseconds is both that threshold and the number
     * of seconds a late bid adds. Example: a bid with 7 seconds left sees 7 < 10, so OverDate
     * moves 10 seconds later.
     */
    int timeleftofover1 = 10, timeleftofover2 = 10, timeleftofover3 = 10, extraseconds = 10;
    /**
     * Parses OverDate values. Its pattern matches the one dateStringNow and addtimesec write, so
     * an end time written by this fragment can be parsed back. Both sides use the device's default
     * time zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Read when the fragment object is constructed, so a user must already be signed in at that
     * point.
     */
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * requireNonNull throws NullPointerException when nobody is signed in, which stops
     * construction before any of the user paths below are built.
     */
    String uid = Objects.requireNonNull(user).getUid();
    /**
     * All paths below are fixed at construction and point into one tree: Products holds
     * Product1..3 and uProduct1..3, users/<uid> holds this user's data, and Winners holds one
     * child per product ID.
     */
    DatabaseReference rootref = FirebaseDatabase.getInstance().getReference();
    /**
     * Each successful bid writes the bidder's uid to Winners/Product<id>, overwriting the uid of
     * whoever bid on that ID before.
     */
    DatabaseReference winnersref = rootref.child("Winners");
    DatabaseReference userdatabase = rootref.child("users");
    final DatabaseReference databaseReference = userdatabase.child(uid);
    final DatabaseReference namedbr = databaseReference.child("Name");
    /**
     * This user's point balance. A bid reads it, checks that it covers the per-bid cost, and
     * writes the reduced value back.
     */
    DatabaseReference pointsref = databaseReference.child("Points");
    /**
     * Receives one pushed text entry per bid, made of the current time, the word Bid and the
     * points spent.
     */
    DatabaseReference transactionsref = databaseReference.child("Transactions");
    DatabaseReference servertimeref = rootref.child("TimeNow");
    DatabaseReference productsref = rootref.child("Products");
    /**
     * Shared node under Products where each bid pushes "<name> <uid>" under BidsOf<id>. It is
     * keyed by the product ID rather than by the slot, so entries for one ID stay together
     * whichever slot shows it.
     */
    DatabaseReference biddersID = productsref.child("BiddersID");
    /**
     * Live slot roots. Each holds ID (0 or a missing node makes the slot show as not available),
     * Title, Price, PerBidCost, GiftName, GiftPrice, HighestBidder, CurrentBidPrice, OverDate and
     * BidderList.
     */
    DatabaseReference p1ref = productsref.child("Product1");
    DatabaseReference p2ref = productsref.child("Product2");
    DatabaseReference p3ref = productsref.child("Product3");
    DatabaseReference pt1 = p1ref.child("Title");
    DatabaseReference p1ID = p1ref.child("ID");
    DatabaseReference p1priceref = p1ref.child("Price");
    DatabaseReference p1perbidpriceref = p1ref.child("PerBidCost");
    DatabaseReference p1Participationgiftref = p1ref.child("GiftName");
    DatabaseReference p1Paticipationgiftpriceref = p1ref.child("GiftPrice");
    /**
     * Holds the display name of the last user to bid on slot 1, shown on the highest-bidder
     * button.
     */
    DatabaseReference p1HHbidder = p1ref.child("HighestBidder");
    /**
     * Raised by 0.1 on every bid on slot 1 and mirrored into the bidder's DueP1<id> node.
     */
    DatabaseReference p1currentbidprice = p1ref.child("CurrentBidPrice");
    /**
     * End time as yyyy-MM-dd HH:mm:ss text, read to start the slot 1 countdown and moved later by
     * addtimesec.
     */
    DatabaseReference p1timertime = p1ref.child("OverDate");
    /**
     * Each bid on slot 1 pushes "<time> <name>" here; childEventListener1 shows the last five
     * keys.
     */
    DatabaseReference bidderliatp1 = p1ref.child("BidderList");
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
     * uProduct slot roots. They share the ID, Title, Price, PerBidCost and gift children with the
     * live slots but carry a StartDate instead of an OverDate and have no bidding fields.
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
     * Storage mirrors the slots: each slot folder holds p1, the product image, and p2, the gift
     * image shown while that slot's gift toggle is on.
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
     * Last current bid price read for each live slot, filled by the data methods and by bids. It
     * is null until a read succeeds; a bid that finds it null reads CurrentBidPrice itself before
     * raising it.
     */
    Double p1currentbidpriced, p2currentbidpriced, p3currentbidpriced;
    /**
     * Per-bid cost of each live slot, filled only by the data methods. A bid stops at once while
     * it is still null, so the slot's data must have loaded before any bid is charged.
     */
    Double perbidcost1totaling, perbidcost2totaling, perbidcost3totaling;
    /**
     * Cached display name, set by refresheverything (or "No Name" when the Name node is missing)
     * and by the bid methods. It supplies the highest-bidder value and the text of the bidder-list
     * and BidsOf entries.
     */
    String pusername;
    /**
     * Mirror the window of bidder-list entries delivered by the child listeners and back the three
     * adapters; onDestroyView clears them.
     */
    private ArrayList<String> list1 = new ArrayList<>();
    private ArrayList<String> list2 = new ArrayList<>();
    private ArrayList<String> list3 = new ArrayList<>();
    /**
     * Kept so onDestroyView can detach the three listeners from their BidderList nodes.
     */
    ChildEventListener childEventListener1, childEventListener2, childEventListener3;
    private boolean ugift1display = false, ugift2display = false, ugift3display = false;
    /**
     * valueEventListener1 keeps the ID listener last registered by up3data.
     */
    ValueEventListener valueEventListener1, valueEventListener2;

    /**
     * One countdown per live slot. Each is cancelled and replaced whenever the slot's OverDate is
     * read, so at most one runs per slot.
     */
    CountDownTimer timer1, timer2,timer3;
    long tim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, binds the widgets, starts the first load and wires every click and
     * child listener. Views are bound before refresheverything because its callbacks write to
     * them; Firebase delivers those callbacks later on the main thread, by which time the adapters
     * exist as well.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bidding, container, false);
        // variable initializations start
        titlep1 = view.findViewById(R.id.p1title);
        pricep1 = view.findViewById(R.id.p1cost);
        perbidcost1 = view.findViewById(R.id.pbc);
        currentproductcost1 = view.findViewById(R.id.cprice);
        currentproducthighestbidder1 = view.findViewById(R.id.bidder);
        timeleft1 = view.findViewById(R.id.enddate);
        productgiftbtn1 = view.findViewById(R.id.participationgift);
        bidnow1 = view.findViewById(R.id.bidnow1);
        p1image = view.findViewById(R.id.productimg);
        listView1 = view.findViewById(R.id.listp1);
        titlep2 = view.findViewById(R.id.p2title);
        pricep2 = view.findViewById(R.id.p2cost);
        perbidcost2 = view.findViewById(R.id.pbc2);
        currentproductcost2 = view.findViewById(R.id.cprice2);
        currentproducthighestbidder2 = view.findViewById(R.id.bidder2);
        timeleft2 = view.findViewById(R.id.end2date);
        productgiftbtn2 = view.findViewById(R.id.participationgift2);
        bidnow2 = view.findViewById(R.id.bidnow2);
        p2image = view.findViewById(R.id.p2roductimg);
        listView2 = view.findViewById(R.id.listp2);
        titlep3 = view.findViewById(R.id.p3title);
        pricep3 = view.findViewById(R.id.p3cost);
        perbidcost3 = view.findViewById(R.id.pbc3);
        currentproductcost3 = view.findViewById(R.id.cprice3);
        currentproducthighestbidder3 = view.findViewById(R.id.bidder3);
        timeleft3 = view.findViewById(R.id.end3date);
        productgiftbtn3 = view.findViewById(R.id.p3articipationgift);
        bidnow3 = view.findViewById(R.id.bidnow3);
        p3image = view.findViewById(R.id.p3roductimg);
        listView3 = view.findViewById(R.id.listp3);
        utitlep1 = view.findViewById(R.id.up1p1title);
        upricep1 = view.findViewById(R.id.up1p1cost);
        uperbidcost1 = view.findViewById(R.id.up1cpb);
        upgift1 = view.findViewById(R.id.up1participationgift);
        upbidnow1 = view.findViewById(R.id.up1bidnow);
        up1image = view.findViewById(R.id.up1productimg);
        utitlep2 = view.findViewById(R.id.up2p1title);
        upricep2 = view.findViewById(R.id.up2p1cost);
        uperbidcost2 = view.findViewById(R.id.up2pbc);
        upgift2 = view.findViewById(R.id.up2participationgift);
        upbidnow2 = view.findViewById(R.id.up2bidnow);
        up2image = view.findViewById(R.id.up2productimg);
        utitlep3 = view.findViewById(R.id.up3p1title);
        upricep3 = view.findViewById(R.id.up3p1cost);
        uperbidcost3 = view.findViewById(R.id.up3cpb);
        upgift3 = view.findViewById(R.id.up3participationgift);
        upbidnow3 = view.findViewById(R.id.up3bidnow);
        up3image = view.findViewById(R.id.up3productimg);
        // Built with the hosting activity before refresheverything, which shows it straight away.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please Wait.....");
        // Not cancelable, so the user cannot dismiss it; only the cancel calls in the callbacks
        // and helpers remove it.
        progressDialog.setCancelable(false);
        // Registers the current uid as the Branch identity and records the "refered" action; both
        // run every time this view is created, not just once per install.
        io.branch.referral.Branch.getInstance().setIdentity(uid);
        Branch.getInstance().userCompletedAction("refered");
        // Loads the user's name and then every slot; see refresheverything for the order.
        refresheverything();
        // Each adapter sits over the same list that its child listener fills, using one
        // list_item_view row per entry.
        adapter1 = new ArrayAdapter<String>(getContext(), R.layout.list_item_view, list1);
        listView1.setAdapter(adapter1);
        adapter2 = new ArrayAdapter<String>(getContext(), R.layout.list_item_view, list2);
        listView2.setAdapter(adapter2);
        adapter3 = new ArrayAdapter<String>(getContext(), R.layout.list_item_view, list3);
        listView3.setAdapter(adapter3);
        // Variable Initialization finish
        // Button Listeners start
        // highest bidder buttons toggle the list of last bidders
        currentproducthighestbidder1.setOnClickListener(new View.OnClickListener() {
            // Toggles slot 1 between its product view and its last-five-bidders list. The new flag
            // comes back from showbidders and is stored here, because a Java boolean argument
            // cannot be changed in place.
            @Override
            public void onClick(View view) {
                animb(currentproducthighestbidder1);
                db1display = showbidders(db1display, titlep1, pricep1, p1image, listView1);
            }
        });
        currentproducthighestbidder2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(currentproducthighestbidder2);
                db2display = showbidders(db2display, titlep2, pricep2, p2image, listView2);
            }
        });
        currentproducthighestbidder3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(currentproducthighestbidder3);
                db3display = showbidders(db3display, titlep3, pricep3, p3image, listView3);
            }
        });
        // last five bidders of each product
        childEventListener1 = bidderliatp1.orderByKey().limitToLast(5).addChildEventListener(new ChildEventListener() {
            // Fires once for each of up to five latest keys when attached, and again for every new
            // push. Push keys sort by creation time, so orderByKey with limitToLast(5) keeps the
            // five most recent bids.
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String prevChildKey) {
                // Each entry is the "<time> <name>" string written by bidfor1.
                String value = dataSnapshot.getValue(String.class);
                list1.add(value);
                adapter1.notifyDataSetChanged();
                // Reloads slot 1 so the new highest bidder, current price and end time show after
                // anyone's bid, not only this user's. On first attach it runs once per delivered
                // entry.
                p1data();
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }
            // When a sixth entry arrives, the oldest leaves the limitToLast(5) window and is
            // reported here, which keeps the list at the latest five.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                // ArrayList.remove(Object) drops only the first equal string, so two identical
                // entries lose one copy per removal.
                list1.remove(value);
                adapter1.notifyDataSetChanged();
            }
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        // Same five-entry window for slot 2, reloading through p2data.
        childEventListener2 = bidderliatp2.orderByKey().limitToLast(5).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String prevChildKey) {
                String value = dataSnapshot.getValue(String.class);
                list2.add(value);
                adapter2.notifyDataSetChanged();
                p2data();
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                list2.remove(value);
                adapter2.notifyDataSetChanged();
            }
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        // Same five-entry window for slot 3, reloading through p3data.
        childEventListener3 = bidderliatp3.orderByKey().limitToLast(5).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String prevChildKey) {
                String value = dataSnapshot.getValue(String.class);
                list3.add(value);
                adapter3.notifyDataSetChanged();
                p3data();
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                list3.remove(value);
                adapter3.notifyDataSetChanged();
            }
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        //button for product 1 start
        bidnow1.setOnClickListener(new View.OnClickListener() {
            // Bid rule for slot 1: refuse once the countdown has finished; otherwise, when the
            // last tick left fewer than extraseconds, push OverDate back first and then bid.
            // Example: at 4 seconds left timeleftofover1 is 4, so OverDate gains 10 seconds, and
            // the field is reset to 10 so a second click before the next tick does not add time
            // again.
            @Override
            public void onClick(View view) {
                animb(bidnow1);
                if (!timeoverboo1) {
                    if (timeleftofover1 < extraseconds) {
                        // Writes the later end time to the database only; timer1 picks it up when
                        // p1data next reads OverDate and starts a new countdown.
                        addtimesec(p1timertime, timeleft1);
                        timeleftofover1 = extraseconds;
                        bidfor1();
                    } else {
                        bidfor1();
                    }
                } else {
                    // timeoverboo1 is set by the countdown's onFinish, so after Time Over! a click
                    // takes no points.
                    Toast.makeText(getActivity(), "Biding Over!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // button for product 1 finish
        // button for product 2 start
        bidnow2.setOnClickListener(new View.OnClickListener() {
            // Same rule as slot 1, using slot 2's flag, timeleftofover2 and OverDate.
            @Override
            public void onClick(View view) {
                animb(bidnow2);
                if (!timeoverboo2) {
                    if (timeleftofover2 < extraseconds) {
                        addtimesec(p2timertime, timeleft2);
                        timeleftofover2 = extraseconds;
                        bidfor2();
                    } else {
                        bidfor2();
                    }
                } else {
                    Toast.makeText(getActivity(), "Biding Over!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // button for product 2 finish
        // button for product 3 start
        bidnow3.setOnClickListener(new View.OnClickListener() {
            // Same rule as slot 1, using slot 3's flag, timeleftofover3 and OverDate.
            @Override
            public void onClick(View view) {
                animb(bidnow3);
                if (!timeoverboo3) {
                    if (timeleftofover3 < extraseconds) {
                        addtimesec(p3timertime, timeleft3);
                        timeleftofover3 = extraseconds;
                        bidfor3();
                    } else {
                        bidfor3();
                    }
                } else {
                    Toast.makeText(getActivity(), "Biding Over!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // button for product 3 finish
        // up bid button for product1 start
        upbidnow1.setOnClickListener(new View.OnClickListener() {
            // uProduct bids are not taken; the three buttons only animate and show a toast.
            @Override
            public void onClick(View view) {
                animb(upbidnow1);
                Toast.makeText(getActivity(), "Not Available!", Toast.LENGTH_SHORT).show();
            }
        });
        // up bid button for product1 finish
        // up bid button for product2 start
        upbidnow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(upbidnow2);
                Toast.makeText(getActivity(), "Not Available!", Toast.LENGTH_SHORT).show();
            }
        });
        // up bid button for product2 finish
        // up bid button for product3 start
        upbidnow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(upbidnow3);
                Toast.makeText(getActivity(), "Not Available!", Toast.LENGTH_SHORT).show();
            }
        });
        // up bid button for product3 finish
        // image button for product1 start
        p1image.setOnClickListener(new View.OnClickListener() {
            // Tapping a live product image reloads that slot's text, caches and countdown.
            @Override
            public void onClick(View view) {
                p1data();
            }
        });
        // image button for product1 finish
        // image button for product2 start
        p2image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                p2data();
            }
        });
        // image button for product2 finish
        // image button for product3 start
        p3image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                p3data();
            }
        });
        // image button for product3 finish
        // up image button for product1 start
        up1image.setOnClickListener(new View.OnClickListener() {
            // Tapping a uProduct image reloads that slot's text; the image itself is not reloaded
            // here.
            @Override
            public void onClick(View view) {
                up1data();
            }
        });
        // up image button for product1 finish
        // up image button for product2 start
        up2image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                up2data();
            }
        });
        // up image button for product2 finish
        // up image button for product3 start
        up3image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                up3data();
            }
        });
        // up image button for product3 finish
        // gift button for product1
        productgiftbtn1.setOnClickListener(new View.OnClickListener() {
            // Gift toggle for slot 1. The first tap reads GiftPrice and then GiftName and shows
            // them, with the p2 gift image, in the price, title and image widgets; the next tap
            // reloads the product image and data.
            @Override
            public void onClick(View view) {
                animb(productgiftbtn1);
                // The flag is set before the reads, so a slot with no gift still counts as showing
                // it, and the following tap takes the restore branch.
                if (!gift1display) {
                    gift1display = true;
                    progressDialog.show();
                    p1Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // A missing GiftPrice node is handled the same way as a zero price: no
                            // gift.
                            if (dataSnapshot.getValue() != null) {
                                // Unboxes the stored number as an int for display.
                                int value = dataSnapshot.getValue(Integer.class);
                                if (value != 0) {
                                    // Overwrites the product price in the same widget; p1data puts
                                    // the product price back when the toggle is turned off.
                                    pricep1.setText("₹ " + value);
                                    // GiftName is read only after a nonzero price is found, so a
                                    // slot with a zero price keeps its product title.
                                    p1Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getValue() != null) {
                                                String value2 = String.valueOf(dataSnapshot.getValue(String.class));
                                                titlep1.setText(value2);
                                                // Loads the gift image into the product image button
                                                // with caching off, the same options as the product
                                                // image loader, so the next load does not reuse it.
                                                GlideApp.with(getActivity()).load(giftstorageReferencedp1)
                                                        .error(R.drawable.image_error)
                                                        .placeholder(R.drawable.image_loading)
                                                        .transition(withCrossFade())
                                                        .apply(skipMemoryCacheOf(true))
                                                        .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                        .into(p1image);
                                                progressDialog.cancel();
                                            } else {
                                                // A gift price with no gift name keeps the price
                                                // shown and marks the title instead.
                                                titlep1.setText("No Products");
                                                progressDialog.cancel();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            progressDialog.cancel();
                                        }
                                    });

                                } else {
                                    // The radish background marks the gift button of a slot that
                                    // has no gift.
                                    productgiftbtn1.setBackground(getResources().getDrawable(R.drawable.radish));
                                    progressDialog.cancel();
                                    Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                productgiftbtn1.setBackground(getResources().getDrawable(R.drawable.radish));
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
                    // Restores the product view; p1image reloads the p1 image and then calls
                    // p1data for the text and countdown.
                    gift1display = false;
                    p1image();
                }
            }
        });
        // gift button for product1
        // gift button for product2
        productgiftbtn2.setOnClickListener(new View.OnClickListener() {
            // Same gift toggle as slot 1 for slot 2, using its gift nodes and the Product2 gift
            // image.
            @Override
            public void onClick(View view) {
                animb(productgiftbtn2);
                if (!gift2display) {
                    gift2display = true;
                    progressDialog.show();
                    p2Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                int value = dataSnapshot.getValue(Integer.class);
                                if (value != 0) {
                                    pricep2.setText("₹ " + value);
                                    p2Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getValue() != null) {
                                                String value2 = String.valueOf(dataSnapshot.getValue(String.class));
                                                titlep2.setText(value2);
                                                GlideApp.with(getActivity()).load(giftstorageReferencedp2)
                                                        .error(R.drawable.image_error)
                                                        .placeholder(R.drawable.image_loading)
                                                        .transition(withCrossFade())
                                                        .apply(skipMemoryCacheOf(true))
                                                        .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                        .into(p2image);
                                                progressDialog.cancel();
                                            } else {
                                                titlep2.setText("No Products");
                                                progressDialog.cancel();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            progressDialog.cancel();
                                        }
                                    });

                                } else {
                                    productgiftbtn2.setBackground(getResources().getDrawable(R.drawable.radish));
                                    progressDialog.cancel();
                                    Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                productgiftbtn2.setBackground(getResources().getDrawable(R.drawable.radish));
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
                    gift2display = false;
                    p2image();
                }
            }
        });
        // gift button for product2
        // gift button for product3
        productgiftbtn3.setOnClickListener(new View.OnClickListener() {
            // Same gift toggle for slot 3, using its gift nodes and the Product3 gift image.
            @Override
            public void onClick(View view) {
                animb(productgiftbtn3);
                if (!gift3display) {
                    gift3display = true;
                    progressDialog.show();
                    p3Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                int value = dataSnapshot.getValue(Integer.class);
                                if (value != 0) {
                                    pricep3.setText("₹ " + value);
                                    p3Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getValue() != null) {
                                                String value2 = String.valueOf(dataSnapshot.getValue(String.class));
                                                titlep3.setText(value2);
                                                GlideApp.with(getActivity()).load(giftstorageReferencedp3)
                                                        .error(R.drawable.image_error)
                                                        .placeholder(R.drawable.image_loading)
                                                        .transition(withCrossFade())
                                                        .apply(skipMemoryCacheOf(true))
                                                        .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                        .into(p3image);
                                                progressDialog.cancel();
                                            } else {
                                                titlep3.setText("No Products");
                                                progressDialog.cancel();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            progressDialog.cancel();
                                        }
                                    });

                                } else {
                                    productgiftbtn3.setBackground(getResources().getDrawable(R.drawable.radish));
                                    progressDialog.cancel();
                                    Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                productgiftbtn3.setBackground(getResources().getDrawable(R.drawable.radish));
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
                    gift3display = false;
                    p3image();
                }
            }
        });
        // gift button for product3
        // up gift button for product1
        upgift1.setOnClickListener(new View.OnClickListener() {
            // Gift toggle for uProduct slot 1, built like the live slots' toggles but writing the
            // uProduct widgets.
            @Override
            public void onClick(View view) {
                animb(upgift1);
                // Shown before the flag check, so the restore branch shows it too; up1data,
                // reached through up1image, cancels it again.
                progressDialog.show();
                if (!ugift1display) {
                    ugift1display = true;
                    up1Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            if (dataSnapshot.getValue() != null) {
                                int value = dataSnapshot.getValue(Integer.class);
                                if (value != 0) {
                                    upricep1.setText("₹ " + value);
                                    up1Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getValue() != null) {
                                                String value2 = String.valueOf(dataSnapshot.getValue(String.class));
                                                utitlep1.setText(value2);
                                                GlideApp.with(getActivity()).load(ugiftstorageReferencedp1)
                                                        .error(R.drawable.image_error)
                                                        .placeholder(R.drawable.image_loading)
                                                        .transition(withCrossFade())
                                                        .apply(skipMemoryCacheOf(true))
                                                        .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                        .into(up1image);

                                                progressDialog.cancel();
                                            } else {
                                                utitlep1.setText("No Products");
                                                progressDialog.cancel();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            progressDialog.cancel();
                                        }
                                    });

                                } else {
                                    upgift1.setBackground(getResources().getDrawable(R.drawable.radish));
                                    progressDialog.cancel();
                                    Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                upgift1.setBackground(getResources().getDrawable(R.drawable.radish));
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
                    ugift1display = false;
                    up1image();
                }
            }
        });
        // up gift button for product1
        // up gift button for product2
        upgift2.setOnClickListener(new View.OnClickListener() {
            // Same gift toggle for uProduct slot 2.
            @Override
            public void onClick(View view) {
                animb(upgift2);
                if (!ugift2display) {
                    ugift2display = true;
                    progressDialog.show();
                    up2Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                int value = dataSnapshot.getValue(Integer.class);
                                if (value != 0) {
                                    upricep2.setText("₹ " + value);
                                    up2Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getValue() != null) {
                                                String value2 = String.valueOf(dataSnapshot.getValue(String.class));
                                                utitlep2.setText(value2);
                                                GlideApp.with(getActivity()).load(ugiftstorageReferencedp2)
                                                        .error(R.drawable.image_error)
                                                        .placeholder(R.drawable.image_loading)
                                                        .transition(withCrossFade())
                                                        .apply(skipMemoryCacheOf(true))
                                                        .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                        .into(up2image);
                                                progressDialog.cancel();
                                            } else {
                                                utitlep2.setText("No Products");
                                                progressDialog.cancel();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            progressDialog.cancel();
                                        }
                                    });

                                } else {
                                    upgift2.setBackground(getResources().getDrawable(R.drawable.radish));
                                    progressDialog.cancel();
                                    Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                upgift2.setBackground(getResources().getDrawable(R.drawable.radish));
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
                    ugift2display = false;
                    up2image();
                }
            }
        });
        // up gift button for product2
        // up gift button for product3
        upgift3.setOnClickListener(new View.OnClickListener() {
            // Same gift toggle for uProduct slot 3.
            @Override
            public void onClick(View view) {
                animb(upgift3);
                if (!ugift3display) {
                    ugift3display = true;
                    progressDialog.show();
                    up3Paticipationgiftpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                int value = dataSnapshot.getValue(Integer.class);
                                if (value != 0) {
                                    upricep3.setText("₹ " + value);
                                    up3Participationgiftref.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getValue() != null) {
                                                String value2 = String.valueOf(dataSnapshot.getValue(String.class));
                                                utitlep3.setText(value2);
                                                GlideApp.with(getActivity()).load(ugiftstorageReferencedp3)
                                                        .error(R.drawable.image_error)
                                                        .placeholder(R.drawable.image_loading)
                                                        .transition(withCrossFade())
                                                        .apply(skipMemoryCacheOf(true))
                                                        .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                        .into(up3image);
                                                progressDialog.cancel();
                                            } else {
                                                utitlep3.setText("No Products");
                                                progressDialog.cancel();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            progressDialog.cancel();
                                        }
                                    });

                                } else {
                                    upgift3.setBackground(getResources().getDrawable(R.drawable.radish));
                                    progressDialog.cancel();
                                    Toast.makeText(getActivity(), "No Gift!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                upgift3.setBackground(getResources().getDrawable(R.drawable.radish));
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
                    ugift3display = false;
                    up3image();
                }
            }
        });
        // up gift button for product3
        // Button Listeners finish
        return view;
    }

    /**
     * Flips one slot between its bidder list and its product view and returns the new flag for the
     * caller to store. Showing the list hides price and image and replaces the title; hiding it
     * brings them back and reloads all three live slots, which restores the title text that was
     * overwritten on the way in.
     */
    private boolean showbidders(boolean dbdisplay, TextView titlep, TextView pricep, ImageButton pimage, ListView listView) {
        if (!dbdisplay) {
            dbdisplay = true;
            titlep.setText("Last 5 Bidders!");
            pricep.setVisibility(View.GONE);
            pimage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            dbdisplay = false;
            pricep.setVisibility(View.VISIBLE);
            pimage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // All three live slots are reloaded whichever slot was toggled, and each reload also
            // restarts that slot's countdown from OverDate.
            p1data();
            p2data();
            p3data();
        }
        return dbdisplay;
    }

    /**
     * Loads uProduct slot 3 in two steps: read ID, and only when it is present and nonzero read
     * Title, Price and PerBidCost in parallel; otherwise mark the slot as not available. Unlike
     * the live slots, none of these values is cached for bidding.
     */
    private void up3data() {
        progressDialog.show();
        // The ID listener is also kept in valueEventListener1.
        up3ID.addListenerForSingleValueEvent(valueEventListener1 = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // getValue(Integer.class) is unboxed here, so the ID node is expected to hold
                    // a whole number; 0 and a missing node both lead to setNotavailable.
                    int pid = dataSnapshot.getValue(Integer.class);
                    if (pid != 0) {
                        upt3.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(String.class));
                                    utitlep3.setText(value);
                                } else {
                                    utitlep3.setText("No Products");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                utitlep3.setText("Error!");
                                utitlep3.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        // The reads are independent and may finish in any order, each writing only
                        // its own widget.
                        up3priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // Price is read as a whole number, so a stored 1500 shows as ₹
                                    // 1500.
                                    String value = String.valueOf(dataSnapshot.getValue(Integer.class));
                                    upricep3.setText("₹ " + value);
                                } else {
                                    upricep3.setText("₹ 00.00");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                upricep3.setText("Error!");
                                upricep3.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        up3perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // Per-bid cost keeps its decimal form, so a stored 2 shows as
                                    // Per Bid 2.0 Points.
                                    String value = String.valueOf(dataSnapshot.getValue(Double.class));
                                    uperbidcost3.setText("Per Bid " + value + " Points.");
                                } else {
                                    uperbidcost3.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                uperbidcost3.setText("Error!");
                                uperbidcost3.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        // Runs as soon as the reads are queued, so the dialog hides before their
                        // results arrive.
                        progressDialog.cancel();
                    } else {
                        // A zero ID disables the gift and image buttons through setNotavailable,
                        // which also cancels the dialog.
                        setNotavailable(utitlep3, upgift3, uperbidcost3, upricep3, up3image, getContext());
                    }
                } else {
                    setNotavailable(utitlep3, upgift3, uperbidcost3, upricep3, up3image, getContext());
                }
            }

            // A cancelled ID read only hides the dialog and leaves the widgets as they were.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Same two-step load as up3data, for uProduct slot 2.
     */
    private void up2data() {
        progressDialog.show();
        up2ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    int pid = dataSnapshot.getValue(Integer.class);
                    if (pid != 0) {
                        upt2.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(String.class));
                                    utitlep2.setText(value);
                                } else {
                                    utitlep2.setText("No Products");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                utitlep2.setText("Error!");
                                utitlep2.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        up2priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(Integer.class));
                                    upricep2.setText("₹ " + value);
                                } else {
                                    upricep2.setText("₹ 00.00");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                upricep2.setText("Error!");
                                upricep2.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        up2perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(Double.class));
                                    uperbidcost2.setText("Per Bid " + value + " Points.");
                                } else {
                                    uperbidcost2.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                uperbidcost2.setText("Error!");
                                uperbidcost2.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        progressDialog.cancel();
                    } else {
                        setNotavailable(utitlep2, upgift2, uperbidcost2, upricep2, up2image, getContext());
                    }
                } else {
                    setNotavailable(utitlep2, upgift2, uperbidcost2, upricep2, up2image, getContext());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Same two-step load as up3data, for uProduct slot 1.
     */
    private void up1data() {
        progressDialog.show();
        up1ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    int pid = dataSnapshot.getValue(Integer.class);
                    if (pid != 0) {
                        upt1.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(String.class));
                                    utitlep1.setText(value);
                                } else {
                                    utitlep1.setText("No Products");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                utitlep1.setText("Error!");
                                utitlep1.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        up1priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(Integer.class));
                                    upricep1.setText("₹ " + value);
                                } else {
                                    upricep1.setText("₹ 00.00");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                upricep1.setText("Error!");
                                upricep1.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        up1perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(Double.class));
                                    uperbidcost1.setText("Per Bid " + value + " Points.");
                                } else {
                                    uperbidcost1.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                uperbidcost1.setText("Error!");
                                uperbidcost1.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        progressDialog.cancel();
                    } else {

                        setNotavailable(utitlep1, upgift1, uperbidcost1, upricep1, up1image, getContext());
                    }
                } else {
                    setNotavailable(utitlep1, upgift1, uperbidcost1, upricep1, up1image, getContext());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Places one bid on live slot 3 through a chain of one-shot reads: the product ID, then the
     * user's points, then the writes. It needs perbidcost3totaling from p3data and uses
     * p3currentbidpriced when cached. Enough points lead to a deduction, a running total per
     * product ID, the highest-bidder and winner writes, three log pushes and a price raise of 0.1;
     * too few lead to the BuyPoints screen.
     */
    private void bidfor3() {
        progressDialog.show();
        p3ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    int pid = dataSnapshot.getValue(Integer.class);
                    // ID 0 means no product in the slot, so nothing is charged.
                    if (pid != 0) {
                        pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Without a loaded per-bid cost the charge is unknown, so the bid
                                // stops with nothing written.
                                if (perbidcost3totaling == null) {
                                    progressDialog.cancel();
                                    return;
                                }
                                // A user with no Points node is sent to buy points, the same as a
                                // user with too few.
                                if (dataSnapshot.getValue() != null) {
                                    Double userpoints = dataSnapshot.getValue(Double.class);
                                    // The balance must cover the full per-bid cost; with 5.0
                                    // points and a cost of 5.0 the bid goes through and leaves
                                    // 0.0.
                                    if (perbidcost3totaling <= userpoints) {
                                        // Example: 20.0 points and a per-bid cost of 2.5 give
                                        // 17.5, which is written back to Points.
                                        Double newpoints = userpoints - perbidcost3totaling;
                                        pointsref.setValue(newpoints);
                                        // The key joins the slot number and the product ID, so ID
                                        // 12 gives PointsOnP312 under this user.
                                        pointsonp3 = databaseReference.child("PointsOnP3" + pid);
                                        pointsonp3.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                // Adds this bid's cost to the running total, or
                                                // starts the total at the cost on the first bid for
                                                // this ID; with 7.5 stored and a cost of 2.5 the
                                                // total becomes 10.0.
                                                if (dataSnapshot.getValue() != null) {
                                                    Double p3points = dataSnapshot.getValue(Double.class) + perbidcost3totaling;
                                                    pointsonp3.setValue(p3points);
                                                } else {
                                                    pointsonp3.setValue(perbidcost3totaling);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                            }
                                        });
                                        // Otb Highest Bidder change
                                        if (pusername != null) {
                                            // With the name already cached, the highest bidder and
                                            // the winner for this product ID are written straight
                                            // away.
                                            p3HHbidder.setValue(pusername);
                                            winnersref.child("Product" + pid).setValue(uid);
                                        } else {
                                            // Without a cached name the Name node is read first,
                                            // and the highest-bidder and winner writes happen in
                                            // its callback.
                                            progressDialog.show();
                                            namedbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.getValue() != null) {
                                                        // The name read here is also cached for later bids.
                                                        pusername = String.valueOf(dataSnapshot.getValue(String.class));
                                                        p3HHbidder.setValue(pusername);
                                                        winnersref.child("Product" + pid).setValue(uid);
                                                        progressDialog.cancel();
                                                    } else {
                                                        progressDialog.cancel();
                                                        // For slot 3 a missing Name still records the bid,
                                                        // storing No Name! as the highest bidder and the uid
                                                        // as winner.
                                                        p3HHbidder.setValue("No Name!");
                                                        winnersref.child("Product" + pid).setValue(uid);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    progressDialog.cancel();
                                                    // A failed name read goes to checkdb, which re-sends
                                                    // the profile name and signs the user out if that
                                                    // update fails.
                                                    checkdb();
                                                }
                                            });
                                        }
                                        //Otb Highest Bidder change
                                        // Add to the product number bidders transaction start
                                        transactionsref.push().setValue(dateStringNow() + " Bid " + perbidcost3totaling + " Points.");
                                        // Entry for slot 3's BidderList; childEventListener3 adds
                                        // it to the visible list of five.
                                        bidderliatp3.push().setValue(dateStringNow()+ " " + pusername);
                                        // Logged under BidsOf<id> as "<name> <uid>", grouped by
                                        // product ID.
                                        biddersID.child("BidsOf"+pid).push().setValue(pusername+" "+uid);
                                        // Add to the product number bidders transaction finish
                                        p3ID.addListenerForSingleValueEvent(new ValueEventListener() {
                                            // The ID is read again here because the DueP3 key is
                                            // built from it.
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.getValue() != null) {
                                                    int value = dataSnapshot.getValue(Integer.class);
                                                    dueref3 = databaseReference.child("DueP3" + value);
                                                    if (p3currentbidpriced != null) {
                                                        // Uses the cached price, so no extra read is needed;
                                                        // a cached 4.0 is raised to about 4.1, written to
                                                        // CurrentBidPrice and DueP3<id>, and shown at once.
                                                        // Double addition of 0.1 is not exact, so the shown
                                                        // value can carry long decimals.
                                                        Double dueprice = p3currentbidpriced + 0.1;
                                                        p3currentbidprice.setValue(dueprice);
                                                        dueref3.setValue(dueprice);
                                                        currentproductcost3.setText("Current Price ₹ " + dueprice);
                                                    } else {
                                                        // No cached price yet: CurrentBidPrice is read and
                                                        // cached, then raised the same way. A missing node
                                                        // leaves the price unchanged and shows 0.
                                                        p3currentbidprice.addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot.getValue() != null) {
                                                                    p3currentbidpriced = dataSnapshot.getValue(Double.class);
                                                                    Double dueprice = p3currentbidpriced + 0.1;
                                                                    p3currentbidprice.setValue(dueprice);
                                                                    dueref3.setValue(dueprice);
                                                                    currentproductcost3.setText("Current Price ₹ " + dueprice);
                                                                } else {
                                                                    currentproductcost3.setText("Current Price ₹ 0");
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                                currentproductcost3.setText("Error!");
                                                                currentproductcost3.setTextColor(getResources().getColor(R.color.red_400));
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
                                        // Runs once the writes are queued, before the nested reads
                                        // return, so Done! can show before the price raise is
                                        // stored.
                                        progressDialog.cancel();
                                        Toast.makeText(getActivity(), "Done!", Toast.LENGTH_SHORT).show();
                                        // Reloads the slot so the new bidder, price and countdown
                                        // are read back.
                                        p3data();
                                    } else {
                                        // Too few points: nothing is written and the BuyPoints
                                        // screen opens.
                                        Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                        progressDialog.cancel();
                                        startActivity(new Intent(getContext(), BuyPoints.class));
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                    progressDialog.cancel();
                                    startActivity(new Intent(getContext(), BuyPoints.class));
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed points read is reported on the per-bid cost text in
                                // red.
                                perbidcost3.setText("Error!");
                                perbidcost3.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        // These run as soon as the points read is queued, not after it returns, so
                        // the slot reloads in parallel with the bid.
                        progressDialog.cancel();
                        p3data();
                    } else {
                        // ID 0: nothing is charged and only the dialog is hidden.
                        progressDialog.cancel();
                    }
                } else {
                    // Missing ID node: marks the slot unavailable with the same changes as
                    // setNotavailable, except that the per-bid text becomes 0.00 and there is no
                    // context check.
                    titlep3.setText("Not Available!");
                    productgiftbtn3.setEnabled(false);
                    perbidcost3.setText("0.00");
                    pricep3.setText("₹ 0.00");
                    p3image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    p3image.setEnabled(false);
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
     * Current local time in the same yyyy-MM-dd HH:mm:ss pattern used for OverDate, used to
     * timestamp the transaction and bidder-list entries. The fixed-width fields make these strings
     * sort as text in time order.
     */
    private String dateStringNow() {
        Date now = new Date();
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(now.getTime())).toString();
    }
    /**
     * Places one bid on live slot 2 through the same chain as bidfor3. Differences: a missing Name
     * charges and logs the bid but writes no highest bidder or winner, and the dialog is also
     * cancelled inside the price-raise callbacks.
     */
    private void bidfor2() {
        progressDialog.show();
        p2ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    int pid = dataSnapshot.getValue(Integer.class);
                    if (pid != 0) {
                        pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Stops with nothing written until p2data has cached the per-bid
                                // cost.
                                if (perbidcost2totaling == null) {
                                    progressDialog.cancel();
                                    return;
                                }
                                if (dataSnapshot.getValue() != null) {
                                    Double userpoints = dataSnapshot.getValue(Double.class);
                                    if (perbidcost2totaling <= userpoints) {
                                        Double newpoints = userpoints - perbidcost2totaling;
                                        pointsref.setValue(newpoints);
                                        pointsonp2 = databaseReference.child("PointsOnP2" + pid);
                                        pointsonp2.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.getValue() != null) {
                                                    Double p2points = dataSnapshot.getValue(Double.class) + perbidcost2totaling;
                                                    pointsonp2.setValue(p2points);
                                                } else {
                                                    pointsonp2.setValue(perbidcost2totaling);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                            }
                                        });
                                        // Otb Highest Bidder change
                                        if (pusername != null) {
                                            p2HHbidder.setValue(pusername);
                                            winnersref.child("Product" + pid).setValue(uid);
                                        } else {
                                            progressDialog.show();
                                            namedbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.getValue() != null) {
                                                        pusername = String.valueOf(dataSnapshot.getValue(String.class));
                                                        p2HHbidder.setValue(pusername);
                                                        winnersref.child("Product" + pid).setValue(uid);
                                                        progressDialog.cancel();
                                                    } else {
                                                        // No Name node: the bid is charged and logged, but
                                                        // HighestBidder and Winners keep their previous
                                                        // values.
                                                        progressDialog.cancel();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    progressDialog.cancel();
                                                    checkdb();
                                                }
                                            });
                                        }
                                        //Otb Highest Bidder change
                                        // Add to the product number bidders transaction start
                                        transactionsref.push().setValue(dateStringNow() + " Bid " + perbidcost2totaling + " Points.");
                                        // Entry for slot 2's BidderList, picked up by
                                        // childEventListener2.
                                        bidderliatp2.push().setValue(dateStringNow()+ " " +pusername);
                                        biddersID.child("BidsOf"+pid).push().setValue(pusername+" "+uid);

                                        // Add to the product number bidders transaction finish
                                        p2ID.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.getValue() != null) {
                                                    int value = dataSnapshot.getValue(Integer.class);
                                                    dueref2 = databaseReference.child("DueP2" + value);
                                                    if (p2currentbidpriced != null) {
                                                        Double dueprice = p2currentbidpriced + 0.1;
                                                        p2currentbidprice.setValue(dueprice);
                                                        dueref2.setValue(dueprice);
                                                        currentproductcost2.setText("Current Price ₹ " + dueprice);
                                                        // A cached 2.0 is raised to about 2.1 and stored on
                                                        // both nodes before the dialog hides.
                                                        progressDialog.cancel();
                                                    } else {
                                                        p2currentbidprice.addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot.getValue() != null) {
                                                                    p2currentbidpriced = dataSnapshot.getValue(Double.class);
                                                                    Double dueprice = p2currentbidpriced + 0.1;
                                                                    p2currentbidprice.setValue(dueprice);
                                                                    dueref2.setValue(dueprice);
                                                                    currentproductcost2.setText("Current Price ₹ " + dueprice);
                                                                    progressDialog.cancel();
                                                                } else {
                                                                    currentproductcost2.setText("Current Price ₹ 0");
                                                                    progressDialog.cancel();
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                                currentproductcost2.setText("Error!");
                                                                currentproductcost2.setTextColor(getResources().getColor(R.color.red_400));
                                                                progressDialog.cancel();
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    // A missing ID on the second read leaves the price
                                                    // and due nodes untouched.
                                                    progressDialog.cancel();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                progressDialog.cancel();
                                            }
                                        });
                                        // Shown as soon as the writes are queued, not after they
                                        // finish.
                                        Toast.makeText(getActivity(), "Done!", Toast.LENGTH_SHORT).show();
                                        p2data();
                                    } else {
                                        Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                        progressDialog.cancel();
                                        startActivity(new Intent(getContext(), BuyPoints.class));
                                    }
                                } else {
                                    progressDialog.cancel();
                                    Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                    progressDialog.cancel();
                                    startActivity(new Intent(getContext(), BuyPoints.class));
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                perbidcost2.setText("Error!");
                                perbidcost2.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });
                        // Runs without waiting for the points read, as in bidfor3.
                        progressDialog.cancel();
                        p2data();
                    } else {
                        progressDialog.cancel();
                    }
                } else {
                    titlep2.setText("Not Available!");
                    productgiftbtn2.setEnabled(false);
                    perbidcost2.setText("0.00");
                    pricep2.setText("₹ 0.00");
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
     * Places one bid on live slot 1 through the same chain as bidfor3. Differences: the
     * running-total callback also hides the dialog, a missing Name writes no highest bidder or
     * winner, and both too-few-points paths reload the slot before opening BuyPoints.
     */
    private void bidfor1() {
        progressDialog.show();
        p1ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {
                    int pid = dataSnapshot.getValue(Integer.class);
                    if (pid != 0) {
                        pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Stops with nothing written until p1data has cached
                                // perbidcost1totaling.
                                if (perbidcost1totaling == null) {
                                    progressDialog.cancel();
                                    return;
                                }
                                if (dataSnapshot.getValue() != null) {
                                    Double userpoints = dataSnapshot.getValue(Double.class);
                                    if (perbidcost1totaling <= userpoints) {
                                        Double newpoints = userpoints - perbidcost1totaling;
                                        pointsref.setValue(newpoints);
                                        pointsonp1 = databaseReference.child("PointsOnP1" + pid);
                                        pointsonp1.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.getValue() != null) {
                                                    Double p1points = dataSnapshot.getValue(Double.class) + perbidcost1totaling;
                                                    pointsonp1.setValue(p1points);
                                                    // With 4.0 already stored on PointsOnP1<id> and a
                                                    // cost of 1.5, the total becomes 5.5.
                                                    progressDialog.cancel();
                                                } else {
                                                    pointsonp1.setValue(perbidcost1totaling);
                                                    progressDialog.cancel();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                progressDialog.cancel();
                                            }
                                        });
                                        // Otb Highest Bidder change
                                        if (pusername != null) {
                                            p1HHbidder.setValue(pusername);
                                            winnersref.child("Product" + pid).setValue(uid);
                                        } else {
                                            progressDialog.show();
                                            namedbr.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.getValue() != null) {
                                                        pusername = String.valueOf(dataSnapshot.getValue(String.class));
                                                        p1HHbidder.setValue(pusername);
                                                        winnersref.child("Product" + pid).setValue(uid);
                                                        progressDialog.cancel();
                                                    } else {
                                                        // No Name node: HighestBidder and Winners are not
                                                        // written for this bid.
                                                        progressDialog.cancel();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    progressDialog.cancel();
                                                    checkdb();
                                                }
                                            });
                                        }
                                        //Otb Highest Bidder change
                                        // Add to the product number bidders transaction start
                                        transactionsref.push().setValue(dateStringNow() + " Bid " + perbidcost1totaling + " Points.");
                                        bidderliatp1.push().setValue(dateStringNow()+ " " +pusername);
                                        biddersID.child("BidsOf"+pid).push().setValue(pusername+" "+uid);
                                        // Add to the product number bidders transaction finish
                                        p1ID.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.getValue() != null) {
                                                    int value = dataSnapshot.getValue(Integer.class);
                                                    dueref1 = databaseReference.child("DueP1" + value);
                                                    if (p1currentbidpriced != null) {
                                                        Double dueprice = p1currentbidpriced + 0.1;
                                                        p1currentbidprice.setValue(dueprice);
                                                        dueref1.setValue(dueprice);
                                                        currentproductcost1.setText("Current Price ₹ " + dueprice);
                                                        progressDialog.cancel();
                                                    } else {
                                                        p1currentbidprice.addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot.getValue() != null) {
                                                                    p1currentbidpriced = dataSnapshot.getValue(Double.class);
                                                                    Double dueprice = p1currentbidpriced + 0.1;
                                                                    p1currentbidprice.setValue(dueprice);
                                                                    dueref1.setValue(dueprice);
                                                                    currentproductcost1.setText("Current Price ₹ " + dueprice);
                                                                    progressDialog.cancel();
                                                                } else {
                                                                    currentproductcost1.setText("Current Price ₹ 0");
                                                                    progressDialog.cancel();
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                                currentproductcost1.setText("Error!");
                                                                currentproductcost1.setTextColor(getResources().getColor(R.color.red_400));
                                                                progressDialog.cancel();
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
                                        // Toast and reload run right after the writes are queued.
                                        Toast.makeText(getActivity(), "Done!", Toast.LENGTH_SHORT).show();
                                        progressDialog.cancel();
                                        p1data();
                                    } else {
                                        // The slot is reloaded before the BuyPoints screen opens.
                                        p1data();
                                        Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                        progressDialog.cancel();
                                        startActivity(new Intent(getContext(), BuyPoints.class));
                                    }
                                } else {
                                    p1data();
                                    Toast.makeText(getActivity(), "Add Points!", Toast.LENGTH_SHORT).show();
                                    progressDialog.cancel();
                                    startActivity(new Intent(getContext(), BuyPoints.class));
                                    progressDialog.cancel();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                perbidcost1.setText("Error!");
                                perbidcost1.setTextColor(getResources().getColor(R.color.red_400));
                                progressDialog.cancel();
                            }
                        });

                        // Queued reload that does not wait for the points read.
                        progressDialog.cancel();
                        p1data();
                    } else {
                        progressDialog.cancel();
                    }
                } else {
                    titlep1.setText("Not Available!");
                    productgiftbtn1.setEnabled(false);
                    perbidcost1.setText("0.00");
                    pricep1.setText("₹ 0.00");
                    p1image.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
                    p1image.setEnabled(false);
                    progressDialog.cancel();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * onStop cancels the timers but keeps the objects, so a non-null timer means the slot had a
     * countdown. The data method reads OverDate again and starts a fresh countdown from the stored
     * end time, which also accounts for any time passed while stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The countdowns cancelled in onStop start again from the stored end times.
        if (timer1 != null) {
            p1data();
        }
        if (timer2 != null) {
            p2data();
        }
        if (timer3 != null) {
            p3data();
        }
    }

    /**
     * Stops the countdowns while the fragment is not visible, so no ticks update hidden views or
     * flags.
     */
    @Override
    public void onStop() {
        if (timer1 != null) {
            timer1.cancel();
        }
        if (timer2 != null) {
            timer2.cancel();
        }
        if (timer3 != null) {
            timer3.cancel();
        }

        super.onStop();
    }

    /**
     * Reads this user's Name once, caches it in pusername, then loads all six slots and their
     * images. Slot loading waits for the name so that bids and list entries have it. Each data
     * method runs again from the image loaders, which call it after starting the image load.
     */
    private void refresheverything() {
        progressDialog.show();
        namedbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // Name is cached before any slot loads.
                    pusername = String.valueOf(dataSnapshot.getValue(String.class));
                    progressDialog.cancel();
                    p1data();
                    p2data();
                    p3data();
                    up1data();
                    up2data();
                    up3data();
                    loadimages();
                    loadupimages();
                } else {
                    // A missing Name still lets the screen load, with No Name as the cached name.
                    pusername = "No Name";
                    p1data();
                    p2data();
                    p3data();
                    up1data();
                    up2data();
                    up3data();
                    loadimages();
                    loadupimages();
                    progressDialog.cancel();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.cancel();
                // A cancelled name read loads no slot and goes to checkdb, which can sign the user
                // out.
                checkdb();
            }
        });
    }

    /**
     * Loads the three uProduct images, each followed by its data reload.
     */
    private void loadupimages() {
        up1image();
        up2image();
        up3image();
    }

    /**
     * Loads the uProduct 2 p1 image with the memory cache skipped and disk caching off, so each
     * call fetches from Storage and a replaced file shows on the next load; then reloads the
     * slot's text.
     */
    private void up2image() {
        GlideApp.with(getActivity()).load(ustorageReferencedp2)
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_loading)
                .transition(withCrossFade())
                .apply(skipMemoryCacheOf(true))
                .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(up2image);
        up2data();
    }

    /**
     * Same image load for uProduct slot 1, then its data.
     */
    private void up1image() {
        GlideApp.with(getActivity()).load(ustorageReferencedp1)
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_loading)
                .transition(withCrossFade())
                .apply(skipMemoryCacheOf(true))
                .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(up1image);
        up1data();
    }

    /**
     * Same image load for uProduct slot 3, then its data.
     */
    private void up3image() {
        GlideApp.with(getActivity()).load(ustorageReferencedp3)
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_loading)
                .transition(withCrossFade())
                .apply(skipMemoryCacheOf(true))
                .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(up3image);
        up3data();
    }

    /**
     * Loads the three live slot images, each followed by its data reload.
     */
    private void loadimages() {
        p1image();
        p2image();
        p3image();
    }

    /**
     * Loads the slot 1 product image, uncached like the other loaders, and reloads its data. The
     * gift toggle also calls it to swap the gift image back for the product image.
     */
    private void p1image() {
        GlideApp.with(getActivity()).load(storageReferencedp)
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_loading)
                .transition(withCrossFade())
                .apply(skipMemoryCacheOf(true))
                .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(p1image);
        p1data();
    }

    /**
     * Same image load and data reload for slot 2.
     */
    private void p2image() {
        GlideApp.with(getActivity()).load(storageReferencedp2)
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_loading)
                .transition(withCrossFade())
                .apply(skipMemoryCacheOf(true))
                .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(p2image);
        p2data();
    }

    /**
     * Same image load and data reload for slot 3.
     */
    private void p3image() {
        GlideApp.with(getActivity()).load(storageReferencedp3)
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_loading)
                .transition(withCrossFade())
                .apply(skipMemoryCacheOf(true))
                .apply(diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(p3image);
        p3data();
    }

    /**
     * Fills live slot 3 after checking its ID, as up3data does, and also caches
     * perbidcost3totaling and p3currentbidpriced for bidfor3, shows the highest bidder and
     * restarts timer3 from OverDate. The six reads after the ID check run in parallel, each
     * touching only its own widget and cache.
     */
    private void p3data() {
        progressDialog.show();
        p3ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // The ID is unboxed as a whole number; 0 or a missing node marks the slot
                    // unavailable.
                    int pid = dataSnapshot.getValue(Integer.class);
                    if (pid != 0) {
                        pt3.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(String.class));
                                    titlep3.setText(value);
                                } else {
                                    titlep3.setText("No Products");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                titlep3.setText("Error!");
                                titlep3.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        p3priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // Whole-number price; ₹ 00.00 is shown only when Price is
                                    // missing.
                                    String value = String.valueOf(dataSnapshot.getValue(Integer.class));
                                    pricep3.setText("₹ " + value);
                                } else {
                                    pricep3.setText("₹ 00.00");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                pricep3.setText("Error!");
                                pricep3.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });

                        p3perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // Cached for bidfor3, which will not bid until this is set; a
                                    // missing node leaves any earlier cached value in place.
                                    Double value = dataSnapshot.getValue(Double.class);
                                    perbidcost3totaling = value;
                                    perbidcost3.setText("Per Bid " + value + " Points.");
                                } else {
                                    perbidcost3.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                perbidcost3.setText("Error!");
                                perbidcost3.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        // The highest bidder's name goes on the button that also toggles the
                        // bidder list.
                        p3HHbidder.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(String.class));
                                    currentproducthighestbidder3.setText(value);
                                } else {
                                    currentproducthighestbidder3.setText("No One!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproducthighestbidder3.setText("Error!");
                                currentproducthighestbidder3.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        p3currentbidprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    // Cached so the next bid can raise it without another read.
                                    p3currentbidpriced = dataSnapshot.getValue(Double.class);
                                    currentproductcost3.setText("Current Price ₹ " + p3currentbidpriced);
                                } else {
                                    currentproductcost3.setText("Current Price ₹ 0");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproductcost3.setText("Error!");
                                currentproductcost3.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        // Each read of OverDate cancels any running timer3 and starts a new one,
                        // so an end time moved by addtimesec takes effect here.
                        p3timertime.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = dataSnapshot.getValue(String.class);
                                    if (timer3 != null) {
                                        timer3.cancel();
                                        starttimer3(value);
                                    } else {
                                        starttimer3(value);
                                    }
                                } else {
                                    // A missing OverDate shows Over! but starts no timer.
                                    timeleft3.setText("Over!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed OverDate read is reported on the current price text.
                                currentproductcost3.setText("Error!");
                                currentproductcost3.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        // Hides the dialog as soon as the reads are queued.
                        progressDialog.cancel();
                    } else {
                        // ID 0: the slot is marked unavailable and its buttons disabled.
                        setNotavailable(titlep3, productgiftbtn3, perbidcost3, pricep3, p3image, getContext());
                    }
                } else {
                    setNotavailable(titlep3, productgiftbtn3, perbidcost3, pricep3, p3image, getContext());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });

    }

    /**
     * Moves a slot's OverDate later by extraseconds: reads the stored text, parses it with sdf,
     * adds 10 000 ms and writes it back in the same pattern. Example: an end time of 18:30:05
     * becomes 18:30:15 on the same day. The running countdown is left alone and follows the new
     * value when the slot's data method next reads OverDate.
     */
    public void addtimesec(DatabaseReference productTimeRef, TextView timeleft) {
        productTimeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing OverDate shows Over! on the slot's countdown and writes nothing.
                if (dataSnapshot.getValue() != null) {
                    String overdate = dataSnapshot.getValue(String.class);
                    Date overdatetime = null;
                    try {
                        // The stored text has to match sdf's pattern for the parse to give a date.
                        overdatetime = sdf.parse(overdate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long overmillis = overdatetime.getTime();
                    // extraseconds * 1000 is computed as an int before being added to the long; 10
                    // gives 10 000 ms.
                    long newovermillis = overmillis + extraseconds * 1000;
                    productTimeRef.setValue(DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(newovermillis)).toString());
                } else {
                    timeleft.setText("Over!");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Starts timer3 counting from now to OverDate, ticking once a second. The time left is split
     * into days, hours, minutes and seconds for display, and within the last ten seconds the text
     * turns red and timeleftofover3 follows the seconds so that a bid can extend the end.
     */
    private void starttimer3(String overdate) {

        try {
            sdf.parse(dateStringNow());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date overdatetime = null;
        try {
            overdatetime = sdf.parse(overdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Measured against the device clock. A past OverDate gives zero or less, and
        // CountDownTimer then calls onFinish at start without ticking.
        long millisleft = overdatetime.getTime() - System.currentTimeMillis();

        timer3 = new CountDownTimer(millisleft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long millis = millisUntilFinished;
                // Example: 3 725 000 ms left gives 3725 s, so seconds = 5, minutes = 62 % 60 = 2,
                // hours = 1 and days = 0, shown as 0:1:2:5.
                int seconds = (int) ((millis / 1000) % 60);
                int minutes = (int) ((millis / (1000 * 60)) % 60);
                int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
                // Days wrap at 30, so 31 days left shows as 1 day; no field is zero-padded.
                int days = (int) ((millis / (1000 * 60 * 60 * 24)) % 30);
                // Last-ten-seconds window: at 0:0:0:7 the text turns red and timeleftofover3
                // becomes 7, which is below extraseconds and lets the next bid extend the end.
                if (seconds <= 10 && minutes == 0 && hours == 0 && days == 0) {
                    timeleft3.setText(days + ":" + hours + ":" + minutes + ":" + seconds);
                    timeleftofover3 = seconds;
                    timeleft3.setTextColor(getResources().getColor(R.color.red_400));
                } else {
                    timeleft3.setText(days + ":" + hours + ":" + minutes + ":" + seconds);
                    timeleft3.setTextColor(getResources().getColor(R.color.zblack));
                    // Outside that window the text is black and the bid button gets the grey
                    // background, which also replaces the radish set by onFinish after a restart.
                    bidnow3.setBackground(getResources().getDrawable(R.drawable.grey_bg));
                }
                // Reset on every tick, so a timer restarted after an extension reopens bidding.
                timeoverboo3 = false;
            }

            // At the end bidding closes for the slot and the bid button turns radish until a later
            // OverDate restarts the timer.
            @Override
            public void onFinish() {
                timeleft3.setText("Time Over!");
                timeoverboo3 = true;
                bidnow3.setBackground(getResources().getDrawable(R.drawable.radish));
            }
        };
        timer3.start();
    }

    /**
     * Fills live slot 2 the same way p3data fills slot 3, caching perbidcost2totaling and
     * p2currentbidpriced and restarting timer2.
     */
    private void p2data() {
        progressDialog.show();
        p2ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    int pid = dataSnapshot.getValue(Integer.class);
                    if (pid != 0) {
                        pt2.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(String.class));
                                    titlep2.setText(value);
                                } else {
                                    titlep2.setText("No Products");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                titlep2.setText("Error!");
                                titlep2.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        p2priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(Integer.class));
                                    pricep2.setText("₹ " + value);
                                } else {
                                    pricep2.setText("₹ 00.00");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                pricep2.setText("Error!");
                                pricep2.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        p2perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Double value = dataSnapshot.getValue(Double.class);
                                    perbidcost2totaling = value;
                                    perbidcost2.setText("Per Bid " + value + " Points.");
                                } else {
                                    perbidcost2.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                perbidcost2.setText("Error!");
                                perbidcost2.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        p2HHbidder.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(String.class));
                                    currentproducthighestbidder2.setText(value);
                                } else {
                                    currentproducthighestbidder2.setText("No One!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproducthighestbidder2.setText("Error!");
                                currentproducthighestbidder2.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        p2currentbidprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    p2currentbidpriced = dataSnapshot.getValue(Double.class);
                                    currentproductcost2.setText("Current Price ₹ " + p2currentbidpriced);
                                } else {
                                    currentproductcost2.setText("Current Price ₹ 0");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproductcost2.setText("Error!");
                                currentproductcost2.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        p2timertime.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = dataSnapshot.getValue(String.class);
                                    if (timer2 != null) {
                                        timer2.cancel();
                                        starttimer2(value);
                                    } else {
                                        starttimer2(value);
                                    }
                                } else {
                                    timeleft2.setText("Over!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproductcost2.setText("Error!");
                                currentproductcost2.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });

                        progressDialog.cancel();
                    } else {
                        setNotavailable(titlep2, productgiftbtn2, perbidcost2, pricep2, p2image, getContext());
                    }
                } else {
                    setNotavailable(titlep2, productgiftbtn2, perbidcost2, pricep2, p2image, getContext());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });

    }

    /**
     * Same countdown as starttimer3 for slot 2, driving timeoverboo2 and timeleftofover2.
     */
    private void starttimer2(String overdate) {
        Date overdatetime = null;
        try {
            overdatetime = sdf.parse(overdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millisleft = overdatetime.getTime() - System.currentTimeMillis();
        timer2 = new CountDownTimer(millisleft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long millis = millisUntilFinished;
                int seconds = (int) ((millis / 1000) % 60);
                int minutes = (int) ((millis / (1000 * 60)) % 60);
                int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
                int days = (int) ((millis / (1000 * 60 * 60 * 24)) % 30);
                if (seconds <= 10 && minutes == 0 && hours == 0 && days == 0) {
                    timeleft2.setText(days + ":" + hours + ":" + minutes + ":" + seconds);
                    timeleftofover2 = seconds;
                    timeleft2.setTextColor(getResources().getColor(R.color.red_400));
                } else {
                    timeleft2.setText(days + ":" + hours + ":" + minutes + ":" + seconds);
                    timeleft2.setTextColor(getResources().getColor(R.color.zblack));
                    bidnow2.setBackground(getResources().getDrawable(R.drawable.grey_bg));
                }
                timeoverboo2 = false;
            }

            @Override
            public void onFinish() {
                timeleft2.setText("Time Over!");
                timeoverboo2 = true;
                bidnow2.setBackground(getResources().getDrawable(R.drawable.radish));
            }
        };
        timer2.start();
    }

    /**
     * Fills live slot 1 the same way p3data fills slot 3, caching perbidcost1totaling and
     * p1currentbidpriced and restarting timer1.
     */
    private void p1data() {
        progressDialog.show();
        p1ID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    int pid = dataSnapshot.getValue(Integer.class);
                    if (pid != 0) {
                        pt1.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(String.class));
                                    titlep1.setText(value);
                                } else {
                                    titlep1.setText("No Products");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                titlep1.setText("Error!");
                                titlep1.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        p1priceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(Integer.class));
                                    pricep1.setText("₹ " + value);
                                } else {
                                    pricep1.setText("₹ 00.00");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                pricep1.setText("Error!");
                                pricep1.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });

                        p1perbidpriceref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    Double value = dataSnapshot.getValue(Double.class);
                                    perbidcost1totaling = value;
                                    perbidcost1.setText("Per Bid " + value + " Points.");
                                } else {
                                    perbidcost1.setText("Per Bid 0 Points.");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                perbidcost1.setText("Error!");
                                perbidcost1.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });

                        p1HHbidder.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = String.valueOf(dataSnapshot.getValue(String.class));
                                    currentproducthighestbidder1.setText(value);
                                } else {
                                    currentproducthighestbidder1.setText("No One!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproducthighestbidder1.setText("Error!");
                                currentproducthighestbidder1.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        p1currentbidprice.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    p1currentbidpriced = dataSnapshot.getValue(Double.class);
                                    currentproductcost1.setText("Current Price ₹ " + p1currentbidpriced);
                                } else {
                                    currentproductcost1.setText("Current Price ₹ 0");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproductcost1.setText("Error!");
                                currentproductcost1.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        p1timertime.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    String value = dataSnapshot.getValue(String.class);
                                    if (timer1 != null) {
                                        timer1.cancel();
                                        starttimer1(value);
                                    } else {
                                        starttimer1(value);
                                    }
                                } else {
                                    timeleft1.setText("Over!");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                currentproductcost1.setText("Error!");
                                currentproductcost1.setTextColor(getResources().getColor(R.color.red_400));
                            }
                        });
                        progressDialog.cancel();
                    } else {
                        setNotavailable(titlep1, productgiftbtn1, perbidcost1, pricep1, p1image, getContext());
                    }
                } else {
                    setNotavailable(titlep1, productgiftbtn1, perbidcost1, pricep1, p1image, getContext());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Same countdown as starttimer3 for slot 1, driving timeoverboo1 and timeleftofover1.
     */
    private void starttimer1(String overdate) {
        Date overdatetime = null;
        try {
            overdatetime = sdf.parse(overdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millisleft = overdatetime.getTime() - System.currentTimeMillis();
        timer1 = new CountDownTimer(millisleft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long millis = millisUntilFinished;
                int seconds = (int) ((millis / 1000) % 60);
                int minutes = (int) ((millis / (1000 * 60)) % 60);
                int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
                int days = (int) ((millis / (1000 * 60 * 60 * 24)) % 30);
                if (seconds <= 10 && minutes == 0 && hours == 0 && days == 0) {
                    // Stored before the text is updated; the value is the same seconds count the
                    // other timers store.
                    timeleftofover1 = seconds;
                    timeleft1.setText(days + ":" + hours + ":" + minutes + ":" + seconds);
                    timeleft1.setTextColor(getResources().getColor(R.color.red_400));
                } else {
                    timeleft1.setText(days + ":" + hours + ":" + minutes + ":" + seconds);
                    timeleft1.setTextColor(getResources().getColor(R.color.zblack));
                    bidnow1.setBackground(getResources().getDrawable(R.drawable.grey_bg));
                }
                timeoverboo1 = false;
            }

            @Override
            public void onFinish() {
                timeleft1.setText("Time Over!");
                timeoverboo1 = true;
                bidnow1.setBackground(getResources().getDrawable(R.drawable.radish));
            }
        };
        timer1.start();
    }

    /**
     * Runs after a failed Name read: re-submits the user's current display name as a profile
     * update. If that update fails, the user is signed out, sent to Splash, and the hosting
     * activity finishes; if it succeeds only the dialog is hidden.
     */
    private void checkdb() {
        progressDialog.show();
        FirebaseUser muser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, no update is sent.
        if (muser != null) {
            final String name = muser.getDisplayName();
            // The name sent is the one already on the profile, so a successful update leaves the
            // profile as it was.
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .setDisplayName(name)
                    .build();
            muser.updateProfile(profileUpdates)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                FirebaseAuth.getInstance().signOut();
                                progressDialog.cancel();
                                Intent accountIntent = new Intent(getContext(), Splash.class);
                                startActivity(accountIntent);
                                // getActivity() is called after the update returns, so the
                                // fragment has to be attached at that point.
                                getActivity().finish();
                            } else {
                                progressDialog.cancel();
                            }
                        }
                    });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Marks a slot as empty: fixed texts, the gift and image buttons disabled, the image set to
     * bidicon, and the dialog hidden. The context check skips all of it once the fragment is
     * detached, since getResources() needs an attached fragment and callers pass getContext(),
     * which is null then.
     */
    private void setNotavailable(TextView titlep, Button productgiftbtn, TextView perbidcost, TextView pricep, ImageButton pimage, Context context) {
        if (context != null) {
            titlep.setText("Not Available!");
            productgiftbtn.setEnabled(false);
            perbidcost.setText("No One!");
            pricep.setText("₹ 0.00");
            pimage.setImageDrawable(getResources().getDrawable(R.drawable.bidicon));
            pimage.setEnabled(false);
            progressDialog.cancel();
        }
    }

    /**
     * Tears down what onCreateView set up: timers, bidder lists and child listeners. The lists are
     * cleared because they outlive the view, and the listeners registered on the next onCreateView
     * deliver the latest five entries again, which would otherwise be added twice.
     */
    @Override
    public void onDestroyView() {
        if (timer1 != null) {
            timer1.cancel();
        }
        if (timer2 != null) {
            timer2.cancel();
        }
        if (timer3 != null) {
            timer3.cancel();
        }
        // Cleared before the listeners are removed, with each adapter told so it shows the empty
        // list.
        list1.clear();
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }
        list2.clear();
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        list3.clear();
        if (adapter3 != null) {
            adapter3.notifyDataSetChanged();
        }
        // Detaching stops callbacks that would write to the destroyed views and to the lists.
        bidderliatp3.removeEventListener(childEventListener3);
        bidderliatp2.removeEventListener(childEventListener2);
        bidderliatp1.removeEventListener(childEventListener1);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Plays the button press animation on the given button; the bid, gift and highest-bidder click
     * handlers call it first.
     */
    public void animb(Button button) {
        final Animation myAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.button_press_anim);
        button.startAnimation(myAnimation);
    }
}
