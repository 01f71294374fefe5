/*
 * Runs a checkout screen. It loads the user's cart from the server, keeps only the course passed
 * in the launch extras when one is given, lists the items with their summed price, and fills state
 * and country from a reverse-geocoded device location. Choosing PayPal in the radio group opens
 * the Braintree drop-in screen, and a successful result sends a purchase order built from the cart
 * totals, the location text and the payment type. Both server calls share the resultCallback
 * field, and each call sets its own handler before creating its VolleyService.
 */
package com.calvatix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.calvatix.R;
import com.calvatix.adapter.CartCheckoutListAdapter;
import com.calvatix.model.CartList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.CameraUtils;
import com.calvatix.utility.GPSTracker;
import com.calvatix.utility.Preference;
import com.calvatix.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends AppCompatActivity {
    private static final String TAG = "CheckoutActviity";
    Toolbar toolbarCheckout;
    EditText etStateName, etCountryName;
    RecyclerView rvCartCoursesList;
    CartCheckoutListAdapter cartCheckoutListAdapter;
    Context context;
    ProgressDialog progressDialog;
    VolleyService mVolleyService;
    LocationManager locationManager;
    /**
     * Stays null when the activity starts with no extras, and then every cart item is kept; when
     * extras exist, getInt returns 0 for a missing key, so the value is then 0 rather than null.
     */
    Integer courseID;
    private IResult resultCallback;
    private GPSTracker gps;
    Intent payPalIntent;
    TextView tvTotalAmount;
    private Gson gson = new Gson();
    ArrayList<CartList> cartLists = new ArrayList<>();
    /**
     * Course ids are appended here by getSumofAllitems and then joined into courseTotalID for the
     * order request.
     */
    List<String> courseIds = new ArrayList<>();
    /**
     * Holds the payment method nonce from the drop-in result, which is sent as transaction_id.
     */
    String stringTransactionID = "";
    private RadioGroup radioGroup;
    RadioButton rb;
    /**
     * Stays empty until the PayPal button is chosen, which sets it to "1" before the payment
     * screen opens.
     */
    String paymentType = "";
    int totalItem;
    String courseTotalID = "", stringTotalCourseAmt;

    /**
     * Ties the drop-in launch to its result, so onActivityResult ignores results that carry any
     * other request code.
     */
    int BRAINTREE_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_actviity);
        context = this;

        etStateName = findViewById(R.id.tvStateName);
        etCountryName = findViewById(R.id.tvCountryName);
        rvCartCoursesList = findViewById(R.id.rvCartCoursesList);
        radioGroup = findViewById(R.id.radioGroup);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);

        // The course id is read before the cart request below, because the cart filter compares
        // each item against it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            courseID = bundle.getInt("courseID");
        }
        toolbarCheckout = findViewById(R.id.toolbarCheckout);
        toolbarCheckout.setTitle(getString(R.string.checkout));
        setSupportActionBar(toolbarCheckout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Location lookup runs alongside the cart request; the state and country fields only
        // matter once an order is posted.
        requestLocationPermission();
        // The group is cleared before the listener is attached, so this reset cannot launch a
        // payment.
        radioGroup.clearCheck();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                rb = group.findViewById(checkedId);
                if (rb != null) {
                    // Only a button whose label is exactly "PayPal" starts a payment; any other
                    // choice leaves paymentType unchanged and opens nothing.
                    if (rb.getText().equals("PayPal")) {
                        paymentType = "1";
                        DropInRequest dropInRequest = new DropInRequest()
                                .clientToken("YOUR_BRAINTREE_CLIENT_TOKEN");

                        startActivityForResult(dropInRequest.getIntent(CheckoutActivity.this),
                                BRAINTREE_REQUEST_CODE);
                    }
                }
            }
        });
        // The cart request starts last, after the views it fills have been found.
        getCoursesList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the drop-in result is handled here; the three branches cover success, cancel, and
        // any other result code.
        if (requestCode == BRAINTREE_REQUEST_CODE) {
            if (RESULT_OK == resultCode) {
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                // The nonce from the chosen payment method becomes the transaction id, and
                // orderCourse then reads it through getParamsPurchaseOrder.
                stringTransactionID = result.getPaymentMethodNonce().getNonce();

                Log.d("getTransactionID", "" + stringTransactionID);
                orderCourse();
            } else if (resultCode == RESULT_CANCELED) {
                Utils.showDialog(CheckoutActivity.this, getString(R.string.payment_cancel));
            } else {
                // handle errors here, an exception may be available in the result intent
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                // For any result code other than OK or cancelled, the error extra is read and only
                // a log line is written; the user sees no dialog.
                Log.d("TAG", " error exception");
            }
        }
    }

    private void orderCourse() {
        // The handler must be set before the service is built, because the VolleyService is given
        // whatever resultCallback holds at that moment.
        initCallPurchaseOrder();
        mVolleyService = new VolleyService(resultCallback, CheckoutActivity.this);
        mVolleyService.postStringRequest(CheckoutActivity.this, "POST", "https://academy.example/api/users/purchase_order", getParamsPurchaseOrder(), HomeActivity.TOKEN);
    }

    /**
     * Sends a single form field, "data", whose value is the whole order as a JSON string. For
     * example, with cart ids 3 and 7, a total of 350 and fields "Ontario" and "Canada", it sends
     * course_id "3,7", amount "350", location "Ontario,Canada" and quantity "2".
     */
    private Map<String, String> getParamsPurchaseOrder() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("course_id", courseTotalID);
            jsonObject.put("buyer_id", Preference.getInstance(CheckoutActivity.this).getString("user_id"));
            jsonObject.put("amount", stringTotalCourseAmt);
            jsonObject.put("payment_type", paymentType);
            jsonObject.put("transaction_id", stringTransactionID);
            jsonObject.put("location", etStateName.getText().toString()+","+etCountryName.getText().toString());
            jsonObject.put("quantity", String.valueOf(totalItem));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", jsonObject.toString());
        Log.d("getData", "fd - " + jsonObject.toString());
        return params;
    }

    private void initCallPurchaseOrder() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("getPurchaseORder", "fd -" + response);
                    String responseStatus = jsonObject.getString("response_status");
                    String responseMessage = jsonObject.getString("response_msg");
                    // The status is compared without regard to case. On success, a dialog's action
                    // sends the user back to HomeActivity on its Courses section, and
                    // FLAG_ACTIVITY_CLEAR_TOP clears the activities above it.
                    if (responseStatus.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(CheckoutActivity.this, responseMessage, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CheckoutActivity.this, HomeActivity.class);
                                intent.putExtra("callFrag", "Courses");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        Utils.showDialog(CheckoutActivity.this, responseMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network failures go to the shared error helper as the error's text, for both the
                // order call and the cart call.
                Utils.getErrors(CheckoutActivity.this, error.toString());
            }
        };
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the settings screen opened by showPermissionsAlert restarts the
        // activity, so providers and permissions are checked again here.
        requestLocationPermission();
    }

    private void getCoursesList() {
        initCallbackGetCartListData();
        mVolleyService = new VolleyService(resultCallback, CheckoutActivity.this);
        mVolleyService.getStringRequest(CheckoutActivity.this, "GET", "https://academy.example/api/users/cart", getParamsCartList(), HomeActivity.TOKEN);
    }

    private void initCallbackGetCartListData() {
        // The list is emptied when the callback is set, before any response comes back, so a new
        // load never adds to items already shown.
        if (cartLists != null) {
            cartLists.clear();
        }
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseStatus = jsonObject.getString("response_status");
                    String responseMessage = jsonObject.getString("response_msg");
                    if (responseStatus.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            CartList cartList = gson.fromJson(jsonItem.toString(), CartList.class);
                            // With a course id from the extras, only the matching cart item is
                            // kept; with no id, every item is kept. The match uses equals, so it
                            // depends on getCourseId returning a matching boxed type.
                            if (courseID != null && courseID.equals(cartList.getCourseId())) {
                                cartLists.add(cartList);
                            } else if (courseID == null) {
                                cartLists.add(cartList);
                            }
                        }
                        // A new adapter and layout manager are attached on each successful load,
                        // and the total is then worked out from the filtered list.
                        cartCheckoutListAdapter = new CartCheckoutListAdapter(cartLists, CheckoutActivity.this);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(CheckoutActivity.this);
                        rvCartCoursesList.setLayoutManager(layoutManager);
                        rvCartCoursesList.setAdapter(cartCheckoutListAdapter);
                        getSumofAllitems();
                    } else {
                        Utils.dialog(CheckoutActivity.this, responseMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(CheckoutActivity.this, error.toString());
            }
        };
    }

    private Map<String, String> getParamsCartList() {
        // The cart GET sends no parameters; the user is identified only by the token passed with
        // the request.
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void requestLocationPermission() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // When both the GPS and network providers are off, the settings alert is shown at once,
        // and no permission request is made.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showPermissionsAlert();
        } else {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted()) {
                                getLocation();
                            }
                            // check for permanent denial of any permission
                            else if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionsAlert();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                       PermissionToken token) {
                            // Moves straight on to the system prompt, and no rationale is shown.
                            token.continuePermissionRequest();
                        }
                    }).check();

        }
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showPermissionsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_required))
                .setMessage(getString(R.string.location_need_permission))
                .setPositiveButton(getString(R.string.goto_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the settings screen through CameraUtils; onRestart then checks
                        // location again when the user comes back.
                        CameraUtils.openSettings(CheckoutActivity.this);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void getLocation() {
        gps = new GPSTracker(CheckoutActivity.this);
        if (gps.canGetLocation()) {
            progressDialog = new ProgressDialog(CheckoutActivity.this);
            progressDialog.setMessage(getString(R.string.getting_location));
            progressDialog.show();

            try {
                Geocoder geocoder = new Geocoder(CheckoutActivity.this, Locale.getDefault());
                // Asks for at most one address for the current latitude and longitude. The country
                // name and admin area (the state or province) of that address fill the two text
                // fields.
                List<Address> addresses = geocoder.getFromLocation(gps.getLatitude(),
                        gps.getLongitude(), 1);

                if (addresses != null && addresses.size() > 0) {
                    String Country = addresses.get(0).getCountryName();
                    String State = addresses.get(0).getAdminArea();
                    progressDialog.dismiss();
                    etCountryName.setText(Country);
                    etStateName.setText(State);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismissing here as well closes the progress dialog when geocoding throws an
            // exception or finds no address.
            progressDialog.dismiss();
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    public void getSumofAllitems() {
        try {
            // totalItem is the filtered cart size and is later sent as quantity.
            totalItem = cartLists.size();
            int totalAmount = 0;
            for (int index = 0; index < totalItem; index++) {
                CartList cartList = cartLists.get(index);
                courseIds.add(cartLists.get(index).getCourseId().toString());
                // Rejoined on each pass, so after the loop it holds every id in list order, for
                // example "3,7" for ids 3 then 7.
                courseTotalID = TextUtils.join(",", courseIds);
                Log.d(TAG, "getTotalID - " + courseTotalID);
                try {
                    // Prices are parsed as whole numbers, so a price such as "9.99", or a missing
                    // one, throws an exception that is caught here; that item then adds nothing.
                    // Prices "100" and "250" give 350.
                    totalAmount += Integer.parseInt(cartList.getTotalPrice());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            stringTotalCourseAmt = totalAmount + "";
            // The label is the currency string resource followed by the integer total.
            tvTotalAmount.setText(getString(R.string.doller) + stringTotalCourseAmt);
            Log.d(TAG, "getTotalAmt -" + stringTotalCourseAmt);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like Back, so it returns to the previous screen rather than to a fixed
        // parent.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
