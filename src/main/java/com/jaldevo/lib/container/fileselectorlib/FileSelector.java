/*
 * Fluent builder for the file picker: the setters only record options, and start() copies them
 * into Intent extras that FileSelectorActivity.readOptions reads back, then launches the picker
 * for a result. The caller matches the result by requestCode, which is 0 unless set.
 */
package com.jaldevo.lib.container.fileselectorlib;

import android.app.Activity;
import android.content.Intent;

/**
 * 文件选择：设置好数量、类型和排序后打开 FileSelectorActivity，选中的路径以
 * EXTRA_RESULT_SELECTION（字符串列表）在 onActivityResult 中返回。
 */
public class FileSelector {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    /**
     * These keys are package-private and shared with FileSelectorActivity, so both classes must
     * use the same strings.
     */
    static final String EXTRA_MAX_COUNT = "extra_max_count";
    static final String EXTRA_FILE_TYPES = "extra_file_types";
    static final String EXTRA_SORT_TYPE = "extra_sort_type";

    private final Activity activity;
    /**
     * Allows one file unless setMaxCount raises it.
     */
    private int maxCount = 1;
    private String[] fileTypes;
    private int sortType;
    private int requestCode;

    private FileSelector(Activity activity) {
        this.activity = activity;
    }

    public static FileSelector from(Activity activity) {
        return new FileSelector(activity);
    }

    /** 最多可选文件数 */
    public FileSelector setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** 可选的文件扩展名（不带点），不设置则不限 */
    public FileSelector setFileTypes(String[] fileTypes) {
        this.fileTypes = fileTypes;
        return this;
    }

    /** 排序：0 按名称，1 按修改时间（新的在前），2 按大小 */
    public FileSelector setSortType(int sortType) {
        this.sortType = sortType;
        return this;
    }

    public FileSelector requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FileSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        // A null fileTypes is still put; the activity reads it back as null and then accepts every
        // extension.
        intent.putExtra(EXTRA_FILE_TYPES, fileTypes);
        intent.putExtra(EXTRA_SORT_TYPE, sortType);
        activity.startActivityForResult(intent, requestCode);
    }
}
