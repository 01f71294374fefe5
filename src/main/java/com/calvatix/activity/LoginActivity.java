/*
 * A login screen that reads an email and password, shows a dialog if either is empty, and
 * otherwise posts both through VolleyService as one "data" form field holding JSON text. On a
 * "success" status, the response_data object is parsed into UserData and saved to Preference under
 * user_detail, user_id and token. The token is also copied into HomeActivity.TOKEN, and
 * HomeActivity is opened on a cleared task; any other status shows the server's message.
 * initCallback must run before the VolleyService is built, because the service is given the
 * callback when it is created. A tap outside a focused EditText clears its focus and hides the
 * keyboard.
 */
package com.calvatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.model.UserData;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Preference;
import com.calvatix.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    Context context;
    TextView tvJoin, tvForget, tvLogin, tvGuestUser;
    ImageView ivBack;
    EditText etEmail, etPassword;
    Gson gson = new Gson();
    /**
     * Hold the values read on the latest login tap; getParamsLogin reads these fields rather than
     * the views, so they must be set before callWS runs.
     */
    String email = "";
    String password = "";

    VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = LoginActivity.this;

        tvForget = findViewById(R.id.tvForget);
        tvJoin = findViewById(R.id.tvJoin);
        tvLogin = findViewById(R.id.tvLogin);
        ivBack = findViewById(R.id.ivBack);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);

        tvLogin.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvJoin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivBack: // Back Button Clicked
                finish();
                break;

            case R.id.tvForget: // Forget password TextView Clicked
                Intent intent = new Intent(context, ForgetPasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.tvJoin: // Join Button Clicked
                Intent intentJoin = new Intent(context, RegisterActivity.class);
                startActivity(intentJoin);
                break;

            case R.id.tvLogin: // Login Button Clicked

                email = etEmail.getText().toString();
                password = etPassword.getText().toString();

                // The check is an exact match with the empty string, so a field holding only
                // spaces passes and goes on to callWS.
                if (email.equals("")) {
                    Utils.showDialog(context, getResources().getString(R.string.email_error));
                } else if (password.equals("")) {
                    Utils.showDialog(context, getResources().getString(R.string.pass_error));
                } else {
                    callWS();
                }

                break;

            default:
                break;

        }

    }

    private void callWS() {

        // The service takes resultCallback when constructed on the next lines, so the callback has
        // to exist before then.
        initCallback();
        String url = "https://learning.example/api/users/login";
        mVolleyService = new VolleyService(resultCallback, this);
        // The last argument is empty here, while the lectures request passes HomeActivity.TOKEN in
        // the same position; no token is held before this call succeeds.
        mVolleyService.postStringRequest(this, "POST", url, getParamsLogin(), "");

    }

    /**
     * Wraps the fields in one form entry, e.g. email "x" and password "y" give {"data":
     * "{\"email_address\":\"x\",\"password\":\"y\",\"device_id\":\"123\",\"device_type\":\"Android\"}"}.
     */
    private Map<String, String> getParamsLogin() {
        JSONObject parms = new JSONObject();

        try {
            parms.put("email_address", email);
            parms.put("password", password);
            parms.put("device_id", "123");
            parms.put("device_type", "Android");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<String, String>();

        params.put("data", parms.toString());
        return params;
    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String tag, String response) {
                JSONObject parentObject;
                try {
                    // A non-JSON body or a missing key throws JSONException, which is only
                    // printed, so the user sees nothing and stays on this screen.
                    parentObject = new JSONObject(response);
                    String response_status = parentObject.getString("response_status");
                    String response_msg = parentObject.getString("response_msg");
                    if (response_status.equalsIgnoreCase("success")) {
                        JSONObject response_data = parentObject.getJSONObject("response_data");

                        UserData userData = gson.fromJson(response_data.toString(), UserData.class);

                        // The whole response_data JSON is stored under user_detail, next to the
                        // user_id and token taken from it.
                        Preference.getInstance(LoginActivity.this).putString("user_detail", response_data.toString());
                        Preference.getInstance(LoginActivity.this).putString("user_id", userData.getUser_id());
                        Preference.getInstance(LoginActivity.this).putString("token", userData.getToken());

                        // Static field read by other screens for their requests, e.g. the token
                        // sent with the course lectures call.
                        HomeActivity.TOKEN = userData.getToken();

                        Intent intentHome = new Intent(context, HomeActivity.class);
                        // NEW_TASK with CLEAR_TASK removes this activity and everything under it,
                        // so Back from home does not return to login.
                        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentHome);
                    } else {
                        Utils.showDialog(context, response_msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void notifyError(String tag, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };

    }

    /**
     * Runs before any child view gets the touch, and only reacts to ACTION_DOWN. Raw screen
     * coordinates are compared with the focused EditText's on-screen rectangle, so tapping inside
     * the field keeps the keyboard. The event is always passed on to super, so the tapped view
     * still handles it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

}
