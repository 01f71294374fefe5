package com.calvatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatix.R;

/**
 * Shown to a guest when an action needs an account. It offers log in and sign up; back returns to
 * the screen that opened it.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {
    Context context;
    TextView tvLogin, tvSignUp;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        context = WelcomeActivity.this;

        tvLogin = findViewById(R.id.tvLogin);
        tvSignUp = findViewById(R.id.tvSignUp);
        ivBack = findViewById(R.id.ivBack);

        tvLogin.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack: // Back Button Clicked
                finish();
                break;

            case R.id.tvLogin: // Log in Button Clicked
                startActivity(new Intent(context, LoginActivity.class));
                break;

            case R.id.tvSignUp: // Sign up Button Clicked
                startActivity(new Intent(context, RegisterActivity.class));
                break;

            default:
                break;
        }
    }
}
