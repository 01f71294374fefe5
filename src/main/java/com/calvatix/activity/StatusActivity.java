/*
 * Reads the version name and the active network's connected state once, in onCreate. Neither is
 * refreshed while the screen stays open.
 */
package com.calvatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatix.R;

/**
 * Shows the app's version and whether the device is online when the screen opens.
 */
public class StatusActivity extends Activity implements View.OnClickListener {
    Context context;
    ImageView ivBack;
    TextView tvVersion, tvNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        context = StatusActivity.this;

        ivBack = findViewById(R.id.ivBack);
        tvVersion = findViewById(R.id.tvVersion);
        tvNetwork = findViewById(R.id.tvNetwork);

        ivBack.setOnClickListener(this);

        // If the package lookup fails, the version text is left as laid out.
        try {
            // Flag 0 asks for the basic PackageInfo, which already includes versionName.
            tvVersion.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network. That case is shown as
        // offline, the same as a network that exists but is not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        tvNetwork.setText(networkInfo != null && networkInfo.isConnected() ? R.string.screen_online : R.string.screen_offline);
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
