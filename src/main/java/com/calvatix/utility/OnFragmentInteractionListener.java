package com.calvatix.utility;

import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Implemented by HomeActivity, the host of the tab fragments.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);

    void replaceFragment(Fragment fragment);

    void setSelection(int index);

    void updateData();
}
