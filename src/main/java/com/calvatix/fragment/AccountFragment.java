/*
 * Builds the Account tab of the home screen. It shows the signed-in user's profile, a card for
 * resuming the last lecture, links to settings, web pages and app sharing, and a sign-out
 * confirmation. onCreateView wires the views, including bottom-navigation views that belong to the
 * hosting HomeActivity, and uses the static HomeActivity.TOKEN to decide whether to fetch the
 * profile through VolleyService. The profile callback fills the header and shows the signed-in
 * sections, and onResume repeats the fetch and recolours the tabs. Most state lives in
 * SharedPreferences through Preference: the cart count, the last-viewed lecture and the cached
 * user JSON.
 */
package com.calvatix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.activity.CartListActivity;
import com.calvatix.activity.ChangePasswordActivity;
import com.calvatix.activity.CourseLecturesActivity2;
import com.calvatix.activity.DownloadOptionActivity;
import com.calvatix.activity.HomeActivity;
import com.calvatix.activity.LoginActivity;
import com.calvatix.activity.ProfileActivity;
import com.calvatix.activity.RegisterActivity;
import com.calvatix.activity.StatusActivity;
import com.calvatix.activity.WelcomeActivity;
import com.calvatix.model.UserData;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.IOnBackPressed;
import com.calvatix.utility.OnSwipeTouchListener;
import com.calvatix.utility.Preference;
import com.calvatix.utility.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every menu row, dispatching on view id in onClick. It also
 * lets the host forward back presses through IOnBackPressed and accepts Google connection
 * failures.
 */
public class AccountFragment extends Fragment implements View.OnClickListener,IOnBackPressed, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "AccountFragment";
    /**
     * The bottom-navigation views in these two rows belong to the activity layout, not this
     * fragment's layout. They are looked up through getActivity() so onResume can highlight the
     * Account tab.
     */
    ImageView ivCourse, ivWish, ivFeatured, ivSearch, ivAccount;
    TextView tvSearch, tvWish, tvCourse, tvFeatured, tvAccount, toolbar_badge_text;
    Toolbar toolbar;
    Context context;
    HomeActivity homeActivity;
    LinearLayout llWish, llCourse, llFeatured, llSearch, llAccount;
    /**
     * llmain, llAccountSetting, llEmail and llLogin are toggled between the signed-out and
     * signed-in layouts by onCreateView and the profile callback.
     */
    LinearLayout llEmail, llLogin, llmain, llAccountSecurity, llChangePass, llAboutCalvaTixBusiness, llAboutCalvaTix, llFrequentlyAskedQue, llShareApp, llStatus, llDownloadOption, llAccountSetting;
    CircleImageView ivUser;
    TextView tvVersionCode, tvUserName, tvEmail, tvInstructor, tvSignUp, tvLogin, tvSignOut;
    VolleyService mVolleyService;
    /**
     * Replaced before each profile request by initCallbackGetUserData, then handed to a new
     * VolleyService.
     */
    private IResult resultCallback;

    private Gson gson = new Gson();
    private GoogleSignInOptions gso;
    private GoogleApiClient googleApiClient;
    /**
     * Static, so it is shared by every instance of this fragment. A new Preference is assigned to
     * it on each confirmed sign-out.
     */
    static Preference loginPreference;
    Dialog dialog;

    /**
     * The Bundle is empty; no arguments are read back anywhere in this fragment.
     */
    public static Fragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes HomeActivity a precondition: attaching to any other activity throws
        // ClassCastException. setupToolbar relies on this field, so onAttach must run before
        // onCreateView.
        homeActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        context = getActivity();

        toolbar_badge_text = view.findViewById(R.id.toolbar_badge_text);
        // Shows the cart count exactly as stored in preferences under "cart_count"; the value is
        // not re-queried here.
        toolbar_badge_text.setText(Preference.getInstance(context).getString("cart_count"));
        //Initialize Toolbar..
        toolbar = view.findViewById(R.id.toolbarHome);
        // Must come after toolbar is assigned, because setupToolbar installs it as HomeActivity's
        // action bar.
        setupToolbar();

        // These lookups search the whole activity window, so they only succeed while
        // HomeActivity's bottom bar is inflated.
        llFeatured = getActivity().findViewById(R.id.llFeatured);
        llSearch = getActivity().findViewById(R.id.llSearch);
        llCourse = getActivity().findViewById(R.id.llCourse);
        llWish = getActivity().findViewById(R.id.llWish);
        llAccount = getActivity().findViewById(R.id.llAccount);

        ivFeatured = getActivity().findViewById(R.id.ivFeatured);
        ivSearch = getActivity().findViewById(R.id.ivSearch);
        ivCourse = getActivity().findViewById(R.id.ivCourse);
        ivWish = getActivity().findViewById(R.id.ivWish);
        ivAccount = getActivity().findViewById(R.id.ivAccount);
        ivUser = view.findViewById(R.id.ivUser);

        tvFeatured = getActivity().findViewById(R.id.tvFeatured);
        tvSearch = getActivity().findViewById(R.id.tvSearch);
        tvCourse = getActivity().findViewById(R.id.tvCourse);
        tvWish = getActivity().findViewById(R.id.tvWish);
        tvAccount = getActivity().findViewById(R.id.tvAccount);

        tvVersionCode = view.findViewById(R.id.tvVersionCode);
        llEmail = view.findViewById(R.id.llEmail);
        llLogin = view.findViewById(R.id.llLogin);
        tvSignOut = view.findViewById(R.id.tvSignOut);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvEmail = view.findViewById(R.id.tvEmail);
        llmain = view.findViewById(R.id.llmain);
        llAccountSecurity = view.findViewById(R.id.llAccountSecurity);
        llChangePass = view.findViewById(R.id.llChangePass);
        llAboutCalvaTix = view.findViewById(R.id.llAboutCalvaTix);
        llAboutCalvaTixBusiness = view.findViewById(R.id.llAboutCalvaTixBusiness);
        llFrequentlyAskedQue = view.findViewById(R.id.llFrequentlyAskedQue);
        llShareApp = view.findViewById(R.id.llShareApp);
        llStatus = view.findViewById(R.id.llStatus);
        llDownloadOption = view.findViewById(R.id.llDownloadOption);
        llAccountSetting = view.findViewById(R.id.llAccountSetting);
        tvInstructor = view.findViewById(R.id.tvInstructor);
        tvLogin = view.findViewById(R.id.tvLogin);
        tvSignUp = view.findViewById(R.id.tvSignUp);

        tvSignOut.setOnClickListener(this);
        llAccountSecurity.setOnClickListener(this);
        llChangePass.setOnClickListener(this);
        llShareApp.setOnClickListener(this);
        llFrequentlyAskedQue.setOnClickListener(this);
        llAboutCalvaTixBusiness.setOnClickListener(this);
        llAboutCalvaTix.setOnClickListener(this);
        llStatus.setOnClickListener(this);
        llDownloadOption.setOnClickListener(this);
        tvInstructor.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        // The cart icon opens the cart when a token is present; with an empty HomeActivity.TOKEN
        // it opens WelcomeActivity instead.
        view.findViewById(R.id.rlCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!HomeActivity.TOKEN.equals("")) {
                    startActivity(new Intent(context, CartListActivity.class));
                } else {
                    startActivity(new Intent(context, WelcomeActivity.class));
                }
            }
        });

        // With a token, llmain stays in its layout state until the profile response succeeds and
        // the callback shows it. Without a token it is shown at once, with the login row still
        // visible.
        if (!HomeActivity.TOKEN.equals("")) {
            getUserData();
        } else {
            llmain.setVisibility(View.VISIBLE);
        }
        getApplicationVersionName();
        getSetupPreview(view);
        return view;
    }

    /**
     * Fills the "continue watching" card from five preference keys. The card is only made visible
     * when course_id, course_img, video_title and video_desc are all non-empty; lecture_video is
     * not part of that check.
     */
    private void getSetupPreview(View view) {
        LinearLayout layoutVideoPreview;
        ImageView ivPlayVideo, ivCourseImage;
        TextView tvTitle, tvShortDesc;

        layoutVideoPreview = (LinearLayout) view.findViewById(R.id.layoutVideoPreview);
        ivPlayVideo = (ImageView) view.findViewById(R.id.ivPlayVideo);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ivCourseImage = (ImageView) view.findViewById(R.id.ivCourseImage);
        tvShortDesc = (TextView) view.findViewById(R.id.tvShortDesc);
        // Each value is read once, when the view is created; the click listener below captures
        // these copies rather than re-reading preferences.
        String stringCourseID = Preference.getInstance(context).getString("course_id");
        String courseImg = Preference.getInstance(context).getString("course_img");
        String videoTitle = Preference.getInstance(context).getString("video_title");
        String videoDesc = Preference.getInstance(context).getString("video_desc");
        String stringLectureVideo = Preference.getInstance(context).getString("lecture_video");

        if (!stringCourseID.equals("") && !courseImg.equals("") && !videoTitle.equals("") && !videoDesc.equals("")) {
            layoutVideoPreview.setVisibility(View.VISIBLE);
            // The image URL is the fixed courses path plus the stored file name, and
            // no_image_found is shown if loading fails.
            Picasso.get().load("https://learning-portal.example/public/files/courses/full/" + courseImg).error(R.drawable.no_image_found).into(ivCourseImage);
            tvTitle.setText(videoTitle);
            tvShortDesc.setText(videoDesc);
        }
        ivPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // course_id is stored as a string but passed to CourseLecturesActivity2 as an int,
                // so the stored value must be a decimal number.
                startActivity(new Intent(context, CourseLecturesActivity2.class)
                        .putExtra("course_id", Integer.parseInt(stringCourseID))
                        .putExtra("course_video", stringLectureVideo));
            }
        });
        // A swipe in either direction hides the card and clears course_id. The non-empty check
        // above then fails on the next view creation, so the card stays hidden until another
        // lecture writes course_id again.
        layoutVideoPreview.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                layoutVideoPreview.setVisibility(View.GONE);
                Preference.getInstance(context).putString("course_id", "");
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                layoutVideoPreview.setVisibility(View.GONE);
                Preference.getInstance(context).putString("course_id", "");
            }
        });
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.account);
        // Makes this fragment's toolbar the activity's action bar, so each fragment that does this
        // replaces the previous one.
        homeActivity.setSupportActionBar(toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the profile every time the fragment resumes, including on return from
        // ProfileActivity or LoginActivity. The first display runs both this and the call in
        // onCreateView.
        if (!HomeActivity.TOKEN.equals("")) {
            getUserData();
        }
        // Account gets colorPrimaryDark on both its label and icon, and the other four tabs get
        // tabColor. SRC_ATOP tints the icon's opaque pixels only.
        tvAccount.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        ivAccount.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), android.graphics.PorterDuff.Mode.SRC_ATOP);

        tvWish.setTextColor(getResources().getColor(R.color.tabColor));
        ivWish.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), android.graphics.PorterDuff.Mode.SRC_ATOP);

        tvSearch.setTextColor(getResources().getColor(R.color.tabColor));
        ivSearch.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), android.graphics.PorterDuff.Mode.SRC_ATOP);

        tvFeatured.setTextColor(getResources().getColor(R.color.tabColor));
        ivFeatured.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), android.graphics.PorterDuff.Mode.SRC_ATOP);

        tvCourse.setTextColor(getResources().getColor(R.color.tabColor));
        ivCourse.setColorFilter(ContextCompat.getColor(context, R.color.tabColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * CALL HTTP API
     */

    private void getUserData() {
        // The callback has to exist before the VolleyService is built, since the constructor
        // receives resultCallback.
        initCallbackGetUserData();
        mVolleyService = new VolleyService(resultCallback, context);
        // Sends a GET with an empty parameter map; the user is identified only by
        // HomeActivity.TOKEN, passed as the last argument.
        mVolleyService.getStringRequest(context, "GET", "https://learning-portal.example/api/users/getprofile", getParamsViewProfile(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsViewProfile() {
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }

    private void initCallbackGetUserData() {
        // The response must carry response_status and response_msg. A missing key throws
        // JSONException, which is only printed, so the layout keeps its signed-out state.
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject;
                    JSONObject responseObject = new JSONObject(response);
                    String responseStatus = responseObject.getString("response_status");
                    String responseMsg = responseObject.getString("response_msg");
                    // Any case of "success" is accepted. Other statuses show response_msg in a
                    // dialog and change no views.
                    if (responseStatus.equalsIgnoreCase("success")) {
                        // Switches to the signed-in layout by showing the account settings, email
                        // and sign-out views and hiding the login row.
                        llmain.setVisibility(View.VISIBLE);
                        llAccountSetting.setVisibility(View.VISIBLE);
                        tvSignOut.setVisibility(View.VISIBLE);
                        llEmail.setVisibility(View.VISIBLE);
                        llLogin.setVisibility(View.GONE);
                        jsonObject = responseObject.getJSONObject("response_data");
                        final UserData user = gson.fromJson(jsonObject.toString(), UserData.class);

                        // Caches the raw response_data JSON under "user_detail" so other screens
                        // can read the profile without a request.
                        Preference.getInstance(context).putString("user_detail", jsonObject.toString());// SET USER DETAILS...

                        tvUserName.setText(user.getFirst_name() + " " + user.getLast_name());
                        tvEmail.setText(user.getEmail_address());
                        // The first load uses NetworkPolicy.OFFLINE, so it only succeeds from
                        // Picasso's cache. On a cache miss, onError repeats the same request with
                        // the network allowed, and no_image stays in place if that also fails.
                        Picasso.get().load("https://learning-portal.example/public/files/users/small/" + user.getProfile_image()).placeholder(R.drawable.no_image).error(R.drawable.no_image).networkPolicy(NetworkPolicy.OFFLINE).into(ivUser, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {
                                Picasso.get().load("https://learning-portal.example/public/files/users/small/" + user.getProfile_image()).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(ivUser, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });
                            }
                        });
                    } else {
                        Utils.dialog(context, responseMsg);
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

    void getApplicationVersionName() {
        String versionName = null;
        try {
            // The label is the ls_academy string followed directly by versionName. For example, a
            // versionName of 2.3 is appended as the text 2.3 with no separator added here.
            // NameNotFoundException only leaves the label unset.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            tvVersionCode.setText(getString(R.string.ls_academy) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Each case either starts an in-app activity or opens a fixed web page through goToUrl.
        // tvSignOut may open one of several confirmation dialogs.
        switch (view.getId()) {
            case R.id.llAboutCalvaTix:
                String urlAbout = "https://learning-portal.example/about-us";
                goToUrl(urlAbout);
                break;
            case R.id.llAboutCalvaTixBusiness:
                String urlBusiness = "https://learning-portal.example/teaching";
                goToUrl(urlBusiness);
                break;
            case R.id.llAccountSecurity:
                startActivity(new Intent(context, ProfileActivity.class));
                break;
            case R.id.llChangePass:
                startActivity(new Intent(context, ChangePasswordActivity.class));
                break;
            case R.id.llFrequentlyAskedQue:
                String urlFaqs = "https://learning-portal.example/faqs";
                goToUrl(urlFaqs);
                break;
            case R.id.llShareApp:
                // Sends the plain-text subject and recommendation text with the Play Store link
                // through a chooser titled "choose one". Any exception, such as no activity
                // handling the chooser, is discarded.
                try {

                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "LS Academy App";
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "LS Academy App");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody
                            + "  \n" + "Let me recommend you this application" + "\n\n"
                            + "https://play.google.com/store/apps/details?id=com.calvatix" + "\n\n");
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));

                } catch (Exception e) {
                    e.toString();
                }
                break;
            case R.id.llStatus:
                startActivity(new Intent(context, StatusActivity.class));
                break;
            case R.id.llDownloadOption:
                startActivity(new Intent(context, DownloadOptionActivity.class));
                break;
            case R.id.tvInstructor:
                String urlTeacherSignUp = "https://learning-portal.example/teacher-signup";
                goToUrl(urlTeacherSignUp);
                break;
            case R.id.tvLogin:
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.tvSignUp:
                startActivity(new Intent(context, RegisterActivity.class));
                break;
            case R.id.tvSignOut:

                // Built with default sign-in options only; the same options are used to obtain the
                // client whose signOut is called on confirm.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .build();

                if (gso != null) {

                    // The dialog is held in a field of this fragment. Each sign-out tap replaces
                    // it.
                    dialog = new Dialog(context);
                    dialog.setCancelable(true);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
                    // getWidth reports the display width in pixels, and setLayout below sizes the
                    // dialog to it divided by 1.1. For example, 1080 / 1.1 = 981.8, truncated to
                    // 981.
                    int width = display.getWidth();

                    dialog.setContentView(R.layout.dialog_msg);


                    final TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
                    TextView btnSubmit = (TextView) dialog.findViewById(R.id.btn_submit);
                    TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
                    btnCancel.setVisibility(View.VISIBLE);
                    tvMsg.setText(getString(R.string.msg_sign_out));
                    // Confirm signs the Google client out, clears the stored user data through
                    // logoutUser, then dismisses. An exception before dismiss is printed and
                    // leaves the dialog open.
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                GoogleSignIn.getClient(context, gso).signOut();

                                loginPreference = new Preference();
                                loginPreference.logoutUser(context);         // here we call Logout to clear user data...
                                dialog.dismiss();

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                    // setLayout is applied after show so the width sticks to the window created
                    // for the dialog.
                    dialog.getWindow().setLayout((int)(width/1.1), WindowManager.LayoutParams.WRAP_CONTENT);
                    break;
                }

                // Reached only when the Google block above does not break out first; it handles a
                // current Facebook access token.
                if(AccessToken.getCurrentAccessToken() != null){

                    dialog = new Dialog(context);
                    dialog.setCancelable(true);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
                    int width = display.getWidth();

                    dialog.setContentView(R.layout.dialog_msg);


                    final TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
                    TextView btnSubmit = (TextView) dialog.findViewById(R.id.btn_submit);
                    TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
                    btnCancel.setVisibility(View.VISIBLE);
                    tvMsg.setText(getString(R.string.msg_sign_out));
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends DELETE /me/permissions/ asynchronously. Its completion
                            // callback logs out of Facebook and clears preferences again, after
                            // the synchronous logout below has already done both.
                            new GraphRequest(AccessToken.getCurrentAccessToken(),
                                    "/me/permissions/",
                                    null,
                                    HttpMethod.DELETE,
                                    new GraphRequest
                                            .Callback() {
                                        @Override
                                        public void onCompleted(GraphResponse response) {

                                            LoginManager.getInstance().logOut();
                                            new Preference().logoutUser(context);
                                        }
                                    }).executeAsync();

                            // Logs out and clears stored data at once, without waiting for the
                            // Graph request. The dialog then closes immediately, whatever the
                            // request's outcome.
                            LoginManager.getInstance().logOut();

                            loginPreference = new Preference();
                            loginPreference.logoutUser(context);         // here we call Logout to clear user data...
                            dialog.dismiss();

                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                    dialog.getWindow().setLayout((int)(width/1.1), WindowManager.LayoutParams.WRAP_CONTENT);
                    break;
                }
                // Fallback for the remaining case: Utils.showDialogSignOut shows the sign-out
                // message instead of the dialog built here.
                Utils.showDialogSignOut(context, getString(R.string.msg_sign_out));
                break;
        }
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it. If no app can handle it,
     * startActivity throws ActivityNotFoundException, which is not caught here.
     */
    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    @Override
    public boolean onBackPressed() {
        // Pops the activity's fragment back stack and returns true, so the caller treats the press
        // as handled.
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * Required by GoogleApiClient.OnConnectionFailedListener; connection failures are ignored
     * here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
