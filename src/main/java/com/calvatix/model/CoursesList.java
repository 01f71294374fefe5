package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A course row, from all_courses' course_list, searchword and mycourse; the wish-list and cart
 * rows are the same row.
 */
public class CoursesList {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("sample_video")
    @Expose
    private String sampleVideo;
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("total_rating")
    @Expose
    private Integer totalRating;
    @SerializedName("Seller_type")
    @Expose
    private String sellerType;
    /**
     * A whole-number string such as "499"; "0" is a free course.
     */
    @SerializedName("total_price")
    @Expose
    private String totalPrice;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getSampleVideo() {
        return sampleVideo;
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

    public String getTotalPrice() {
        return totalPrice;
    }

}
