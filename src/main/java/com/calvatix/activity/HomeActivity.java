/*
 * Hosts a five-tab bottom bar and swaps the matching fragment into fragContainer when a tab is
 * tapped. The chosen tab's icon and label are tinted colorPrimaryDark and the other four tabColor.
 * onCreate binds the views and picks the first fragment from the launch extras. The first load,
 * onClick and onBackPressed all change fragments through replaceFragment, which keys each
 * back-stack entry and fragment tag by the fragment's class name, so reselecting a tab returns to
 * its existing entry instead of stacking a duplicate. Back presses notify FeatureFragment first,
 * then pop, then re-tint the tab of the fragment now shown, and touches outside a focused EditText
 * dismiss the soft keyboard.
 */
package com.calvatix.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.fragment.AccountFragment;
import com.calvatix.fragment.CourseFragment;
import com.calvatix.fragment.FeatureFragment;
import com.calvatix.fragment.SearchFragment;
import com.calvatix.fragment.WishFragment;
import com.calvatix.model.CartList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.OnFragmentInteractionListener;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, OnFragmentInteractionListener {

    /**
     * Read by InstructorDetailActivity, which passes it as the token argument of its request; it
     * starts empty and nothing in this class assigns it.
     */
    public static String TOKEN = "";

    /**
     * Each tab is a container (ll), an icon (iv) and a label (tv); the five triples must stay in
     * step, because every tab switch recolours all ten icon and label views.
     */
    LinearLayout llFeatured, llSearch, llCourse, llWish, llAccount;
    ImageView ivFeatured, ivSearch, ivCourse, ivWish, ivAccount;
    TextView tvFeatured, tvSearch, tvCourse, tvWish, tvAccount;
    Context context;

    ArrayList<CartList> cartLists = new ArrayList<>();
    private Gson gson = new Gson();
    int totalCartCount = 0;

    VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Kept for the ContextCompat colour lookups in onClick and tellFragments, and assigned
        // before any listener is attached.
        context = this;
        llFeatured = findViewById(R.id.llFeatured);
        llSearch = findViewById(R.id.llSearch);
        llCourse = findViewById(R.id.llCourse);
        llWish = findViewById(R.id.llWish);
        llAccount = findViewById(R.id.llAccount);

        ivFeatured = findViewById(R.id.ivFeatured);
        ivSearch = findViewById(R.id.ivSearch);
        ivCourse = findViewById(R.id.ivCourse);
        ivWish = findViewById(R.id.ivWish);
        ivAccount = findViewById(R.id.ivAccount);

        tvFeatured = findViewById(R.id.tvFeatured);
        tvSearch = findViewById(R.id.tvSearch);
        tvCourse = findViewById(R.id.tvCourse);
        tvWish = findViewById(R.id.tvWish);
        tvAccount = findViewById(R.id.tvAccount);

        // All five containers share this activity as their listener, and onClick tells them apart
        // by view id.
        llFeatured.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        llCourse.setOnClickListener(this);
        llWish.setOnClickListener(this);
        llAccount.setOnClickListener(this);


        // Extras are read only to pick the first tab. With no "callFrag" extra the Featured fragment
        // loads. With one, only the value "Courses" loads a fragment here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("callFrag") != null) {
            String frag = bundle.getString("callFrag");
            if (frag.equals("Courses")) {
                replaceFragment(CourseFragment.newInstance());
                tvCourse.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ivCourse.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                tvSearch.setTextColor(getResources().getColor(R.color.tabColor));
                ivSearch.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvFeatured.setTextColor(getResources().getColor(R.color.tabColor));
                ivFeatured.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvWish.setTextColor(getResources().getColor(R.color.tabColor));
                ivWish.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvAccount.setTextColor(getResources().getColor(R.color.tabColor));
                ivAccount.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            // Unlike the Courses branch, no tab colours are set here, so the highlight stays as
            // the layout first draws it.
            replaceFragment(FeatureFragment.newInstance());
        }

    }

    @Override
    public void onClick(View v) {
        // Each case loads its tab's fragment and then paints that tab colorPrimaryDark and the
        // other four tabColor; any other view id matches no case and does nothing. replaceFragment
        // executes its transaction at once, so the new fragment is already attached when the
        // colours change.
        switch (v.getId()) {
            case R.id.llFeatured:
                replaceFragment(FeatureFragment.newInstance());
                tvFeatured.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ivFeatured.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                tvSearch.setTextColor(getResources().getColor(R.color.tabColor));
                ivSearch.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvCourse.setTextColor(getResources().getColor(R.color.tabColor));
                ivCourse.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvWish.setTextColor(getResources().getColor(R.color.tabColor));
                ivWish.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvAccount.setTextColor(getResources().getColor(R.color.tabColor));
                ivAccount.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                break;
            case R.id.llSearch:
                replaceFragment(SearchFragment.newInstance());
                tvSearch.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ivSearch.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                tvFeatured.setTextColor(getResources().getColor(R.color.tabColor));
                ivFeatured.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvCourse.setTextColor(getResources().getColor(R.color.tabColor));
                ivCourse.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvWish.setTextColor(getResources().getColor(R.color.tabColor));
                ivWish.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvAccount.setTextColor(getResources().getColor(R.color.tabColor));
                ivAccount.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                break;
            case R.id.llCourse:
                replaceFragment(CourseFragment.newInstance());
                tvCourse.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ivCourse.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                tvSearch.setTextColor(getResources().getColor(R.color.tabColor));
                ivSearch.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvFeatured.setTextColor(getResources().getColor(R.color.tabColor));
                ivFeatured.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvWish.setTextColor(getResources().getColor(R.color.tabColor));
                ivWish.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvAccount.setTextColor(getResources().getColor(R.color.tabColor));
                ivAccount.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                break;
            case R.id.llWish:
                replaceFragment(WishFragment.newInstance());
                tvWish.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ivWish.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                tvSearch.setTextColor(getResources().getColor(R.color.tabColor));
                ivSearch.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvFeatured.setTextColor(getResources().getColor(R.color.tabColor));
                ivFeatured.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvCourse.setTextColor(getResources().getColor(R.color.tabColor));
                ivCourse.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvAccount.setTextColor(getResources().getColor(R.color.tabColor));
                ivAccount.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                break;
            case R.id.llAccount:
                replaceFragment(AccountFragment.newInstance());
                tvAccount.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ivAccount.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                tvWish.setTextColor(getResources().getColor(R.color.tabColor));
                ivWish.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvSearch.setTextColor(getResources().getColor(R.color.tabColor));
                ivSearch.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvFeatured.setTextColor(getResources().getColor(R.color.tabColor));
                ivFeatured.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                tvCourse.setTextColor(getResources().getColor(R.color.tabColor));
                ivCourse.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
                break;

        }
    }

    /*Callback*/
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void replaceFragment(Fragment fragment) {
        // Hides a keyboard left open by a field in the outgoing fragment; getCurrentFocus is
        // checked first because without a focused view there is no window token to pass.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The class name serves as both back-stack entry name and fragment tag, so every lookup
        // for a fragment class uses this one key.
        String backStateName = fragment.getClass().getName();
        FragmentManager fm = getSupportFragmentManager();
        // With flag 0 this pops every entry above the newest entry of this name, keeping that
        // entry, and returns true only if something was popped. Example: with the stack Featured,
        // Search, Course, tapping Search pops Course and shows the earlier SearchFragment, and the
        // new instance passed in is not used.
        boolean fragmentPopped = fm.popBackStackImmediate(backStateName, 0);
        // A transaction is made only when nothing was popped and no fragment carries the tag yet.
        // When the named entry is already on top, the pop returns false but the tag lookup finds
        // that fragment, so tapping the current tab adds nothing.
        if (!fragmentPopped && fm.findFragmentByTag(backStateName) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragContainer, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(backStateName);
            ft.commit();
            // Runs the commit straight away so the fragment is attached before this method
            // returns, and findFragmentById in onBackPressed sees it.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void setSelection(int index) {
    }

    @Override
    public void updateData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * The fragments are told before super pops the back stack, so FeatureFragment gets the call
     * while it is still attached. FeatureFragment pops its own entry, so super does not pop a
     * second one. Back from the last entry closes home instead of leaving its container empty, and
     * the tab of the fragment shown afterwards is highlighted.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        tellFragments();
        // Example: with only Featured on the stack (count 1) back closes the activity; with
        // Featured then Search (count 2) it pops back to Featured.
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
            return;
        }
        if (!(fm.findFragmentById(R.id.fragContainer) instanceof FeatureFragment)) {
            super.onBackPressed();
        }
        // Flushes the pop queued by super or by FeatureFragment, so the findFragmentById call
        // below sees the fragment that is now shown.
        fm.executePendingTransactions();
        Fragment shown = fm.findFragmentById(R.id.fragContainer);
        // tellFragments has already painted Featured as selected. These calls repaint for the
        // other four tabs, and a shown FeatureFragment keeps the Featured highlight. Because the
        // shown fragment already carries its class tag, replaceFragment makes no new transaction
        // here and onClick only recolours.
        if (shown instanceof SearchFragment) onClick(llSearch);
        else if (shown instanceof CourseFragment) onClick(llCourse);
        else if (shown instanceof WishFragment) onClick(llWish);
        else if (shown instanceof AccountFragment) onClick(llAccount);
    }

    /**
     * Calls onBackPressed on each FeatureFragment the manager holds. The recolouring sits inside
     * the loop but outside the instanceof check, so it runs once per fragment and paints Featured
     * as selected whenever the list is non-empty; an empty list leaves the colours as they were.
     */
    private void tellFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof FeatureFragment) {
                ((FeatureFragment) fragment).onBackPressed();
            }

            tvFeatured.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            ivFeatured.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            tvSearch.setTextColor(getResources().getColor(R.color.tabColor));
            ivSearch.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
            tvCourse.setTextColor(getResources().getColor(R.color.tabColor));
            ivCourse.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
            tvWish.setTextColor(getResources().getColor(R.color.tabColor));
            ivWish.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
            tvAccount.setTextColor(getResources().getColor(R.color.tabColor));
            ivAccount.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the ACTION_DOWN that starts a gesture is checked. The focused EditText's visible
        // rectangle and the touch's raw coordinates are both in screen space, so a tap anywhere
        // outside the field clears its focus and hides the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view it landed on.
        return super.dispatchTouchEvent(ev);
    }

}
