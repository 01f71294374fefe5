package com.calvatix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.model.UserData;
import com.calvatix.utility.Preference;

/**
 * Shows the signed-in user's name and email from the stored "user_detail" Preference. With
 * nothing stored the fields stay empty.
 */
public class ProfileActivity extends Activity implements View.OnClickListener {
    Context context;
    ImageView ivBack;
    TextView tvName, tvEmail;
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        context = ProfileActivity.this;

        ivBack = findViewById(R.id.ivBack);
        tvName = findViewById(R.id.tvName);
        tvEmail = findViewById(R.id.tvEmail);

        ivBack.setOnClickListener(this);

        // Written by login and by the account tab's profile fetch; "" when no one is signed in.
        String userDetail = Preference.getInstance(context).getString("user_detail");
        if (!userDetail.equals("")) {
            UserData userData = gson.fromJson(userDetail, UserData.class);
            tvName.setText(userData.getFirst_name() + " " + userData.getLast_name());
            tvEmail.setText(userData.getEmail_address());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack: // Back Button Clicked
                finish();
                break;

            default:
                break;
        }
    }
}
