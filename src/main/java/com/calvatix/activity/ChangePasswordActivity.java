/*
 * Lets the user change their password: the Save button reads three fields and checks them in
 * order, and only when all checks pass sends the old and new password as a JSON object in the form
 * field "data", with HomeActivity.TOKEN. On a success status the server's message is shown in a
 * dialog whose action closes the screen. Any other status shows the message, and network errors go
 * to Utils.getErrors.
 */
package com.calvatix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
    ImageView ivBack;
    TextView tvSave;
    EditText etOldPassword, etNewPassword, etConfirmPassword;
    /**
     * Hold the last values read by validate; getParamsChangePassword reads oldPass and newPassword
     * from here, so validate must run first.
     */
    String oldPass = "", newPassword = "", conPas = "";
    private Context context;
    VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        context = this;

        new HideKeyboard().setupUI(findViewById(R.id.ll), this);

        ivBack = findViewById(R.id.ivBack);
        tvSave = findViewById(R.id.tvSave);
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        tvSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow and Save are registered, so clicks on other views fall through
        // without effect.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSave:
                validate();
                break;
        }
    }

    /**
     * The first failing check shows its dialog and stops; the request is sent only when every
     * check passes.
     */
    private void validate() {
        oldPass = etOldPassword.getText().toString();
        newPassword = etNewPassword.getText().toString();
        conPas = etConfirmPassword.getText().toString();
        if (oldPass.isEmpty()) {
            Utils.showDialog(context, getString(R.string.please_enter_current_password));
        } else if (newPassword.isEmpty()) {
            Utils.showDialog(context, getString(R.string.please_enter_new_password));
        } else if (newPassword.length() <= 6) {
            Utils.showDialog(context, getString(R.string.password_sould_be));
        } else if (conPas.isEmpty()) {
            Utils.showDialog(context, getString(R.string.please_enter_confirm_password));
        } else if (!newPassword.equals(conPas)) {
            Utils.showDialog(context, getString(R.string.confirm_password_sould_be_same));
        } else {
            changePassword();
        }
    }

    private void changePassword() {
        initCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.example/api/users/changepassword", getParamsChangePassword(), HomeActivity.TOKEN);
    }

    /**
     * Only the old and new passwords are sent; the confirmation field is used only in the local
     * check.
     */
    private Map<String, String> getParamsChangePassword() {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("old_password", oldPass);
            mainObject.put("new_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", mainObject.toString());
        return params;
    }

    /**
     * Rebuilt before each request, so each VolleyService gets a callback bound to this screen's
     * context.
     */
    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // The Activity finishes only when the dialog's action is clicked, not as
                        // soon as the reply arrives.
                        Utils.showDialogAction(context, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else {
                        Utils.dialog(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }
}
