package com.calvatix.utility;

/**
 * Implemented by the home tab fragments; each handles back itself and returns true.
 */
public interface IOnBackPressed {
    boolean onBackPressed();
}
