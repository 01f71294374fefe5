/*
 * Collects an email address, checks that it is non-empty and valid, and posts it to the
 * forgot-password endpoint through VolleyService. The reply is parsed for response_status and
 * response_msg: success shows the message with an action that restarts at LoginActivity, and any
 * other status shows the message alone. Network and parse failures go to Utils.getErrors. Touching
 * outside a focused text field clears its focus and hides the keyboard.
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
import com.calvatix.R;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.HideKeyboard;
import com.calvatix.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

    EditText etEmail;
    ImageView ivBack;
    TextView tvSubmit;
    /**
     * Holds the last submitted text, which getParamsForgotPassword reads when it builds the
     * request.
     */
    String email = "";

    private IResult resultCallback;
    VolleyService mVolleyService;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        context = this;

        new HideKeyboard().setupUI(findViewById(R.id.ll), ForgetPasswordActivity.this);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        etEmail = (EditText) findViewById(R.id.etEmail);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);


        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.tvSubmit:
                email = etEmail.getText().toString();

                // Empty input gets its own message, and only non-empty text reaches the format
                // check and the network call.
                if (email.equals(""))
                    Utils.showDialog(context, getString(R.string.email_address_error));
                else if (!Utils.isValidEmail(email)) {
                    Utils.showDialog(context, getString(R.string.valid_email_address_error));
                } else {
                    callWS();
                }
                break;
        }
    }

    private void callWS() {
        // The callback must exist before VolleyService is built, because the service receives it
        // in its constructor.
        initCallback();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://api.example/api/users/forgotPassword", getParamsForgotPassword(), "");
    }


    private Map<String, String> getParamsForgotPassword() {
        JSONObject data = new JSONObject();
        try {
            data.put("email_address", email);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", data.toString());

        return params;

    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestId, String response) {
                try {
                    // If either key is missing, getString throws. The exception is caught and the
                    // general error is shown.
                    JSONObject obj = new JSONObject(response);
                    String responseStatus = obj.getString("response_status");
                    String responseMsg = obj.getString("response_msg");

                    // Status is compared ignoring case, so "SUCCESS" also counts; any other value
                    // shows the server's message as a plain dialog.
                    if (responseStatus.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, responseMsg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // NEW_TASK with CLEAR_TASK discards this activity and the rest of
                                // the task, so Back from the login screen does not return here.
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });

                    } else {
                        Utils.showDialog(context, responseMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.getErrors(context, e.toString());
                }
            }


            // Receives Volley failures such as a lost connection or a timeout and passes the error
            // text to Utils.getErrors.
            @Override
            public void notifyError(String requestId, VolleyError error) {
                //connection error
                Utils.getErrors(context, error.toString());
            }

        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a press is checked: if the focused view is an EditText and the press
        // lies outside its visible bounds, focus is cleared and the soft keyboard is hidden.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                }
            }
        }
        // The event is always passed on, so the touched view still receives it.
        return super.dispatchTouchEvent(event);
    }
}
