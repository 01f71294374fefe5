package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A row of the cart or of the saved-for-later list: a CoursesList row that also carries the course
 * id under "course_id". The server sends the course id under both "id" and "course_id"; the cart
 * screens read one, the saved-for-later list the other.
 */
public class CartList extends CoursesList {

    @SerializedName("course_id")
    @Expose
    private Integer courseId;

    public Integer getCourseId() {
        return courseId;
    }

}
