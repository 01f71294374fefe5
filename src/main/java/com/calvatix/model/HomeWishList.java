/*
 * Holds one wishlist entry as Gson reads it from JSON, binding each field to its JSON key through
 * @SerializedName, so Java names can differ from wire names. Plain getters and setters expose the
 * fields. @Expose only matters when Gson is built with excludeFieldsWithoutExposeAnnotation, and a
 * default Gson maps these fields anyway. Numeric fields use the Integer wrapper, so a key missing
 * from the JSON leaves null rather than 0.
 */
package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeWishList {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    /**
     * Keys are matched case-sensitively, so the JSON must say Seller_type with a capital S;
     * seller_type would leave this field null.
     */
    @SerializedName("Seller_type")
    @Expose
    private String sellerType;
    @SerializedName("seller_name")
    @Expose
    private String sellerName;
    /**
     * Course keys carry a wish prefix while subcategory_name does not, and each one must match the
     * JSON exactly.
     */
    @SerializedName("wishcourse_title")
    @Expose
    private String wishcourseTitle;
    @SerializedName("wishcategory_name")
    @Expose
    private String wishcategoryName;
    @SerializedName("subcategory_name")
    @Expose
    private String subcategoryName;
    @SerializedName("wishcourse_description")
    @Expose
    private String wishcourseDescription;
    @SerializedName("wishcourse_image")
    @Expose
    private String wishcourseImage;
    @SerializedName("wishcourse_sample_video")
    @Expose
    private String wishcourseSampleVideo;
    @SerializedName("wishcourse_subtitle")
    @Expose
    private String wishcourseSubtitle;
    /**
     * The price stays as the raw string from JSON, so any numeric use or formatting is up to
     * callers.
     */
    @SerializedName("wishcourse_price")
    @Expose
    private String wishcoursePrice;
    /**
     * An Integer code whose meanings are not defined in this class.
     */
    @SerializedName("wishcourse_status")
    @Expose
    private Integer wishcourseStatus;
    @SerializedName("wishcourse_slug")
    @Expose
    private String wishcourseSlug;
    /**
     * Timestamps are kept as unparsed strings in whatever format the JSON holds.
     */
    @SerializedName("wishcreated_at")
    @Expose
    private String wishcreatedAt;
    @SerializedName("wishupdated_at")
    @Expose
    private String wishupdatedAt;
    /**
     * total_rating is numeric while rating is a string, so they must be read and compared
     * differently.
     */
    @SerializedName("total_rating")
    @Expose
    private Integer totalRating;
    @SerializedName("rating")
    @Expose
    private String rating;

    /**
     * Accessors only read and write fields, and none of them validate or convert values.
     */
    public String getSellerType() {
        return sellerType;
    }

    public void setSellerType(String sellerType) {
        this.sellerType = sellerType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getWishcourseTitle() {
        return wishcourseTitle;
    }

    public void setWishcourseTitle(String wishcourseTitle) {
        this.wishcourseTitle = wishcourseTitle;
    }

    public String getWishcategoryName() {
        return wishcategoryName;
    }

    public void setWishcategoryName(String wishcategoryName) {
        this.wishcategoryName = wishcategoryName;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public String getWishcourseDescription() {
        return wishcourseDescription;
    }

    public void setWishcourseDescription(String wishcourseDescription) {
        this.wishcourseDescription = wishcourseDescription;
    }

    public String getWishcourseImage() {
        return wishcourseImage;
    }

    public void setWishcourseImage(String wishcourseImage) {
        this.wishcourseImage = wishcourseImage;
    }

    public String getWishcourseSampleVideo() {
        return wishcourseSampleVideo;
    }

    public void setWishcourseSampleVideo(String wishcourseSampleVideo) {
        this.wishcourseSampleVideo = wishcourseSampleVideo;
    }

    public String getWishcourseSubtitle() {
        return wishcourseSubtitle;
    }

    public void setWishcourseSubtitle(String wishcourseSubtitle) {
        this.wishcourseSubtitle = wishcourseSubtitle;
    }

    public String getWishcoursePrice() {
        return wishcoursePrice;
    }

    public void setWishcoursePrice(String wishcoursePrice) {
        this.wishcoursePrice = wishcoursePrice;
    }

    /**
     * Returns null when wishcourse_status was absent, and unboxing that to int throws
     * NullPointerException.
     */
    public Integer getWishcourseStatus() {
        return wishcourseStatus;
    }

    public void setWishcourseStatus(Integer wishcourseStatus) {
        this.wishcourseStatus = wishcourseStatus;
    }

    public String getWishcourseSlug() {
        return wishcourseSlug;
    }

    public void setWishcourseSlug(String wishcourseSlug) {
        this.wishcourseSlug = wishcourseSlug;
    }

    public String getWishcreatedAt() {
        return wishcreatedAt;
    }

    public void setWishcreatedAt(String wishcreatedAt) {
        this.wishcreatedAt = wishcreatedAt;
    }

    public String getWishupdatedAt() {
        return wishupdatedAt;
    }

    public void setWishupdatedAt(String wishupdatedAt) {
        this.wishupdatedAt = wishupdatedAt;
    }

    public Integer getTotalRating() {
        return totalRating;
    }

    public void setTotalRating(Integer totalRating) {
        this.totalRating = totalRating;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

}
