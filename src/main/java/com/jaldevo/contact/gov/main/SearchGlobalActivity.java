/*
 * Runs a contact search screen that looks up internal members and outside contacts for the same
 * keyword and shows both result lists, a history of saved keywords and an empty-state message. A
 * keyword can come from the search button, the keyboard's search action or a history chip. Each of
 * these clears the two empty flags and asks the presenter for both searches. The presenter answers
 * asynchronously through searchResult, searchOuterSuccess or searchError, and the empty message
 * appears only once both answers came back empty, in either order. Result rows open member
 * details, place a phone call after a permission check and a confirmation, or compose an SMS.
 */
package com.jaldevo.contact.gov.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.common.gov.db.contacter.data.MembersData;
import com.jaldevo.common.gov.db.contacter.data.OuterMemberData;
import com.jaldevo.common.gov.db.search.CurrentSearch;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.adapter.MemberListAdapter;
import com.jaldevo.contact.gov.detail.MemberDetailsActivity;
import com.jaldevo.contact.gov.outercontact.SearchOuterListAdapter;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.util.KeyBoardUtil;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.edittext.ClearEditText;
import com.jaldevo.lib.base.view.gridview.SkuFlowLayout;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchGlobalActivity extends BaseActivity implements SearchGlobalContract.View, TextView.OnEditorActionListener {
    private ClearEditText searchEditText;
    private LinearLayout searchHisLl;
    private LinearLayout orgSearchLl,outSearchLl,empatyLl;
    private LinearLayout resultLl;
    private SkuFlowLayout keyHisFl;
    private TextView searchBtn, emptyTv;
    private ImageView deleteHisBtn;
    /**
     * The search box that onCreate looks up; it supplies every typed keyword.
     */
    private ClearEditText searchEt;
    /**
     * Holds the last searched keyword, set by the button, the keyboard action or a history chip
     * just before both searches are sent.
     */
    private String key;
    private RecyclerView searchRecyclerView;
    private MemberListAdapter searchInfoAdapter;
    /**
     * Must hold the same list the internal adapter shows, because the item click handler picks the
     * tapped member from it by position.
     */
    private List<MembersData> searchTObjects = new ArrayList<>();

    private RecyclerView searchOuterRecyclerView;
    private SearchOuterListAdapter searchOuterInfoAdapter;
    /**
     * Kept in step with the outer adapter's items, so that the outer item click handler can fetch
     * the tapped contact by position.
     */
    private List<OuterMemberData> searchOuterTObjects=new ArrayList<>();

    /**
     * Each flag is reset to false before a search pair and set to true by its own callback when
     * that search returns nothing; the empty view needs both to be true.
     */
    private boolean isOuterNull=false,isOrgNull=false;
    private Toolbar toolbar;
    /**
     * Searches call back into this activity through mRootView, so the presenter must be attached
     * in register before any search runs.
     */
    SearchGlobalPresenter searchGlobalPresenter = new SearchGlobalPresenter();

    /**
     * Hides the keyboard only when the input method is active and a focused view with a window
     * token exists; otherwise it does nothing.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Rebuilds the chip row from scratch, with one CheckBox per history entry in list order. For
     * the list ["a", "b"], two chips appear, and tapping "b" searches for "b".
     */
    private void setFlowLayoutData(final List<String> childrenList, SkuFlowLayout flowLayout) {
        // Clearing first keeps chips from being duplicated when the history is reloaded after each
        // save.
        flowLayout.removeAllViews();
        for (int i = 0; i < childrenList.size(); i++) {
            final CheckBox checkBox = (CheckBox) View.inflate(this,R.layout.item_flowlayout_content,null);
            checkBox.setText(childrenList.get(i));
            // A final copy of the loop index, so each click listener reads its own entry rather
            // than the loop variable.
            final int finalX = i;
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chip search refills the box and runs both searches, but unlike the button
                    // it does not save the keyword to history again.
                    key =  childrenList.get(finalX);
                    searchEt.setText(key);
                    resultLl.setVisibility(View.VISIBLE);

                    // Resetting both flags before sending keeps a previous search's empty result
                    // from counting toward the empty view for this one.
                    isOrgNull=false;isOuterNull=false;
                    searchGlobalPresenter.searchOuterUser(key);
                    searchGlobalPresenter.searchUser(key);
                }
            });
            flowLayout.addView(checkBox);
        }
    }

    /**
     * Reloads the stored keyword history under the shared key. That same key string is used for
     * saving and removing, so all three must match.
     */
    private void setHistory() {
        List<String> childrenList = CurrentSearch.getSearch().getHisSearch("SEARCH_ADDRESS_LIST_");
        // An empty or null history leaves the existing chips untouched, which is why the delete
        // handler clears the chip row itself.
        if(childrenList != null && childrenList.size() > 0) {
            setFlowLayoutData(childrenList, keyHisFl);
        }
    }

    /**
     * Wires every click handler. It must run after onCreate has built both adapters, since it
     * registers listeners on them.
     */
    public void initListener() {
        searchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank keyword triggers only the toast in the else branch; no search is sent
                // and nothing is saved.
                key = searchEt.getText().toString();
                if (!StringUtils.isEmpty(key)) {
                    resultLl.setVisibility(View.VISIBLE);

                    // The keyword is stored before setHistory runs, so the new chip shows up
                    // straight away.
                    CurrentSearch.getSearch().saveKeyToDB("SEARCH_ADDRESS_LIST_", key);
                    setHistory();

                    isOrgNull=false;isOuterNull=false;
                    // The outer search is sent first, but responses may arrive in any order; the
                    // flag checks in both callbacks handle either order.
                    searchGlobalPresenter.searchOuterUser(key);
                    searchGlobalPresenter.searchUser(key);
                } else {
                    ToastUtil.showCenterToast("请输入关键字");
                }
            }
        });

        deleteHisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so the user must pick one of the two buttons.
                new PanterDialog(SearchGlobalActivity.this)
                        .setMessage("确认删除全部历史记录？")
                        .setNegative("取消")
                        .setPositive("确定", new OnDialogClickListener() {
                            @Override
                            public void onDialogButtonClicked(PanterDialog dialog) {
                                CurrentSearch.getSearch().removeSearch("SEARCH_ADDRESS_LIST_");
                                // Stored history is removed and the chips are cleared directly,
                                // because setHistory would skip an empty list and leave the old
                                // chips in place.
                                keyHisFl.removeAllViews();
                            }
                        })
                        .withAnimation(Animation.SLIDE)
                        .isCancelable(false)
                        .show();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                hideSoftInput();
                finish();
            }
        });

        searchInfoAdapter.setOnItemMsgClickListener(new MemberListAdapter.onItemMsgListener() {
            @Override
            public void onMsgClick(int position, MembersData membersData) {
                if(membersData.getImId()!=null){
                    if(!TextUtils.isEmpty(membersData.getImId())){

                    }
                }
            }
        });
        searchInfoAdapter.setOnItemCallClickListener(new MemberListAdapter.onItemCallListener() {
            @Override
            public void onCallClick(int position, final MembersData membersData) {
                // The confirm dialog, and therefore the call, is reached only through the grant
                // callback, after the phone permission is held.
                PermissionMgr.checkCallPhonePermission(SearchGlobalActivity.this, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        new PanterDialog(SearchGlobalActivity.this)
                                .setMessage(membersData.getPhone())
                                .setNegative("取消")
                                .setPositive("呼叫", new OnDialogClickListener() {
                                    @Override
                                    public void onDialogButtonClicked(PanterDialog dialog) {
                                        // The call intent is built from the same phone number the
                                        // dialog showed.
                                        Intent intent = IntentUtils.getCallIntent(membersData.getPhone());
                                        startActivity(intent);
                                    }
                                })
                                .withAnimation(Animation.SLIDE)
                                .isCancelable(false)
                                .show();
                    }
                });

            }
        });
        searchInfoAdapter.setOnItemClickListener(new MemberListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The position indexes searchTObjects, which searchResult sets to the same list
                // the adapter displays.
                MembersData member=searchTObjects.get(postion);
                //点击，进入成员详情信息页
                Intent intent = new Intent();
                // The detail screen gets three separate identifiers for an internal member. Outer
                // contacts are sent instead as one whole object under "outer".
                intent.putExtra("id", member.getUserId());
                intent.putExtra("imId", member.getImId());
                intent.putExtra("baseId", member.getBaseId());
                intent.setClass(SearchGlobalActivity.this, MemberDetailsActivity.class);
                startActivity(intent);
            }
        });
        searchOuterInfoAdapter.setOnItemClickListener(new SearchOuterListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                OuterMemberData outerMember=searchOuterTObjects.get(postion);
                //点击，进入外部成员详情页
                Intent intent = new Intent();
                // Passing the object as an extra requires OuterMemberData to be Serializable or
                // Parcelable for an Intent.putExtra overload to accept it.
                intent.putExtra("outer", outerMember);
                intent.setClass(SearchGlobalActivity.this, MemberDetailsActivity.class);
                startActivity(intent);
            }
        });

        searchOuterInfoAdapter.setOnItemCallClickListener(new SearchOuterListAdapter.onItemCallListener() {
            @Override
            public void onCallClick(int position, final OuterMemberData memberData) {
                PermissionMgr.checkCallPhonePermission(SearchGlobalActivity.this, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        new PanterDialog(SearchGlobalActivity.this)
                                .setMessage(memberData.getPhone())
                                .setNegative("取消")
                                .setPositive("呼叫", new OnDialogClickListener() {
                                    @Override
                                    public void onDialogButtonClicked(PanterDialog dialog) {
                                        Intent intent = IntentUtils.getCallIntent(memberData.getPhone());
                                        startActivity(intent);
                                    }
                                })
                                .withAnimation(Animation.SLIDE)
                                .isCancelable(false)
                                .show();
                    }
                });

            }
        });
        searchOuterInfoAdapter.setOnItemMsgClickListener(new SearchOuterListAdapter.onItemMsgListener() {
            @Override
            public void onMsgClick(int position, final OuterMemberData memberData) {
                PermissionMgr.checkSMSPermission(SearchGlobalActivity.this, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        // With no phone number, a toast is shown instead of opening the SMS app;
                        // the message body passed is empty.
                        if (!StringUtils.isEmpty(memberData.getPhone())) {
                            Intent intent = IntentUtils.getSendSmsIntent(memberData.getPhone(), "");
                            startActivity(intent);
                        } else {
                            ToastUtil.showCenterToast(R.string.no_phone_num);
                        }
                    }
                });

            }
        });


    }

    @Override
    public int layoutID() {
        return R.layout.search_global_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar needs its back icon here; its click listener is attached later in
        // initListener.
        toolbar=findViewById(R.id.app_frag_toolbar);
        toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);

        searchEt = findViewById(R.id.search_company_act_et);
        searchHisLl = findViewById(R.id.search_history_ll);
        resultLl = findViewById(R.id.search_company_act_result);
        deleteHisBtn = findViewById(R.id.search_delete_history);
        keyHisFl = findViewById(R.id.search_history_content);
        searchEt.setOnEditorActionListener(this);

        searchBtn = findViewById(R.id.search_company_act_btn);

        orgSearchLl = findViewById(R.id.fragment_search_org_ll);
        searchRecyclerView = findViewById(R.id.fragment_search_alluser_listview);
        searchInfoAdapter = new MemberListAdapter(this);
        searchRecyclerView.setAdapter(searchInfoAdapter);
        // Both result lists are set up the same way: a vertical linear layout, no focus, fixed
        // size and nested scrolling turned off.
        searchRecyclerView.setFocusable(false);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchRecyclerView.setNestedScrollingEnabled(false);

        outSearchLl = findViewById(R.id.fragment_search_outer_ll);
        searchOuterRecyclerView = findViewById(R.id.fragment_search_outer_listview);
        searchOuterInfoAdapter = new SearchOuterListAdapter(this);
        searchOuterRecyclerView.setAdapter(searchOuterInfoAdapter);
        searchOuterRecyclerView.setFocusable(false);
        searchOuterRecyclerView.setHasFixedSize(true);
        searchOuterRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchOuterRecyclerView.setNestedScrollingEnabled(false);

        empatyLl = findViewById(R.id.empty_Ll);
        emptyTv=findViewById(R.id.empty_tv);


        // The history area is shown from the start and is not hidden anywhere in this class.
        searchHisLl.setVisibility(View.VISIBLE);
        setHistory();

        // Listeners are attached last, once every view and adapter they touch exists.
        initListener();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search box's IME search action is handled. Other views or actions return false,
        // so the default editor handling still applies.
        if (v.getId() == R.id.search_company_act_et) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                key = searchEt.getText().toString();
                if (!StringUtils.isEmpty(key)) {
                    resultLl.setVisibility(View.VISIBLE);
                    CurrentSearch.getSearch().saveKeyToDB("SEARCH_ADDRESS_LIST_", key);
                    setHistory();

                    isOrgNull=false;
                    isOuterNull=false;
                    searchGlobalPresenter.searchOuterUser(key);
                    searchGlobalPresenter.searchUser(key);
                } else {
                    ToastUtil.showCenterToast("请输入关键字");
                }
                if (getCurrentFocus() != null) {
                    // The keyboard is hidden whether or not a search was sent, including after the
                    // empty-keyword toast.
                    KeyBoardUtil.hideKeyboard(getCurrentFocus(), SearchGlobalActivity.this);
                }
                // Returning true consumes the search action so the editor does not handle it
                // further.
                return true;
            }
        }
        return false;
    }

    @Override
    public void register() {
        super.register();

        // Attaches this activity as the presenter's view; unRegister detaches it.
        searchGlobalPresenter.attachView(this);
    }

    @Override
    public void searchError() {
        // A failed search hides only the empty message, and any result lists already shown stay as
        // they were.
        empatyLl.setVisibility(View.GONE);
    }

    @Override
    public void searchOuterSuccess(List<OuterMemberData> list) {
        // A non-empty list shows the outer section and hides the empty message, even if the
        // internal search had already set its empty flag.
        if (list != null && list.size() > 0) {
            outSearchLl.setVisibility(View.VISIBLE);

            searchOuterTObjects=list;
            searchOuterInfoAdapter.setItems(searchOuterTObjects);
            searchOuterInfoAdapter.notifyDataSetChanged();

            empatyLl.setVisibility(View.GONE);
        } else {
            // The flag is set only here, so it stays false until this callback reports an empty or
            // null list.
            isOuterNull=true;
            outSearchLl.setVisibility(View.GONE);

            searchOuterTObjects=new ArrayList<>();
            // The adapter receives the incoming list, which is null or empty here, while the
            // backing field is given a fresh empty list.
            searchOuterInfoAdapter.setItems(list);
            searchOuterInfoAdapter.notifyDataSetChanged();

        }
        // For example, if the internal search returned nothing earlier (isOrgNull true) and this
        // outer result is empty too, both sections are hidden and the no-results text is shown.
        if(isOrgNull &&isOuterNull){
            orgSearchLl.setVisibility(View.GONE);
            outSearchLl.setVisibility(View.GONE);

            empatyLl.setVisibility(View.VISIBLE);
            // The message says, in Chinese, that no matching results were found.
            emptyTv.setText("很抱歉，没有找到相关的结果");
        }
    }

    @Override
    public void searchResult(List<MembersData> list) {
        // Mirrors searchOuterSuccess for internal members, using isOrgNull and the org section.
        if (list != null && list.size() > 0) {
            orgSearchLl.setVisibility(View.VISIBLE);

            searchTObjects = list;
            searchInfoAdapter.setItems(searchTObjects);
            searchInfoAdapter.notifyDataSetChanged();

            empatyLl.setVisibility(View.GONE);
        } else {

            orgSearchLl.setVisibility(View.GONE);
            searchTObjects=new ArrayList<>();
            searchInfoAdapter.setItems(list);
            searchInfoAdapter.notifyDataSetChanged();

            isOrgNull=true;
        }
        // The same check runs in both callbacks, so whichever empty answer arrives second shows
        // the empty view.
        if(isOrgNull &&isOuterNull){
            orgSearchLl.setVisibility(View.GONE);
            outSearchLl.setVisibility(View.GONE);

            empatyLl.setVisibility(View.VISIBLE);
            emptyTv.setText("很抱歉，没有找到相关的结果");
        }
    }

    @Override
    public void unRegister() {
        super.unRegister();

        // Detaching here pairs with attachView in register.
        searchGlobalPresenter.detachView();
    }
}
