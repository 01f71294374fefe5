/*
 * Shows the details screen for one course. On creation it reads the course id and video file name
 * from the launching intent, binds every view and wires the click handlers, then posts a
 * course-info request whose reply fills the texts, images and lecture list. Each network action
 * (details, add to cart, buy now, wish list) runs in two steps: an initCall method stores a fresh
 * IResult in resultCallback, then a new VolleyService built with that callback posts a JSON string
 * under the form key "data" along with HomeActivity.TOKEN. Actions that need an account go ahead
 * only when that token is non-empty, and otherwise open WelcomeActivity. The toolbar badge mirrors
 * the stored "cart_count" preference.
 */
package com.calvatix.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calvatix.R;
import com.calvatix.adapter.CourseLectureListAdapter;
import com.calvatix.model.CourseLectureList;
import com.calvatix.networkcall.IResult;
import com.calvatix.networkcall.VolleyService;
import com.calvatix.utility.Preference;
import com.calvatix.utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailsActivity extends AppCompatActivity {
    RecyclerView rvCourseContent;
    CoordinatorLayout coordinatorLayoutMain;
    VolleyService mVolleyService;
    /**
     * Holds the callback for whichever request was set up last. Each initCall method replaces it,
     * so it must be assigned before the VolleyService that receives it is constructed.
     */
    private IResult resultCallback;
    ImageView ivInstructorImage, ivShareCourse, ivCourseBanner;
    TextView tvAddToCart, tvCourseTitle, tvCourseSubTitle, tvCouseRatingPeople, tvCourseNoOfStudents, tvCourseSellerName,
            tvUpdatedOn, tvCourseAmount, tvTotalAmount, tvInstructorNoOfStudents, tvInstructorNoOfCourses,
            tvInstructorAvgRating, tvInstructorProfile, tvAboutCourse, tvBestSeller, tvInstructorName,
            tvAddToWishList, tvCategoryName, tvGoToCart, toolbar_badge_text;
    Toolbar toolbar;
    /**
     * courseID comes from the intent extras and is sent in every request body. instructorID is
     * filled only from the Seller_id field of the details reply.
     */
    Integer courseID, instructorID;
    /**
     * stringUserID is read from preferences once in onCreate and goes into the cart and wish-list
     * bodies. imageToShare is set only by the details reply.
     */
    String stringUserID = "", imageToShare, stringVideoUrl = "";
    private Gson gson = new Gson();
    /**
     * Parsed lecture entries from the details reply; this same list instance is handed to the
     * lecture adapter.
     */
    ArrayList<CourseLectureList> courseLectureLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);

        tvAddToCart = findViewById(R.id.tvAddToCart);
        tvGoToCart = findViewById(R.id.tvGoToCart);
        tvAddToWishList = findViewById(R.id.tvAddToWishList);
        coordinatorLayoutMain = findViewById(R.id.coordinatorLayoutMain);
        ivInstructorImage = findViewById(R.id.ivInstructorImage);
        ivShareCourse = findViewById(R.id.ivShareCourse);
        ivCourseBanner = findViewById(R.id.ivCourseBanner);
        tvCourseTitle = findViewById(R.id.tvCourseTitle);
        tvCourseSubTitle = findViewById(R.id.tvCourseSubTitle);
        tvCouseRatingPeople = findViewById(R.id.tvCouseRatingPeople);
        tvCourseNoOfStudents = findViewById(R.id.tvCourseNoOfStudents);
        tvCourseSellerName = findViewById(R.id.tvCourseSellerName);
        tvUpdatedOn = findViewById(R.id.tvUpdatedOn);
        tvCourseAmount = findViewById(R.id.tvCourseAmount);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvInstructorNoOfStudents = findViewById(R.id.tvInstructorNoOfStudents);
        tvInstructorNoOfCourses = findViewById(R.id.tvInstructorNoOfCourses);
        tvInstructorAvgRating = findViewById(R.id.tvInstructorAvgRating);
        tvInstructorProfile = findViewById(R.id.tvInstructorProfile);
        tvAboutCourse = findViewById(R.id.tvAboutCourse);
        tvBestSeller = findViewById(R.id.tvBestSeller);
        tvInstructorName = findViewById(R.id.tvInstructorName);
        tvCategoryName = findViewById(R.id.tvCategoryName);
        toolbar_badge_text = findViewById(R.id.toolbar_badge_text);

        // The badge shows the stored count text as is, with no parsing.
        toolbar_badge_text.setText(Preference.getInstance(CourseDetailsActivity.this).getString("cart_count"));
        rvCourseContent = findViewById(R.id.rvCourseContent);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt yields 0 when the course_id extra is absent.
            courseID = bundle.getInt("course_id");
            // The preview video address is the fixed course-video folder plus the file name from
            // the "video" extra; without any extras it stays the empty default.
            stringVideoUrl = "https://courses.example/public/files/courses/video/" + bundle.getString("video");
        }

        toolbar = findViewById(R.id.toolbarHome);
        toolbar.setTitle(getString(R.string.course_details));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Read before any request can start, since the cart and wish-list parameter builders put
        // this value in the body.
        stringUserID = Preference.getInstance(CourseDetailsActivity.this).getString("user_id");

        // An empty HomeActivity.TOKEN means no signed-in session, so the user is sent to
        // WelcomeActivity instead of calling the cart endpoint.
        tvAddToCart.setOnClickListener(v -> {
            if (!HomeActivity.TOKEN.equals(""))
                addingToCart();
            else
                startActivity(new Intent(CourseDetailsActivity.this, WelcomeActivity.class));
        });

        tvGoToCart.setOnClickListener(v -> {
            if (!HomeActivity.TOKEN.equals(""))
                startActivity(new Intent(CourseDetailsActivity.this, CartListActivity.class));
            else
                startActivity(new Intent(CourseDetailsActivity.this, WelcomeActivity.class));
        });

        // The label changes to the wishlisted text as soon as the request is sent, before any
        // reply arrives.
        tvAddToWishList.setOnClickListener(v -> {
            if (!HomeActivity.TOKEN.equals("")) {
                addingToWish();
                tvAddToWishList.setText(getString(R.string.wishlisted));
            } else
                startActivity(new Intent(CourseDetailsActivity.this, WelcomeActivity.class));
        });

        // Plays the preview video whose address was built in onCreate from the intent extra.
        findViewById(R.id.ivPlayVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CourseDetailsActivity.this, PlayVideoActivity.class).putExtra("video_url", stringVideoUrl));
            }
        });
        // The toolbar cart area follows the same token rule as the go-to-cart button.
        findViewById(R.id.rlCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HomeActivity.TOKEN.equals(""))
                    startActivity(new Intent(CourseDetailsActivity.this, CartListActivity.class));
                else
                    startActivity(new Intent(CourseDetailsActivity.this, WelcomeActivity.class));
            }
        });
        findViewById(R.id.tvInstructorProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instructorID stays null until the details response has been parsed.
                startActivity(new Intent(CourseDetailsActivity.this, InstructorDetailActivity.class).
                        putExtra("instructor_id", instructorID));
            }
        });
        findViewById(R.id.ivShareCourse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareBody = tvCourseTitle.getText().toString() + " \n"
                        + tvCourseSellerName.getText().toString() + " \n"
                        + imageToShare;
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setType("text/*");
                startActivity(sharingIntent);
            }
        });

        // Both buy-now buttons run the same token check and the same purchase flow.
        findViewById(R.id.btnBuyNow_s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HomeActivity.TOKEN.equals(""))
                    addToBuyCourse();
                else
                    startActivity(new Intent(CourseDetailsActivity.this, WelcomeActivity.class));
            }
        });
        findViewById(R.id.btnBuyNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HomeActivity.TOKEN.equals(""))
                    addToBuyCourse();
                else
                    startActivity(new Intent(CourseDetailsActivity.this, WelcomeActivity.class));
            }
        });
        // The details request starts only after every view is bound and every listener is set,
        // because its callback writes straight into those views.
        getCourseDetails();
    }

    /**
     * Posts to the same add-to-cart endpoint with the same parameters as addingToCart; only the
     * callback differs, and this one goes on to checkout.
     */
    private void addToBuyCourse() {
        initCallAddToBuyCart();
        mVolleyService = new VolleyService(resultCallback, CourseDetailsActivity.this);
        mVolleyService.postStringRequest(CourseDetailsActivity.this, "POST", "https://courses.example/api/users/addtocart", getParamsAddToCart(), HomeActivity.TOKEN);
    }

    private void initCallAddToBuyCart() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusMessage = jsonObject.getString("response_status");
                    if (statusMessage.equalsIgnoreCase("success")) {
                        // On success the stored count is parsed, raised by one, saved and shown;
                        // for example a stored "2" becomes 3, saved back as "3".
                        int cartCount = Integer.parseInt(Preference.getInstance(CourseDetailsActivity.this).getString("cart_count")) + 1;
                        Preference.getInstance(CourseDetailsActivity.this).putString("cart_count", String.valueOf(cartCount));
                        toolbar_badge_text.setText("" + cartCount);
                        // Both branches open CheckoutActivity with the course id under the key
                        // "courseID", so a non-success status still leads to checkout, just
                        // without raising the count.
                        startActivity(new Intent(CourseDetailsActivity.this, CheckoutActivity.class).putExtra("courseID", courseID));
                    } else
                        startActivity(new Intent(CourseDetailsActivity.this, CheckoutActivity.class).putExtra("courseID", courseID));
                } catch (JSONException e) {
                    // A malformed reply is only logged; no screen is opened.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Transport errors are passed to Utils.getErrors as the error's text form.
                Utils.getErrors(CourseDetailsActivity.this, error.toString());
            }
        };
    }

    /**
     * Opens the player with a full video address supplied by the caller, whereas the preview
     * button uses the address built from the intent.
     */
    public void getPlayVideo(String video) {
        startActivity(new Intent(CourseDetailsActivity.this, PlayVideoActivity.class).putExtra("video_url", video));
    }

    //Get Course Details Data
    private void getCourseDetails() {
        initCallCourseDetails();
        // initCallCourseDetails must run first so that the VolleyService built here receives the
        // details callback rather than an earlier one.
        mVolleyService = new VolleyService(resultCallback, CourseDetailsActivity.this);
        mVolleyService.postStringRequest(CourseDetailsActivity.this, "POST", "https://courses.example/api/users/courseInfo", getParamsCourseDetails(), HomeActivity.TOKEN);
    }

    private void initCallCourseDetails() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    // The main layout becomes visible on any delivered reply, before the status is
                    // checked, so it also shows when the status is not success.
                    coordinatorLayoutMain.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(response);
                    String statusMessage = jsonObject.getString("response_status");
                    String response_msg = jsonObject.getString("response_msg");
                    if (statusMessage.equalsIgnoreCase("success")) {
                        // getString on a nested object returns its JSON text, which is parsed
                        // again here into an object.
                        JSONObject jsonObjectResponse = new JSONObject(jsonObject.getString("response_data"));
                        // The JSON keys for the title and subtitle are taken from string resources
                        // rather than written inline.
                        tvCourseTitle.setText(jsonObjectResponse.getString(getString(R.string.title)));
                        tvCourseSubTitle.setText(jsonObjectResponse.getString(getString(R.string.subtitle)));
                        // Saves the seller id that the instructor profile button forwards as the
                        // "instructor_id" extra.
                        instructorID = Integer.parseInt(jsonObjectResponse.getString("Seller_id"));
                        // A JSON null read through getString comes back as the text "null", so
                        // this check leaves the rating view untouched in that case.
                        if (!jsonObjectResponse.getString("rating").equalsIgnoreCase("null"))
                            tvCouseRatingPeople.setText(jsonObjectResponse.getString("rating"));
                        // Picks the seller badge style: "New Seller" in any letter case gets a
                        // green background, an empty value hides the badge, and any other value
                        // such as "Bestseller" gets the yellow shade with that text.
                        if (jsonObjectResponse.getString("Seller_type").equalsIgnoreCase("New Seller")) {
                            tvBestSeller.setBackgroundResource(R.color.green);
                            tvBestSeller.setText(jsonObjectResponse.getString("Seller_type"));
                        } else if (jsonObjectResponse.getString("Seller_type").equals("")) {
                            tvBestSeller.setVisibility(View.GONE);
                        } else {
                            tvBestSeller.setText(jsonObjectResponse.getString("Seller_type"));
                            tvBestSeller.setBackgroundResource(R.color.yellow_shade);
                        }
                        tvCourseNoOfStudents.setText(jsonObjectResponse.getString("studentCount") + " " + getString(R.string.student));
                        tvCourseSellerName.setText(getString(R.string.created_by) + " " + jsonObjectResponse.getString("seller_name"));
                        tvUpdatedOn.setText(getString(R.string.updated) + " " + jsonObjectResponse.getString("last_updated"));
                        tvCategoryName.setText(jsonObjectResponse.getString("category") + " > " + jsonObjectResponse.getString("subcategory"));
                        // Banner and instructor images come from separate fixed folders; Picasso
                        // shows no_image_found when a load fails.
                        Picasso.get().load("https://courses.example/public/files/courses/full/" + jsonObjectResponse.getString("course_image")).error(R.drawable.no_image_found).into(ivCourseBanner);
                        Picasso.get().load("https://courses.example/public/files/users/small/" + jsonObjectResponse.getString("seller_image")).error(R.drawable.no_image_found).into(ivInstructorImage);
                        // The same banner address is kept so the share action can include it.
                        imageToShare = "https://courses.example/public/files/courses/full/" + jsonObjectResponse.getString("course_image");
                        // Both price views show the currency string followed directly by the raw
                        // price text, for example "$" and "49" become "$49".
                        tvCourseAmount.setText(getString(R.string.doller) + jsonObjectResponse.getString("price"));
                        tvTotalAmount.setText(getString(R.string.doller) + jsonObjectResponse.getString("price"));
                        tvInstructorName.setText(getString(R.string.created_by) + " " + jsonObjectResponse.getString("instructor_name"));
                        // From API 24 the compact HTML mode is used; older versions fall back to
                        // the single-argument fromHtml.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            tvAboutCourse.setText(Html.fromHtml(jsonObjectResponse.getString("about_course"), Html.FROM_HTML_MODE_COMPACT));
                        else
                            tvAboutCourse.setText(Html.fromHtml(jsonObjectResponse.getString("about_course")));
                        tvInstructorNoOfStudents.setText(jsonObjectResponse.getString("instructor_studenntcnt") + " " + getString(R.string.students));
                        tvInstructorAvgRating.setText(jsonObjectResponse.getString("instructor_rating") + " " + getString(R.string.average_rating));
                        tvInstructorNoOfCourses.setText(jsonObjectResponse.getString("course_count") + " " + getString(R.string.courses));
                        // Each element of the "Cources" array is turned back into JSON text and
                        // mapped by Gson to a CourseLectureList, then appended to the shared list.
                        JSONArray jsonArray = jsonObjectResponse.getJSONArray("Cources");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CourseLectureList coursesList = gson.fromJson(jsonArray.getJSONObject(i).toString(), CourseLectureList.class);
                            courseLectureLists.add(coursesList);
                        }
                        // The adapter gets the activity itself as its context, together with the
                        // filled list.
                        CourseLectureListAdapter courseLectureListAdapter = new CourseLectureListAdapter(courseLectureLists, CourseDetailsActivity.this);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(CourseDetailsActivity.this);
                        rvCourseContent.setLayoutManager(layoutManager);
                        rvCourseContent.setAdapter(courseLectureListAdapter);
                    } else
                        Utils.dialog(CourseDetailsActivity.this, response_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network failures of the details request go through the same Utils.getErrors
                // handler as every other request.
                Utils.getErrors(CourseDetailsActivity.this, error.toString());
            }
        };
    }

    //Add To Cart
    private void addingToCart() {
        // Same callback-then-service order as the other requests, so this reply reaches the
        // add-to-cart callback.
        initCallAddToCart();
        mVolleyService = new VolleyService(resultCallback, CourseDetailsActivity.this);
        mVolleyService.postStringRequest(CourseDetailsActivity.this, "POST", "https://courses.example/api/users/addtocart", getParamsAddToCart(), HomeActivity.TOKEN);
    }

    //Add To Wish List
    private void addingToWish() {
        initCallAddToWishList();
        mVolleyService = new VolleyService(resultCallback, CourseDetailsActivity.this);
        // Goes to the wish-list endpoint with a body holding only the user and course ids.
        mVolleyService.postStringRequest(CourseDetailsActivity.this, "POST", "https://courses.example/api/users/addtowishlist", getParamsAddToWishList(), HomeActivity.TOKEN);
    }

    private void initCallAddToCart() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusMessage = jsonObject.getString("response_status");
                    if (statusMessage.equalsIgnoreCase("success")) {
                        // On success the add button is swapped for the go-to-cart button; the
                        // non-success branch makes the same swap and reports the course as already
                        // in the cart.
                        tvAddToCart.setVisibility(View.GONE);
                        tvGoToCart.setVisibility(View.VISIBLE);
                        Utils.showDialogAction(CourseDetailsActivity.this, getString(R.string.added_to_cart_successfully),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The stored count is raised only when the user taps the
                                        // dialog's action, not when the reply arrives.
                                        int cartCount = Integer.parseInt(Preference.getInstance(CourseDetailsActivity.this).
                                                getString("cart_count")) + 1;
                                        Preference.getInstance(CourseDetailsActivity.this).
                                                putString("cart_count", String.valueOf(cartCount));
                                        toolbar_badge_text.setText("" + cartCount);
                                    }
                                });
                    } else {
                        tvAddToCart.setVisibility(View.GONE);
                        tvGoToCart.setVisibility(View.VISIBLE);
                        Utils.dialog(CourseDetailsActivity.this, getString(R.string.already_in_cart));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(CourseDetailsActivity.this, error.toString());
            }
        };
    }

    private void initCallAddToWishList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusMessage = jsonObject.getString("response_status");
                    if (statusMessage.equalsIgnoreCase("success")) {
                        // Shows the confirmation with a listener that does nothing when clicked.
                        Utils.showDialogAction(CourseDetailsActivity.this, getString(R.string.added_to_wish_list), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    } else
                        Utils.dialog(CourseDetailsActivity.this, getString(R.string.failed_to_Add_to_cart));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(CourseDetailsActivity.this, error.toString());
            }
        };
    }

    /**
     * Builds a JSON body of user_id, course_id and the text "1" as Quantity, then wraps its string
     * form in a single "data" entry, for example
     * data={"user_id":"7","course_id":12,"Quantity":"1"}.
     */
    private Map<String, String> getParamsAddToCart() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", stringUserID);
            jsonObject.put("course_id", courseID);
            jsonObject.put("Quantity", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", jsonObject.toString());
        return params;
    }

    /**
     * The details body holds only course_id, so the details request does not depend on the stored
     * user id.
     */
    private Map<String, String> getParamsCourseDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("course_id", courseID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", jsonObject.toString());
        return params;
    }

    /**
     * Same wrapping as the cart body, without the Quantity field.
     */
    private Map<String, String> getParamsAddToWishList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", stringUserID);
            jsonObject.put("course_id", courseID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", jsonObject.toString());
        return params;
    }

    /**
     * Rereads the stored count so the badge picks up any change to it made while this screen was
     * not in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        toolbar_badge_text.setText(Preference.getInstance(CourseDetailsActivity.this).getString("cart_count"));
    }

    /**
     * Runs when the activity comes back from being stopped and applies the same badge refresh
     * before onResume repeats it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        toolbar_badge_text.setText(Preference.getInstance(CourseDetailsActivity.this).getString("cart_count"));
    }

    /**
     * The toolbar up arrow acts like the back button for this screen, then the superclass result
     * is returned.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
