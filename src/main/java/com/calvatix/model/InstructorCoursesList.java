/*
 * The id here comes from course_id rather than id, so getCourseId is the course's id, and a row
 * without that key has a null id. There is no category, seller or rating count; the only rating is
 * the course_rating text.
 */
package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A course of an instructor, from the "Cources" array of instructordetails.
 */
public class InstructorCoursesList {

    @SerializedName("course_id")
    @Expose
    private Integer courseId;
    @SerializedName("course_name")
    @Expose
    private String courseName;
    @SerializedName("course_rating")
    @Expose
    private String courseRating;
    @SerializedName("course_price")
    @Expose
    private String coursePrice;
    @SerializedName("course_image")
    @Expose
    private String courseImage;
    @SerializedName("course_sample_video")
    @Expose
    private String courseSampleVideo;

    public Integer getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseRating() {
        return courseRating;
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
