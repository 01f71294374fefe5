/*
 * Holds one string that Gson fills from language_name. It stays null if the key is absent.
 */
package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A top search term, from top_languages.
 */
public class TopSearchesList {

    @SerializedName("language_name")
    @Expose
    private String languageName;

    public String getLanguageName() {
        return languageName;
    }

}
