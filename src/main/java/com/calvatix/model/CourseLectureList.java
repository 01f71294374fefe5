package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A lecture of a course, from the "Cources" array of courseInfo and course_lectures.
 */
public class CourseLectureList {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("lecture_title")
    @Expose
    private String lectureTitle;
    /**
     * Kept as text: one adapter passes it straight to setText, where a number would be read as a
     * resource id.
     */
    @SerializedName("video_time")
    @Expose
    private String videoTime;
    @SerializedName("section_title")
    @Expose
    private String sectionTitle;
    /**
     * "Not watched" or "Watched", for the signed-in user.
     */
    @SerializedName("video_status")
    @Expose
    private String videoStatus;
    @SerializedName("video")
    @Expose
    private String video;

    public Integer getId() {
        return id;
    }

    public String getLectureTitle() {
        return lectureTitle;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public String getVideo() {
        return video;
    }

}
