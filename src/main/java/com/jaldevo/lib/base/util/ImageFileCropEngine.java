package com.jaldevo.lib.base.util;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

/**
 * Crop step of the picture selector: opens the uCrop screen for the picked image. The selector
 * reads the cropped file from the result (uCrop's output-uri extra) under requestCode.
 */
public class ImageFileCropEngine implements CropFileEngine {

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri,
                            ArrayList<String> dataSource, int requestCode) {
        fragment.startActivityForResult(
                UCrop.of(srcUri, destinationUri).getIntent(fragment.requireActivity()), requestCode);
    }
}
