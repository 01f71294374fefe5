/*
 * Login and register store this object whole as JSON under user_detail, and ProfileActivity reads
 * it back, so its keys define that stored format. The getters keep the underscore names of the
 * JSON keys while the fields are camel case. Every field is a String, user_id included.
 */
package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, from login, register and getprofile.
 */
public class UserData {

    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("email_address")
    @Expose
    private String emailAddress;
    @SerializedName("profile_image")
    @Expose
    private String profileImage;

    public String getUser_id() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getFirst_name() {
        return firstName;
    }

    public String getLast_name() {
        return lastName;
    }

    public String getEmail_address() {
        return emailAddress;
    }

    public String getProfile_image() {
        return profileImage;
    }

}
