/*
 * Every redraw reads three pieces of shared state: the level stack, the search list with its
 * searching flag, and the picked map, whose live key set the adapter also reads to tick its boxes.
 * Opening a department pushes an empty level and marks it as loading, so subclass callbacks write
 * into the most recently opened level: showItems replaces its rows and addItems appends to them.
 * onCreate reads the extras before it calls loadRoot or loadPickedByIds, because subclasses use
 * them there, and it pushes the root level before it sends any request.
 */
package com.jaldevo.lib.container.activity.gov.contactchoose;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.container.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The contact chooser screen shared by the gov and company UserChooseActivity: it walks the
 * organisation one department level at a time (back goes up a level), searches people by name,
 * and keeps the picked people across levels and searches. 确定 returns them to the page as the
 * String extra "datas", a JSON array of the picked people's records (RESULT_OK).
 * <p>
 * Extras, as ServiceContactJsApi.choose sends them: chooseDatas (JSON array of people already
 * picked: records with userId, or ids), numdatas (most people that may be picked, 0 = no limit),
 * chooseType (1 = pick one person, returned at once; else several), chooseRange (1 = only the
 * departments the institution shows), dataToShow (the departments to start from: JSON array or
 * comma list of ids, or a name for the company form), forwardMsg, baseId, userId.
 * Subclasses load the data through their presenters and hand the rows back here.
 */
public abstract class ChooseBaseActivity extends BaseDistActivity {

    /**
     * Raw extras read in onCreate; subclasses read them in loadRoot and in their callbacks.
     */
    protected String chooseDatas;
    protected int maxNum;
    protected int chooseType;
    protected int chooseRange;
    protected String dataToShow;
    protected String forwardMsg;
    protected String baseId;
    protected String userId;

    /** 已选人员，按选择顺序 */
    protected final LinkedHashMap<String, ChooseItem> picked = new LinkedHashMap<>();
    /**
     * Breadcrumb stack: index 0 is the root, the last entry is what the list shows outside search,
     * and back pops it.
     */
    private final ArrayList<Level> levels = new ArrayList<>();
    /** 正在加载的一级（最近打开的一级） */
    private Level loading;
    /**
     * While true, the list shows searchItems and the path shows the search title; back, an empty
     * search or opening a department clears it.
     */
    private boolean searching;
    private List<ChooseItem> searchItems = new ArrayList<>();

    private ChooseListAdapter adapter;
    private TextView pathTv;
    private TextView sureTv;
    private TextView emptyTv;
    private EditText searchEt;

    /** 加载最上一级 */
    protected abstract void loadRoot();

    /** 加载部门的下级部门与人员，结果交给 showItems/addItems */
    protected abstract void openDept(ChooseItem dept);

    /** 按关键字搜索人员，结果交给 showSearch */
    protected abstract void search(String key);

    /** 按 id 取已选人员的信息，结果交给 addPicked */
    protected abstract void loadPickedByIds(List<String> ids);

    @Override
    public int layoutID() {
        return R.layout.activity_user_choose;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        chooseDatas = intent.getStringExtra("chooseDatas");
        // Missing int extras default to 0, which means no limit, several picks and no range
        // restriction.
        maxNum = intent.getIntExtra("numdatas", 0);
        chooseType = intent.getIntExtra("chooseType", 0);
        chooseRange = intent.getIntExtra("chooseRange", 0);
        dataToShow = intent.getStringExtra("dataToShow");
        forwardMsg = intent.getStringExtra("forwardMsg");
        baseId = intent.getStringExtra("baseId");
        userId = intent.getStringExtra("userId");

        pathTv = findViewById(R.id.choose_path);
        sureTv = findViewById(R.id.choose_sure);
        emptyTv = findViewById(R.id.choose_empty);
        searchEt = findViewById(R.id.choose_search_et);
        RecyclerView listView = findViewById(R.id.choose_list);
        // keySet() is a live view of picked, so toggles show on the next render without handing
        // the set over again.
        adapter = new ChooseListAdapter(this, picked.keySet());
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        adapter.setListener(new ChooseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChooseItem item) {
                if (item.isDept()) {
                    // The new level is pushed and drawn empty before the request, so it shows no
                    // rows until its callback arrives, and back can still pop it.
                    loading = new Level(item.getChooseName());
                    levels.add(loading);
                    searching = false;
                    render();
                    openDept(item);
                } else {
                    toggle(item);
                }
            }
        });
        findViewById(R.id.choose_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishChoose();
            }
        });
        findViewById(R.id.choose_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        // The root level must exist before loadRoot, because its callbacks write into loading.
        loading = new Level(getString(R.string.contact_choose_root));
        levels.add(loading);
        render();
        // Restored picks load alongside the root; those people show as checked once addPicked
        // renders.
        List<String> pickedIds = parseIds(chooseDatas, "userId");
        if (!pickedIds.isEmpty()) {
            loadPickedByIds(pickedIds);
        }
        loadRoot();
    }

    /** 正在加载的一级的全部行 */
    protected void showItems(List<? extends ChooseItem> items) {
        // Clearing first keeps a reloaded level from doubling its rows.
        loading.items.clear();
        addItems(items);
    }

    /** 正在加载的一级追加行（部门之后的人员） */
    protected void addItems(List<? extends ChooseItem> items) {
        // A null list adds nothing but still redraws, so the empty hint can show.
        if (items != null) {
            loading.items.addAll(items);
        }
        render();
    }

    protected void showSearch(List<? extends ChooseItem> items) {
        searching = true;
        searchItems = new ArrayList<>();
        if (items != null) {
            searchItems.addAll(items);
        }
        render();
    }

    /** 页面传入的已选人员 */
    protected void addPicked(List<? extends ChooseItem> items) {
        if (items != null) {
            for (ChooseItem item : items) {
                // Keyed by id, so an id that is already picked is replaced, not duplicated; maxNum
                // is not checked on this path.
                picked.put(item.getChooseId(), item);
            }
        }
        render();
    }

    /** 以已选人员返回页面 */
    protected void finishChoose() {
        // With nothing picked the screen stays open and shows a toast, instead of returning an
        // empty array.
        if (picked.isEmpty()) {
            ToastUtil.showCenterToast(R.string.contact_choose_none);
            return;
        }
        Intent data = new Intent();
        // Values are copied in pick order, so Gson writes a JSON array of each record's fields,
        // e.g. [{"userId":"u1",...}].
        data.putExtra("datas", new Gson().toJson(new ArrayList<>(picked.values())));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back unwinds in order: it leaves search first and clears the box, then pops one level,
        // and only at the root closes the screen without setting a result.
        if (searching) {
            searching = false;
            searchEt.setText("");
            render();
        } else if (levels.size() > 1) {
            levels.remove(levels.size() - 1);
            render();
        } else {
            super.onBackPressed();
        }
    }

    private void toggle(ChooseItem item) {
        String id = item.getChooseId();
        // A second tap on a picked person unpicks them, even in single mode.
        if (picked.containsKey(id)) {
            picked.remove(id);
        } else if (chooseType == 1) {
            picked.clear();
            picked.put(id, item);
            finishChoose();
            return;
        } else if (maxNum > 0 && picked.size() >= maxNum) {
            ToastUtil.showCenterToast(getString(R.string.contact_choose_max, maxNum));
            return;
        } else {
            picked.put(id, item);
        }
        render();
    }

    private void doSearch() {
        hideKeyboard();
        String key = searchEt.getText().toString().trim();
        // A blank key leaves search mode instead of calling the subclass.
        if (TextUtils.isEmpty(key)) {
            searching = false;
            render();
            return;
        }
        search(key);
    }

    private void render() {
        // Outside search, rows come from the top of the stack, which never drops below the root
        // level.
        List<ChooseItem> rows = searching ? searchItems : levels.get(levels.size() - 1).items;
        adapter.resetList(rows);
        emptyTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        StringBuilder path = new StringBuilder();
        for (Level level : levels) {
            // Joins level names with " > ", e.g. levels X, A and B give "X > A > B".
            path.append(path.length() == 0 ? "" : " > ").append(level.name);
        }
        pathTv.setText(searching ? getString(R.string.contact_choose_search_result) : path);
        sureTv.setText(getString(R.string.contact_choose_sure, picked.size()));
    }

    /**
     * Ids from a JSON array (of ids, or of records holding key or "id") or a comma list.
     */
    protected static List<String> parseIds(String raw, String key) {
        List<String> ids = new ArrayList<>();
        // Null or empty input gives an empty list, which onCreate takes as nothing to restore.
        if (TextUtils.isEmpty(raw)) {
            return ids;
        }
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                Object one = array.get(i);
                // Objects give key, else "id", else "" (which is skipped); plain values are
                // stringified, so [12,"a"] gives "12" and "a".
                String id = one instanceof JSONObject
                        ? ((JSONObject) one).optString(key, ((JSONObject) one).optString("id"))
                        : String.valueOf(one);
                if (!TextUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
        } catch (JSONException e) {
            // Text that is not a JSON array is read as a comma list, trimmed, with blanks dropped:
            // " a, ,b" gives "a" and "b", and a plain name gives itself.
            for (String id : raw.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /** 一级部门：名称与它的行 */
    private static class Level {
        final String name;
        /**
         * Filled by showItems and addItems while this level is loading, and kept, so going back
         * shows the rows again without a reload.
         */
        final List<ChooseItem> items = new ArrayList<>();

        Level(String name) {
            this.name = name;
        }
    }
}
