/*
 * Shows a download options screen with two switches under a toolbar that has an up arrow. Toggling
 * either switch, on or off, only shows a long snackbar with that switch's message. This code
 * neither reads nor stores the checked state.
 */
package com.calvatix.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.calvatix.R;

public class DownloadOptionActivity extends AppCompatActivity {

    SwitchCompat sbWifiOnly, sbDownloadToCart;
    Toolbar toolbarDownloadOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_option);

        toolbarDownloadOption = findViewById(R.id.toolbarDownloadOption);
        toolbarDownloadOption.setTitle(getString(R.string.download_option));
        setSupportActionBar(toolbarDownloadOption);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sbWifiOnly = findViewById(R.id.sbWifiOnly);
        sbDownloadToCart = findViewById(R.id.sbDownloadToCart);

        sbWifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With a null listener, Snackbar hides its action button, so only the message
                // shows.
                Snackbar.make(buttonView, getString(R.string.download_wifi_only), Snackbar.LENGTH_LONG)
                        .setAction("ACTION", null).show();
            }
        });
        sbDownloadToCart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Snackbar.make(buttonView, getString(R.string.download_sd_card), Snackbar.LENGTH_LONG)
                        .setAction("ACTION", null).show();
            }
        });

    }
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like the back button, which normally finishes this activity before
        // super runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
