/*
 * Holds one instructor entry that Gson maps from JSON, binding id, user_name, user_image,
 * user_position, no_of_students and course_count to fields through @SerializedName, with plain
 * getters and setters.
 */
package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstructorList {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("user_name")
    @Expose
    private String userName;
    /**
     * The raw value from JSON; turning it into a full image address is left to callers.
     */
    @SerializedName("user_image")
    @Expose
    private String userImage;
    @SerializedName("user_position")
    @Expose
    private String userPosition;
    /**
     * Both counts are Integer wrappers, so a missing key gives null rather than 0, and callers
     * must check before unboxing.
     */
    @SerializedName("no_of_students")
    @Expose
    private Integer noOfStudents;
    @SerializedName("course_count")
    @Expose
    private Integer courseCount;

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(Integer courseCount) {
        this.courseCount = courseCount;
    }

    public String getUserPosition() {
        return userPosition;
    }

    public void setUserPosition(String userPosition) {
        this.userPosition = userPosition;
    }

    public Integer getNoOfStudents() {
        return noOfStudents;
    }

    public void setNoOfStudents(Integer noOfStudents) {
        this.noOfStudents = noOfStudents;
    }

}
