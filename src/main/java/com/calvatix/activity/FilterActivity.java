/*
 * Lets the user pick a sort order and course filters. Level, language, price and minimum rating go
 * into the "SAVED" preferences as soon as a radio choice changes, and Apply copies all the chosen
 * values into CoursesListActivity's static fields. onCreate loads the saved values into the
 * position fields and re-checks the matching buttons before attaching each group's change
 * listener, so restoring the screen writes nothing back. Each listener updates both the preference
 * and the in-memory position, onItemSelected turns the spinner choice into a sort code, and
 * onClick either publishes everything and closes or resets it all.
 */
package com.calvatix.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvatix.R;

public class FilterActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Spinner labels in display order; a label's index is the spinner position, with Ratings at
     * index 0.
     */
    String[] ratings;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Toolbar toolbarFilter;
    Spinner spinnerRatings;
    private Button buttonReset, buttonApply;
    ArrayAdapter<String> arrayAdapter;

    private RadioGroup radioGroupLevel, radioGroupLanguage, radioGroupPrice, radioGroupFeatures, radioGroupRatings;
    private RadioButton radioButtonLevel, radioButtonLanguage, radioButtonPrice, radioButtonFeatures, radioButtonRatings;
    RadioButton rbAllLevel, rbBeginner, rbIntermediate, rbExpert, rbEnglish, rbPaid, rbFree, rbFourUp, rbFour, rbThreeUp, rbThree;
    /**
     * Values handed to CoursesListActivity on Apply: level runs 1 to 4 with 4 for all levels,
     * price is 0 for paid and 1 for free, and level 0 or price 2 mean no choice was made.
     */
    int sortByPosition, levelPosition, languagePosition, pricePosition, featuresPosition;
    double ratingPosition;

    /**
     * Spinner position that the drop-down adapter shades; it stays -1 until onItemSelected first
     * runs, so until then no row is shaded.
     */
    int selectedItemRatings = -1;

    String sortBy, level, language, price, features, rating;
    int levelSelectedValue, ratingsSelectedValue, priceSelectedValue, languageSelectedValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // String resources are only available once the activity is attached
        ratings = new String[]{getString(R.string.ratings), getString(R.string.newest), getString(R.string.price_low_to_high), getString(R.string.price_high_to_low)};

        // Initialize Toolbar
        toolbarFilter = (Toolbar) findViewById(R.id.toolbar_Filter);
        toolbarFilter.setTitle(getString(R.string.filter));
        setSupportActionBar(toolbarFilter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //for back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        spinnerRatings = (Spinner) findViewById(R.id.spinner_ratings);

        buttonReset = (Button) findViewById(R.id.button_reset);
        buttonApply = (Button) findViewById(R.id.button_apply);

        radioGroupLevel = (RadioGroup) findViewById(R.id.rg_level);
        radioGroupLanguage = (RadioGroup) findViewById(R.id.rg_language);
        radioGroupPrice = (RadioGroup) findViewById(R.id.rg_price);
        radioGroupFeatures = (RadioGroup) findViewById(R.id.rg_features);
        radioGroupRatings = (RadioGroup) findViewById(R.id.rg_ratings);

        rbAllLevel = (RadioButton) findViewById(R.id.rb_all_levels);
        rbBeginner = (RadioButton) findViewById(R.id.rb_beginner);
        rbIntermediate = (RadioButton) findViewById(R.id.rb_intermediate);
        rbExpert = (RadioButton) findViewById(R.id.rb_expert);
        rbEnglish = (RadioButton) findViewById(R.id.rb_english);
        rbPaid = (RadioButton) findViewById(R.id.rb_paid);
        rbFree = (RadioButton) findViewById(R.id.rb_free);
        rbFourUp = (RadioButton) findViewById(R.id.rb_rating_four_point_five);
        rbFour = (RadioButton) findViewById(R.id.rb_rating_four);
        rbThreeUp = (RadioButton) findViewById(R.id.rb_rating_three_point_five);
        rbThree = (RadioButton) findViewById(R.id.rb_rating_three);


        buttonReset.setOnClickListener(this);
        buttonApply.setOnClickListener(this);

        spinnerRatings.setOnItemSelectedListener(this);

        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ratings);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRatings.setAdapter(arrayAdapter);

        // The adapter in use shades the row whose position equals selectedItemRatings and clears
        // every other row's background, because recycled row views may still carry the shade.
        ArrayAdapter<String> adapterRatings = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ratings) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                if (position == selectedItemRatings) {
                    // Set the selected item color here
                    mView.setBackgroundColor(Color.parseColor("#E3E2E9"));
                } else
                    mView.setBackgroundColor(Color.TRANSPARENT);
                return mView;
            }
        };
        adapterRatings.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRatings.setAdapter(adapterRatings);

        // The defaults decide a first visit: level 0 and language 0 check no button, price 2
        // matches neither paid (0) nor free (1), and rating 0 matches no threshold.
        sharedPreferences = getSharedPreferences("SAVED", Context.MODE_PRIVATE);
        levelSelectedValue = sharedPreferences.getInt("LEVEL", 0);
        int priceSavedValue = sharedPreferences.getInt("PRICE", 2);
        int languageSavedValue = sharedPreferences.getInt("LANGUAGE", 0);
        float ratingsSavedValue = sharedPreferences.getFloat("RATINGS", 0);
        // Apply sends what the screen re-checks below, so the positions start from the saved values.
        levelPosition = levelSelectedValue;
        pricePosition = priceSavedValue;
        languagePosition = languageSavedValue;
        ratingPosition = ratingsSavedValue;

        // One editor is shared by every listener and by reset, and each change is written with
        // apply, which saves in the background.
        editor = sharedPreferences.edit();


        //check the radio buttons as per saved values
        if (levelSelectedValue == 1)
            rbBeginner.setChecked(true);
        else if (levelSelectedValue == 2)
            rbIntermediate.setChecked(true);
        else if (levelSelectedValue == 3)
            rbExpert.setChecked(true);
        else if (levelSelectedValue == 4)
            rbAllLevel.setChecked(true);

        // Any id other than the three named levels, including the -1 sent by clearCheck, stores 4,
        // which is how All levels is recorded.
        radioGroupLevel.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_beginner) {
                editor.putInt("LEVEL", 1);
                levelPosition = 1;
            } else if (checkedId == R.id.rb_intermediate) {
                editor.putInt("LEVEL", 2);
                levelPosition = 2;
            } else if (checkedId == R.id.rb_expert) {
                editor.putInt("LEVEL", 3);
                levelPosition = 3;
            } else {
                editor.putInt("LEVEL", 4);
                levelPosition = 4;
            }
            editor.apply();
        });


        if (languageSavedValue == 1)
            rbEnglish.setChecked(true);

        // Only English is stored; any other id, including -1 from clearCheck, leaves LANGUAGE and
        // languagePosition as they were and only calls apply.
        radioGroupLanguage.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_english) {
                editor.putInt("LANGUAGE", 1);
                languagePosition = 1;
            }
            editor.apply();
        });


        if (priceSavedValue == 0)
            rbPaid.setChecked(true);
        else if (priceSavedValue == 1)
            rbFree.setChecked(true);

        // An id matching neither button, such as -1 after clearCheck, changes nothing but still
        // calls apply.
        radioGroupPrice.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_paid) {
                editor.putInt("PRICE", 0);
                pricePosition = 0;
            } else if (checkedId == R.id.rb_free) {
                editor.putInt("PRICE", 1);
                pricePosition = 1;
            }
            editor.apply();
        });

        // Features keeps the checked button's label text and its one-based place in the group, and
        // is never saved to preferences.
        radioGroupFeatures.setOnCheckedChangeListener((group, checkedId) -> {
            // The checked button is found from the group's checked id; for example, if it is the
            // group's third child, featuresPosition becomes 3, and it stays 0 if no feature is
            // ever picked.
            radioButtonFeatures = (RadioButton) findViewById(radioGroupFeatures.getCheckedRadioButtonId());
            features = (String) radioButtonFeatures.getText();
            featuresPosition = group.indexOfChild(radioButtonFeatures) + 1;
        });

        // The saved float is compared with double literals, and 4.5, 4, 3.5 and 3 are exact in
        // both types, so a stored 4.5f matches 4.5.
        if (ratingsSavedValue == 4.5)
            rbFourUp.setChecked(true);
        else if (ratingsSavedValue == 4)
            rbFour.setChecked(true);
        else if (ratingsSavedValue == 3.5)
            rbThreeUp.setChecked(true);
        else if (ratingsSavedValue == 3)
            rbThree.setChecked(true);

        // Stores the threshold itself rather than a button index; the -1 from clearCheck matches
        // no branch and leaves both the preference and ratingPosition unchanged.
        radioGroupRatings.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_rating_four_point_five) {
                editor.putFloat("RATINGS", 4.5f);
                ratingPosition = 4.5;
            } else if (checkedId == R.id.rb_rating_four) {
                editor.putFloat("RATINGS", 4);
                ratingPosition = 4;
            } else if (checkedId == R.id.rb_rating_three_point_five) {
                editor.putFloat("RATINGS", 3.5f);
                ratingPosition = 3.5;
            } else if (checkedId == R.id.rb_rating_three) {
                editor.putFloat("RATINGS", 3f);
                ratingPosition = 3;
            }
            editor.apply();
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Recorded so that the drop-down shades this row the next time it opens.
        selectedItemRatings = position;
        sortBy = ratings[position];
        // Matches the label text against fixed strings: position 1, "Newest", gives sort code 1,
        // and a label that matches no case leaves sortByPosition unchanged.
        switch (sortBy) {
            case "Newest":
                sortByPosition = 1;
                break;
            case "Price Low to High":
                sortByPosition = 2;
                break;
            case "Price High to Low":
                sortByPosition = 3;
                break;
            case "Ratings":
                sortByPosition = 0;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply:
                // The sort code and features come only from this visit's choices, while level,
                // language, price and rating start from the saved preferences.
                CoursesListActivity.SortBy = sortByPosition;
                CoursesListActivity.Level = levelPosition;
                CoursesListActivity.Language = languagePosition;
                CoursesListActivity.Price = pricePosition;
                CoursesListActivity.Features = featuresPosition;
                CoursesListActivity.Rating = ratingPosition;
                finish();
                break;
            case R.id.button_reset:
                // Position 0 is Ratings, which maps to sort code 0 once onItemSelected runs for
                // it.
                spinnerRatings.setSelection(0);
                radioGroupLevel.clearCheck();
                radioGroupLanguage.clearCheck();
                radioGroupPrice.clearCheck();
                radioGroupRatings.clearCheck();
                // clear runs after the clearCheck calls, so the values their listeners just
                // applied (such as LEVEL 4) are wiped as well. The in-memory positions go back to
                // the first visit's defaults read above.
                editor.clear();
                editor.apply();
                // featuresPosition and the features group are left as they are by reset.
                levelPosition = 0;
                pricePosition = 2;
                languagePosition = 0;
                ratingPosition = 0;
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen, so the toolbar's up arrow acts like Back and leaves
        // CoursesListActivity's fields untouched.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
