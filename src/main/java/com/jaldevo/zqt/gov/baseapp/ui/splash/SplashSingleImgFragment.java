package com.jaldevo.zqt.gov.baseapp.ui.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldevo.zqt.gov.baseapp.R;

/**
 * The single splash picture that SplashActivity shows in R.id.splashFragment while the start-up
 * checks run.
 */
public class SplashSingleImgFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_si_frag, container, false);
    }
}
