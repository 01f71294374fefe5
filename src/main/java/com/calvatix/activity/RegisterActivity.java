/*
 * Reads the four fields on each sign-up tap and validates them. Only then does callWS build the
 * callback and a VolleyService and post the form. The body is a single "data" parameter that holds
 * a JSON string. notifySuccess parses the reply. On success it writes user_detail, user_id and
 * token to Preference, sets HomeActivity.TOKEN and opens home on a cleared task. A failure reply
 * shows the server's message, and a transport error goes to Utils.getErrors.
 */
package com.calvatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

/**
 * Sign-up screen. It checks the four fields locally, then posts them. On success it stores the
 * session and opens home, as login does.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    Context context;
    TextView tvRegister, tvLogin;
    ImageView ivBack;
    EditText etFirstName, etLastName, etEmail, etPassword;
    Gson gson = new Gson();
    /**
     * validate fills these from the EditTexts and getParamsRegister reads them, so they hold the
     * values from the latest sign-up tap.
     */
    String firstName = "", lastName = "", email = "", password = "";

    /**
     * Each callWS creates a new one, so every submit gets its own service bound to the current
     * callback.
     */
    VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        context = RegisterActivity.this;

        tvRegister = findViewById(R.id.tvRegister);
        tvLogin = findViewById(R.id.tvLogin);
        ivBack = findViewById(R.id.ivBack);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);

        tvRegister.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack: // Back Button Clicked
                finish();
                break;

            case R.id.tvLogin: // Log in link Clicked
                // The log in link replaces this screen rather than stacking on top of it.
                startActivity(new Intent(context, LoginActivity.class));
                finish();
                break;

            case R.id.tvRegister: // Sign up Button Clicked
                validate();
                break;

            default:
                break;
        }
    }

    private void validate() {
        firstName = etFirstName.getText().toString();
        lastName = etLastName.getText().toString();
        email = etEmail.getText().toString();
        password = etPassword.getText().toString();
        // The checks run in order, and only the first failing one is reported.
        if (firstName.isEmpty()) {
            Utils.showDialog(context, getString(R.string.screen_first_name_error));
        } else if (lastName.isEmpty()) {
            Utils.showDialog(context, getString(R.string.screen_last_name_error));
        } else if (email.isEmpty()) {
            Utils.showDialog(context, getString(R.string.email_address_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(context, getString(R.string.valid_email_address_error));
        } else if (password.isEmpty()) {
            Utils.showDialog(context, getString(R.string.pass_error));
        } else if (password.length() <= 6) {
            Utils.showDialog(context, getString(R.string.password_sould_be));
        } else {
            callWS();
        }
    }

    private void callWS() {
        // The callback must exist before the VolleyService is constructed with it.
        initCallback();
        String url = "https://learning.example/api/users/register";
        mVolleyService = new VolleyService(resultCallback, this);
        // Sign-up sends an empty token because no session exists yet.
        mVolleyService.postStringRequest(this, "POST", url, getParamsRegister(), "");
    }

    private Map<String, String> getParamsRegister() {
        // The fields go into one JSON object whose text becomes the value of "data". A
        // JSONException from put is only logged, and the keys added before it are kept.
        JSONObject parms = new JSONObject();
        try {
            parms.put("first_name", firstName);
            parms.put("last_name", lastName);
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
                try {
                    // A reply without response_status or response_msg throws JSONException here.
                    // It is only logged, so no dialog appears.
                    JSONObject parentObject = new JSONObject(response);
                    String response_status = parentObject.getString("response_status");
                    String response_msg = parentObject.getString("response_msg");
                    if (response_status.equalsIgnoreCase("success")) {
                        // response_data is read only after the status check, so a failure reply
                        // need not contain it.
                        JSONObject response_data = parentObject.getJSONObject("response_data");

                        UserData userData = gson.fromJson(response_data.toString(), UserData.class);

                        // The session is stored exactly as login stores it.
                        Preference.getInstance(RegisterActivity.this).putString("user_detail", response_data.toString());
                        Preference.getInstance(RegisterActivity.this).putString("user_id", userData.getUser_id());
                        Preference.getInstance(RegisterActivity.this).putString("token", userData.getToken());

                        // The in-memory token is set as well, because App reads the stored one
                        // only when the process starts.
                        HomeActivity.TOKEN = userData.getToken();

                        Intent intentHome = new Intent(context, HomeActivity.class);
                        // CLEAR_TASK with NEW_TASK finishes every activity already in the task,
                        // including this screen and any login or welcome screen below it, so back
                        // from home does not return to sign-up.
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
                // Only the error's text is passed on, not its status code.
                Utils.getErrors(context, error.toString());
            }
        };
    }
}
