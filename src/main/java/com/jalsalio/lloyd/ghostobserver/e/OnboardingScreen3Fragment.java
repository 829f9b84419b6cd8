/*
 * A fragment that shows one fixed onboarding page by inflating its layout and holding no state of
 * its own.
 */
package com.jalsalio.lloyd.ghostobserver.e;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalio.lloyd.ghostobserver2.R;

public class OnboardingScreen3Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot lets the fragment manager attach the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.onboarding_screen3, container, false);
    }
}
