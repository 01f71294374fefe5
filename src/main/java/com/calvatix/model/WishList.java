package com.calvatix.model;

/**
 * A wish-list row, from Wishlist: the same row as CoursesList. Its id is the course id.
 */
public class WishList extends CoursesList {
}
