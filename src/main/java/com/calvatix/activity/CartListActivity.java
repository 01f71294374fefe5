/*
 * Shows the user's cart, wish list and saved-for-later courses, each fetched from its own GET
 * endpoint with the shared HomeActivity.TOKEN. onCreate wires the views, then starts the three
 * requests; each request first installs a fresh callback in the shared resultCallback field, then
 * builds a VolleyService with it. Each callback parses its reply into its own list, binds a new
 * adapter and toggles an empty-state label. The cart callback also calls getSumofAllitems, which
 * shows the count and total and stores "cart_count"; checkout opens only for a non-empty cart.
 */
package com.calvatix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.adapter.CartListAdapter;
import com.calvatix.adapter.SavedForLaterListAdapter;
import com.calvatix.adapter.WishListAdapter;
import com.calvatix.model.CartList;
import com.calvatix.model.WishList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Preference;
import com.calvatix.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartListActivity extends AppCompatActivity {

    private static final String TAG = "CartListActivity";
    Toolbar toolbarCart;
    TextView tvTotalAmount, tvHideCodes, tvShowCodes, tvCouponCode, tvNoOfCoursesCart;
    TextView tvNoData, tvDataSaveForLater, tvDataWishList;
    Button btnApply, btnCheckout;
    EditText etCouponCode;
    ImageView ivCloseCoupon;

    LinearLayout linearCoupon;
    RecyclerView rvCartList, rvSavedForLaterList, rvWishList;
    CartListAdapter cartListAdapter;
    SavedForLaterListAdapter savedForLaterListAdapter;
    WishListAdapter wishListAdapter;
    VolleyService mVolleyService;
    /**
     * Reassigned by each initCallback method; every VolleyService is given the value current at
     * its construction, so the three requests carry different callbacks.
     */
    private IResult resultCallback;
    private Gson gson = new Gson();
    /**
     * Filled by the cart callback and read by getSumofAllitems and the checkout button, so it
     * reflects the last successful cart reply.
     */
    ArrayList<CartList> cartLists = new ArrayList<>();
    /**
     * Holds CartList items too, since saved-for-later entries are parsed with the cart's model.
     */
    ArrayList<CartList> cartListsSavedForLater = new ArrayList<>();
    ArrayList<WishList> wishListArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_list);

        //...Init the all views
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvHideCodes = findViewById(R.id.tvHideCodes);
        tvShowCodes = findViewById(R.id.tvShowCodes);
        tvCouponCode = findViewById(R.id.tvCouponCode);
        tvNoOfCoursesCart = findViewById(R.id.tvNoOfCoursesCart);
        tvNoData = findViewById(R.id.tvNoData);
        tvDataSaveForLater = findViewById(R.id.tvDataSaveForLater);
        tvDataWishList = findViewById(R.id.tvDataWishList);
        linearCoupon = findViewById(R.id.linearCoupon);
        btnApply = findViewById(R.id.btnApply);
        btnCheckout = findViewById(R.id.btnCheckout);
        etCouponCode = findViewById(R.id.etCouponCode);
        ivCloseCoupon = findViewById(R.id.ivCloseCoupon);

        rvCartList = findViewById(R.id.rvCartList);
        rvSavedForLaterList = findViewById(R.id.rvSavedForLaterList);
        rvWishList = findViewById(R.id.rvWishList);

        toolbarCart = findViewById(R.id.toolbarCart);
        // The title is set before setSupportActionBar so the action bar shows it; the up arrow
        // enabled below is handled in onSupportNavigateUp.
        toolbarCart.setTitle(getString(R.string.checkout));
        setSupportActionBar(toolbarCart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //... Hide/Show Coupon Click
        tvShowCodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvShowCodes.setVisibility(View.GONE);
                tvHideCodes.setVisibility(View.VISIBLE);
                linearCoupon.setVisibility(View.VISIBLE);
            }
        });

        tvHideCodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvShowCodes.setVisibility(View.VISIBLE);
                tvHideCodes.setVisibility(View.GONE);
                linearCoupon.setVisibility(View.GONE);
            }
        });

        //...Checkout Button Click
        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the list as last loaded from the server, so before the cart reply
                // arrives it is empty and checkout only shows a toast.
                if (cartLists.size()!=0){
                    startActivity(new Intent(CartListActivity.this, CheckoutActivity.class));
                } else {
                    Toast.makeText(CartListActivity.this, R.string.no_courses_cart, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The three requests start back to back and their replies may arrive in any order; each
        // callback updates its own list, adapter and labels.
        getCartList();
        getWishList();
        getSaveForLaterList();

    }


    /*--------Get Saved For Later List Data------------------
     API_METHOD - GET
     */
    private void getSaveForLaterList() {
        // The callback is built before the VolleyService so the service gets the saved-for-later
        // callback rather than the one left by the previous call.
        initCallbackGetSavedForLaterData();
        mVolleyService = new VolleyService(resultCallback, CartListActivity.this);
        mVolleyService.getStringRequest(CartListActivity.this, "GET", "https://courses.example/api/users/later_coursesList",
                getParamsCartList(), HomeActivity.TOKEN);
    }

    /*-------------Get Cart List Data-------------
    API_METHOD - GET
     */
    private void getCartList() {
        initCallbackGetCartListData();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.getStringRequest(this, "GET", "https://courses.example/api/users/cart",
                getParamsCartList(), HomeActivity.TOKEN);
    }

    /*-------------Get WishList  Data-------------
    API_METHOD - GET
     */
    private void getWishList() {
        initCallbackGetWishListData();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.getStringRequest(this, "GET", "https://courses.example/api/users/Wishlist",
                getParamsCartList(), HomeActivity.TOKEN);
    }

    /**
     * All three GET requests send this empty map, so they carry no parameters besides the token
     * argument.
     */
    private Map<String, String> getParamsCartList() {
        HashMap<String, String> params = new HashMap<String, String>();
        return params;
    }


    private void initCallbackGetCartListData() {
        // The list is cleared when the callback is built, before the request goes out, so a
        // repeated call starts from an empty list instead of appending duplicates.
        if (cartLists != null) {
            cartLists.clear();
        }
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String stringResponseStatus = jsonObject.getString("response_status");
                    String stringResponseMsg = jsonObject.getString("response_msg");

                    if (stringResponseStatus.equalsIgnoreCase("success")) {
                        // Gson maps each array element onto CartList fields by name; an empty
                        // array leaves the list empty and leads to the no-courses label below.
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            CartList cartItem = gson.fromJson(jsonItem.toString(), CartList.class);
                            cartLists.add(cartItem);
                        }

                        // A new adapter and layout manager are set on every successful reply
                        // instead of notifying an existing adapter.
                        cartListAdapter = new CartListAdapter(cartLists, CartListActivity.this);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(CartListActivity.this);
                        rvCartList.setLayoutManager(layoutManager);
                        rvCartList.setAdapter(cartListAdapter);

                        // The total, the course count and the stored cart_count are refreshed for
                        // an empty cart too.
                        if (cartLists.size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText(R.string.no_courses_cart);
                            getSumofAllitems();
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            getSumofAllitems();
                        }


                    } else {
                        // A non-success status shows the empty label but leaves the total, the
                        // count and the stored cart_count as they were.
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText(R.string.no_courses_cart);
                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing key ends parsing here; items added before the
                    // failure stay in the list but are not bound to the view.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Volley failures are passed as text to Utils.getErrors; the labels are left
                // unchanged.
                String errorString = error.toString();
                Utils.getErrors(CartListActivity.this, errorString);
            }
        };
    }


    private void initCallbackGetWishListData() {
        // Cleared up front for the same reason as the cart list, so repeated loads do not
        // duplicate entries.
        if (wishListArray != null) {
            wishListArray.clear();
        }
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String stringResponseStatus = jsonObject.getString("response_status");
                    String stringResponseMsg = jsonObject.getString("response_msg");

                    if (stringResponseStatus.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            WishList wishList = gson.fromJson(jsonItem.toString(), WishList.class);
                            wishListArray.add(wishList);
                        }

                        wishListAdapter = new WishListAdapter(wishListArray, CartListActivity.this);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(CartListActivity.this);
                        rvWishList.setLayoutManager(layoutManager);
                        rvWishList.setAdapter(wishListAdapter);

                        // Only the wish-list label is toggled here; this reply does not touch the
                        // cart total or count.
                        if (wishListArray.size() == 0) {
                            tvDataWishList.setVisibility(View.VISIBLE);
                            tvDataWishList.setText(R.string.no_courses_wishlist);
                        } else {
                            tvDataWishList.setVisibility(View.GONE);
                        }

                    } else {
                        tvDataWishList.setVisibility(View.VISIBLE);
                        tvDataWishList.setText(R.string.no_courses_wishlist);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                String errorString = error.toString();
                Utils.getErrors(CartListActivity.this, errorString);
            }
        };
    }


    private void initCallbackGetSavedForLaterData() {
        // Cleared before the request, as with the cart list.
        if (cartListsSavedForLater != null) {
            cartListsSavedForLater.clear();
        }
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String stringResponseStatus = jsonObject.getString("response_status");
                    String stringResponseMsg = jsonObject.getString("response_msg");

                    if (stringResponseStatus.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            CartList cartList = gson.fromJson(jsonItem.toString(), CartList.class);
                            cartListsSavedForLater.add(cartList);
                        }

                        savedForLaterListAdapter = new SavedForLaterListAdapter(cartListsSavedForLater, CartListActivity.this);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(CartListActivity.this);
                        rvSavedForLaterList.setLayoutManager(layoutManager);
                        rvSavedForLaterList.setAdapter(savedForLaterListAdapter);

                        // Same empty-state rule as the cart, using the saved-for-later label and
                        // message.
                        if (cartListsSavedForLater.size() == 0) {
                            tvDataSaveForLater.setVisibility(View.VISIBLE);
                            tvDataSaveForLater.setText(R.string.no_saved_later_list);
                        } else {
                            tvDataSaveForLater.setVisibility(View.GONE);
                        }

                    } else {
                        tvDataSaveForLater.setVisibility(View.VISIBLE);
                        tvDataSaveForLater.setText(R.string.no_saved_later_list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                String errorString = error.toString();
                Utils.getErrors(CartListActivity.this, errorString);
            }
        };
    }

    /**
     * Reads cartLists only and sends no request, so the figures reflect the last cart reply.
     */
    public void getSumofAllitems() {
        //...Sum the prices of the courses in the cart
        try {
            String cartCount = String.valueOf(cartLists.size());
            tvNoOfCoursesCart.setText(cartCount + " " + getString(R.string.cources_in_cart));
            // The count is stored as a string under "cart_count" in Preference; an empty cart
            // stores "0".
            Preference.getInstance(this).putString("cart_count", cartCount);

            int totalAmount = 0;
            for (int i = 0; i < cartLists.size(); i++) {
                CartList courseList = cartLists.get(i);
                try {
                    // Prices are summed as whole numbers: a price that Integer.parseInt rejects,
                    // such as "499.00" or null, is logged and skipped, so prices "499", "499.00"
                    // and "299" give 798.
                    int price = Integer.parseInt(courseList.getTotalPrice());
                    totalAmount = totalAmount + price;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //..Set Total Amount to Label
            tvTotalAmount.setText(getString(R.string.Rs) + totalAmount);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button; the result of the super call is then
        // returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch is checked, so a gesture that starts inside the field keeps its
        // focus.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, matching getGlobalVisibleRect, so a tap
                // outside the visible area of the focused field clears focus and hides the
                // keyboard.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view under it.
        return super.dispatchTouchEvent(ev);
    }
}
