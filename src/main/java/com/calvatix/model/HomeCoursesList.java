/*
 * Uses the course_-prefixed keys of the home reply, such as course_title and course_price, and
 * seller_name for the seller, where CoursesList uses plain keys and name. Missing keys leave
 * fields null; only the seller type getter substitutes "".
 */
package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A featured or popular course on the home tab, from home_detail's course_list and Topcourse_list.
 */
public class HomeCoursesList {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("course_title")
    @Expose
    private String courseTitle;
    @SerializedName("seller_name")
    @Expose
    private String sellerName;
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("total_rating")
    @Expose
    private Integer totalRating;
    /**
     * This key is capitalised, unlike the rest, and Gson matches it exactly.
     */
    @SerializedName("Seller_type")
    @Expose
    private String sellerType;
    /**
     * Kept as the text the reply gives, with no parsing to a number.
     */
    @SerializedName("course_price")
    @Expose
    private String coursePrice;
    @SerializedName("course_image")
    @Expose
    private String courseImage;
    @SerializedName("course_sample_video")
    @Expose
    private String courseSampleVideo;

    public Integer getId() {
        return id;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getRating() {
        return rating;
    }

    public Integer getTotalRating() {
        return totalRating;
    }

    /**
     * The adapter calls equals on the seller type without a null check, so a missing one is "".
     */
    public String getSellerType() {
        return sellerType == null ? "" : sellerType;
    }

    public String getCoursePrice() {
        return coursePrice;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public String getCourseSampleVideo() {
        return courseSampleVideo;
    }

}
