/*
 * Gson fills each field from the JSON key named in its SerializedName. A key missing from the
 * reply leaves that field null, the Integer id included.
 */
package com.calvatix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A category or sub-category row, from categorylist, subcategorylist and home_detail's category_list.
 */
public class CategoryList {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @SerializedName("category_image")
    @Expose
    private String categoryImage;

    public Integer getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

}
