/*
 * Turns the shared file selector into a document picker by setting its options while it reads the
 * starting intent.
 */
package com.jaldevo.lib.container.activity.file;

import android.content.Intent;
import android.text.TextUtils;

import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.fileselectorlib.FileSelectorActivity;

/**
 * 文档选择页：平铺列出存储卡中的文档，最多选 CUSTOM_MAX_COUNT（字符串）个，
 * 选中的路径以 SELECTED_DOCS（字符串列表）返回。
 */
public class FilePickerActivity extends FileSelectorActivity {
    public static final String CUSTOM_MAX_COUNT = "CUSTOM_MAX_COUNT";
    public static final String SELECTED_DOCS = "SELECTED_DOCS";

    private static final String[] DOC_TYPES = {"pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt"};

    @Override
    protected void readOptions(Intent intent) {
        setTitle(R.string.file_picker_title);
        String max = intent.getStringExtra(CUSTOM_MAX_COUNT);
        // A missing, empty or non-numeric count falls back to 1: "5" allows five files, while "-1"
        // and "abc" each allow one.
        maxCount = !TextUtils.isEmpty(max) && TextUtils.isDigitsOnly(max) ? Integer.parseInt(max) : 1;
        types = lower(DOC_TYPES);
        resultKey = SELECTED_DOCS;
        browse = false;
    }
}
