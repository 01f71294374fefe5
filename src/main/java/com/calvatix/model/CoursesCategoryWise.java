/*
 * Gson fills the fields from the keys named in SerializedName. Absent keys stay null, including
 * the Integer id and totalRating.
 */
package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A course row of a category, from coursedetail's Course_list.
 */
public class CoursesCategoryWise {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("total_rating")
    @Expose
    private Integer totalRating;
    /**
     * This key is capitalised, unlike the others. Gson matches it exactly, so "seller_type" would
     * not fill it.
     */
    @SerializedName("Seller_type")
    @Expose
    private String sellerType;
    /**
     * A whole-number string such as "499"; "0" is a free course.
     */
    @SerializedName("total_price")
    @Expose
    private String totalPrice;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("sample_video")
    @Expose
    private String sampleVideo;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getRating() {
        return rating;
    }

    public Integer getTotalRating() {
        return totalRating;
    }

    public String getSellerType() {
        // Unlike CoursesList and HomeCoursesList, this getter returns null rather than "" when the
        // key is missing, so callers that compare it must check for null first.
        return sellerType;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getImage() {
        return image;
    }

    public String getSampleVideo() {
        return sampleVideo;
    }

}
