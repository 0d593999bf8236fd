/*
 * Searches the company square by the text in a search box and lists the matches. A load runs when
 * onCreate finishes, when the keyboard search action or the search button is used, and when the
 * empty state is tapped. Each load shows a progress indicator that every callback path dismisses,
 * then replaces the adapter's list or sets its empty state. A tapped row opens a dialog with the
 * company's name, status and credit code.
 */
package com.jaldevo.contact.gov.cosquare;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevo.common.gov.service.RetrofitUtils;
import com.jaldevo.contact.gov.ContactApiService;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.cosquare.data.CompanyData;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.util.BackToolbar;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.edittext.ClearEditText;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.recyclerview.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The company square: companies with their registration status, searched by name. A company
 * tapped shows its name, status and credit code.
 */
public class CoSquareActivity extends BaseActivity {

    private ClearEditText searchEt;
    private CoListAdapter adapter;

    @Override
    public int layoutID() {
        return R.layout.co_square_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackToolbar.setUp(this, "企业广场");
        searchEt = findViewById(R.id.search_company_act_et);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a load and is consumed; other actions
                // return false so the default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    load();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_company_act_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        RecyclerView list = findViewById(R.id.co_square_listview);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list, so nothing shows until the first load below answers.
        adapter = new CoListAdapter(this, new ArrayList<CompanyData>());
        adapter.setListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // The click data is the row's CompanyData; the dialog has a single negative
                // button.
                CompanyData company = (CompanyData) data;
                new PanterDialog(CoSquareActivity.this)
                        .setTitle(company.getCompany_name_s())
                        .setMessage("状态：" + company.getCompany_status_s() + "\n统一社会信用代码：" + company.getCredit_code_s())
                        .setNegative("关闭")
                        .show();
            }
        });
        // Tapping the empty state reruns the same search, which gives a retry after no results or
        // a failed request.
        adapter.setOnEmptyClickListener(new CoListAdapter.OnEmptyClickListener() {
            @Override
            public void onEmptyClick() {
                load();
            }
        });
        list.setAdapter(adapter);
        load();
    }

    /** Lists the companies whose name holds the search box's text. */
    private void load() {
        showProgress();
        // Asks for page "1" with a size of "50", so at most the first 50 matches show and there is
        // no paging; the keyword is trimmed, so a box holding only blanks sends an empty string.
        RetrofitUtils.getRetrofit().create(ContactApiService.class)
                .companySquare(searchEt.getText().toString().trim(), "1", "50")
                .enqueue(new RetrofitCallBack<RspModel<List<CompanyData>>>() {
                    @Override
                    public void onSuc(Response<RspModel<List<CompanyData>>> response) {
                        dismissProgress();
                        List<CompanyData> companies = response.body().getData();
                        // A null data list and an empty one are treated alike: both set the empty
                        // state rather than replacing the rows.
                        if (companies == null || companies.isEmpty()) {
                            adapter.setEmpty();
                        } else {
                            adapter.resetList(companies);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissProgress();
                        ToastUtil.showCenterToast(msg);
                        // After a failure the list also shows its empty state, so the tap-to-retry
                        // above applies.
                        adapter.setEmpty();
                    }

                    @Override
                    public void onAutoLogin() {
                        // Only the progress indicator is dismissed; the list keeps whatever it
                        // showed before.
                        dismissProgress();
                    }
                });
    }
}
