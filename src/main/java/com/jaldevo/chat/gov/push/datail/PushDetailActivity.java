/*
 * Lists the notices of one message type, narrowed to one app when an app id is given. onCreate
 * sets the toolbar title and the adapter, then load requests up to 50 notices through
 * ChatApiService.pushList. The callback keeps the notices that match the app and hands their text
 * to show. Each outcome goes through show with its own empty text: no matching notices, a failed
 * request or an expired login.
 */
package com.jaldevo.chat.gov.push.datail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaldevo.chat.gov.ChatApiService;
import com.jaldevo.chat.gov.push.data.PushData;
import com.jaldevo.chat.gov.push.data.PushListData;
import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.util.BackToolbar;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.zqt.gov.baseapp.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The notices of one message type from one app (extras "title", "msgType", "appid"), loaded from
 * the message centre with the same request as the home page's notice banners.
 */
public class PushDetailActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;
    private TextView emptyTv;

    @Override
    public int layoutID() {
        return R.layout.push_detail_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the "title" extra as given.
        BackToolbar.setUp(this, null).setText(getIntent().getStringExtra("title"));
        emptyTv = findViewById(R.id.empty_tv);
        // The adapter is backed by a growable ArrayList, so clear and addAll in show can change
        // it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.push_detail_list)).setAdapter(adapter);
        // A missing msgType becomes "0" in load, and a missing appid lets every notice through the
        // filter.
        load(getIntent().getStringExtra("msgType"), getIntent().getStringExtra("appid"));
    }

    private void load(String msgType, String appId) {
        UserDetails user = CurrentUser.getCurrentUser().getUserDetails();
        // Null ids are sent as "" so that Retrofit still adds the query parameter.
        String userId = user.getUserId() == null ? "" : user.getUserId();
        String unitId = user.getBaseId() == null ? "" : user.getBaseId();
        // This uses the same user and unit parameters as the message tab, but a page size of "50".
        // Only these first 50 notices are filtered, so matching notices beyond them are not shown.
        RetrofitUtils.getRetrofit().create(ChatApiService.class)
                .pushList(TextUtils.isEmpty(msgType) ? "0" : msgType, userId, "1", "", unitId, "1", "50")
                .enqueue(new RetrofitCallBack<RspModel<PushListData>>() {
                    @Override
                    public void onSuc(Response<RspModel<PushListData>> response) {
                        List<String> lines = new ArrayList<>();
                        PushListData data = response.body().getData();
                        // A null page or item list leaves lines empty, so show displays "暂无消息".
                        List<PushData> items = data == null ? null : data.getItemList();
                        if (items != null) {
                            // Example: with appId "a1", an item whose appid is "a1" is kept, and
                            // one with another or null appid is skipped. With an empty appId,
                            // every item's des is added.
                            for (PushData item : items) {
                                // Only this app's notices when an app is named.
                                if (TextUtils.isEmpty(appId) || appId.equals(item.getAppid())) {
                                    lines.add(item.getDes());
                                }
                            }
                        }
                        show(lines, "暂无消息");
                    }

                    @Override
                    public void onFail(String msg) {
                        // A failure also clears any rows shown before.
                        show(new ArrayList<>(), "网络或服务器出现异常");
                    }

                    @Override
                    public void onAutoLogin() {
                        show(new ArrayList<>(), "登录已过期，请重新登录");
                    }
                });
    }

    /**
     * Rows and empty text are set together here for every outcome. The empty text is always set,
     * but it is visible only when lines is empty.
     */
    private void show(List<String> lines, String emptyText) {
        adapter.clear();
        adapter.addAll(lines);
        emptyTv.setText(emptyText);
        emptyTv.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
