package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A row of the cart or of the saved-for-later list. The server sends the course id under both
 * "id" and "course_id"; the cart screens read one, the saved-for-later list the other.
 */
public class CartList {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("course_id")
    @Expose
    private Integer courseId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("category")
    @Expose
    private String category;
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

    public Integer getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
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
