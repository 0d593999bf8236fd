/*
 * Picker screen that lists files under external storage, lets the user tick up to maxCount of them
 * and returns their absolute paths. onCreate reads the options, wires the list and the confirm
 * button, then calls show(root). show() lists a directory on a new thread and posts the sorted
 * result back to the UI thread, where it is dropped if the user has since moved to another
 * directory. The selected list is shared: clicks change it, the adapter draws checkboxes from it,
 * and confirm returns it under resultKey.
 */
package com.jaldevo.lib.container.fileselectorlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldevo.lib.container.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 文件选择页：从存储卡根目录逐级浏览，只列出文件夹和允许类型的文件，勾选后点确定返回路径。
 * 子类可改为平铺列出（browse = false）所有子目录中的文件。
 */
public class FileSelectorActivity extends AppCompatActivity {

    protected int maxCount = 1;
    /** 允许的扩展名（小写），null 表示不限 */
    protected Set<String> types;
    protected int sortType;
    /** 结果列表所在的 extra */
    protected String resultKey = FileSelector.EXTRA_RESULT_SELECTION;
    /** true 逐级浏览文件夹，false 平铺列出全部文件 */
    protected boolean browse = true;

    /**
     * Holds absolute paths in the order they were ticked; onFileClick never adds the same path
     * twice.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private File root;
    /**
     * Set to the directory last passed to show(); compared by identity to discard stale background
     * listings.
     */
    private File current;
    private TextView tvPath;
    private TextView tvEmpty;
    private Button btnConfirm;
    private ArrayAdapter<File> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_selector);
        readOptions(getIntent());
        tvPath = findViewById(R.id.tv_file_path);
        tvEmpty = findViewById(R.id.tv_file_empty);
        btnConfirm = findViewById(R.id.btn_file_confirm);
        ListView listView = findViewById(R.id.lv_files);
        // Resource id 0 is never used, because getView inflates item_file_selector itself.
        adapter = new ArrayAdapter<File>(this, 0) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_file_selector, parent, false);
                }
                File file = getItem(position);
                ((TextView) view.findViewById(R.id.tv_file_name)).setText(file.getName());
                ((TextView) view.findViewById(R.id.tv_file_info)).setText(file.isDirectory() ? "" :
                        Formatter.formatShortFileSize(getContext(), file.length()) + "  "
                                + DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
                CheckBox checkBox = view.findViewById(R.id.cb_file);
                checkBox.setVisibility(file.isDirectory() ? View.GONE : View.VISIBLE);
                // Recycled rows keep their old checkbox state, so it is reset from selected on
                // every bind.
                checkBox.setChecked(selected.contains(file.getAbsolutePath()));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileClick(adapter.getItem(position));
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the live selected list; the button is enabled only when it holds at
                // least one path.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(resultKey, selected));
                finish();
            }
        });
        // Browsing starts here, and onBackPressed never climbs above this directory.
        root = Environment.getExternalStorageDirectory();
        // Runs before any click so the button starts disabled with a zero count.
        updateConfirm();
        show(root);
    }

    /** 读取 FileSelector 传入的设置 */
    protected void readOptions(Intent intent) {
        maxCount = intent.getIntExtra(FileSelector.EXTRA_MAX_COUNT, 1);
        String[] fileTypes = intent.getStringArrayExtra(FileSelector.EXTRA_FILE_TYPES);
        // Extensions are lower-cased once here so accepts() can compare without regard to case.
        types = fileTypes == null ? null : lower(fileTypes);
        sortType = intent.getIntExtra(FileSelector.EXTRA_SORT_TYPE, 0);
    }

    protected static Set<String> lower(String[] fileTypes) {
        Set<String> set = new HashSet<>();
        for (String type : fileTypes) {
            set.add(type.toLowerCase(Locale.ROOT));
        }
        return set;
    }

    private void onFileClick(File file) {
        if (file.isDirectory()) {
            show(file);
            return;
        }
        String path = file.getAbsolutePath();
        // Unticking is checked first, so a full selection can always be reduced; with maxCount 2
        // and two files ticked, tapping a third only shows the limit toast.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.file_selector_max, maxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        updateConfirm();
        adapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        btnConfirm.setText(getString(R.string.file_selector_confirm, selected.size(), maxCount));
        btnConfirm.setEnabled(!selected.isEmpty());
    }

    /** 在后台线程列出 dir 的内容后刷新列表 */
    private void show(final File dir) {
        current = dir;
        // Flat mode shows the screen title instead of a path, since its files come from many
        // folders.
        tvPath.setText(browse ? dir.getAbsolutePath() : getTitle());
        new Thread() {
            @Override
            public void run() {
                final List<File> files = new ArrayList<>();
                // Listing and sorting run off the UI thread, because a flat listing walks every
                // subfolder.
                collect(dir, files);
                sort(files);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A slower listing from an earlier show() call can finish after a newer
                        // one started; comparing with current drops it, and isFinishing skips the
                        // update for a closing screen.
                        if (dir != current || isFinishing()) {
                            return;
                        }
                        adapter.clear();
                        adapter.addAll(files);
                        tvEmpty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }.start();
    }

    private void collect(File dir, List<File> out) {
        // listFiles returns null for an unreadable or missing directory, which leaves the list
        // empty and shows the empty view.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Hidden entries, folders included, are skipped, so flat mode never descends into
            // them.
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                // Browse mode lists a folder as an entry to open; flat mode recurses instead, so
                // folders never appear and a click never meets a directory.
                if (browse) {
                    out.add(child);
                } else {
                    collect(child, out);
                }
            } else if (accepts(child)) {
                out.add(child);
            }
        }
    }

    private boolean accepts(File file) {
        if (types == null) {
            return true;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot is checked: with types {jpg}, "a.tar.JPG" passes as
        // "jpg", while "README", which has no dot, fails.
        return dot >= 0 && types.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** 文件夹在前，其余按 sortType 排序 */
    private void sort(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files whatever sortType is.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                if (sortType == 1) {
                    // The arguments are swapped so newer files come first; an unknown sortType
                    // falls through to name order.
                    return Long.compare(b.lastModified(), a.lastModified());
                } else if (sortType == 2) {
                    return Long.compare(a.length(), b.length());
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Goes up one level only in browse mode and only while above root; at root, in flat mode,
        // or when there is no parent, the screen closes.
        if (browse && current != null && !current.equals(root) && current.getParentFile() != null) {
            show(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
