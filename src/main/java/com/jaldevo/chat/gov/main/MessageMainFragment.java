/*
 * Lists the signed-in user's message-centre notices as plain text rows and reports how many there
 * are. onCreateView builds the list and its adapter, then calls loadList. loadList asks pushList
 * for the first page of notices for the user and unit. Its success callback replaces the adapter's
 * rows with each notice's des and broadcasts the new row count over the local broadcast manager.
 * The adapter field links the view set-up to the callback, so it must exist before the request is
 * sent.
 */
package com.jaldevo.chat.gov.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldevo.chat.gov.push.data.PushData;
import com.jaldevo.chat.gov.push.data.PushListData;
import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.user.UserDetails;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.webservice.ApiService;

import retrofit2.Response;

/**
 * The message tab of UserMainActivity2: the signed-in user's message-centre notices (first page,
 * asked for as the home page's notice banner asks), one row of text each; the count goes to the
 * tab bar's badge as the "tab_num" broadcast.
 */
public class MessageMainFragment extends Fragment {

    /**
     * Set in onCreateView before loadList runs, since the request callback writes into it.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_main_frag, container, false);
        ListView list = view.findViewById(R.id.message_list);
        // No backing list is passed, so the adapter keeps its own list, and clear and add in onSuc
        // change it directly.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // The empty view shows while the adapter has no rows: before the first response, after a
        // failed request and when no notices come back.
        list.setEmptyView(view.findViewById(R.id.empty_tv));
        loadList();
        return view;
    }

    private void loadList() {
        UserDetails user = CurrentUser.getCurrentUser().getUserDetails();
        // A missing user or id is sent as "" instead of null, because Retrofit leaves a null
        // @Query out of the URL.
        String userId = user == null || user.getUserId() == null ? "" : user.getUserId();
        String unitId = user == null || user.getBaseId() == null ? "" : user.getBaseId();
        // The arguments are msgtype "0", toUsertype "1", an empty dept id, the unit id as org id,
        // pageNum "1" and pageSize "10", so at most ten notices are listed.
        RetrofitUtils.getRetrofit().create(ApiService.class).pushList("0", userId, "1", "", unitId, "1", "10")
                .enqueue(new RetrofitCallBack<RspModel<PushListData>>() {
                    @Override
                    public void onSuc(Response<RspModel<PushListData>> response) {
                        PushListData data = response.body().getData();
                        // getContext() is null once the fragment is detached, and the broadcast
                        // below needs a context. A null page or list leaves the earlier rows in
                        // place and sends no count.
                        if (getContext() == null || data == null || data.getItemList() == null) {
                            return;
                        }
                        // Clearing first makes a repeated load replace the rows instead of adding
                        // to them.
                        adapter.clear();
                        for (PushData item : data.getItemList()) {
                            adapter.add(item.getDes());
                        }
                        // The count is the number of rows just added. For example, 7 notices send
                        // tab_num 7 and an empty list sends 0.
                        LocalBroadcastManager.getInstance(getContext())
                                .sendBroadcast(new Intent("tab_num").putExtra("tab_num", adapter.getCount()));
                    }

                    @Override
                    public void onFail(String msg) {
                        // A failure only shows the message and leaves the rows as they were.
                        ToastUtil.showCenterToast(msg);
                    }

                    @Override
                    public void onAutoLogin() {
                    }
                });
    }
}
