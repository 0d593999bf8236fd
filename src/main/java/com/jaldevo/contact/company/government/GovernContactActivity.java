/*
 * Shows companies as expandable groups. Each group's children are the company's linkmen followed
 * by an "add linkman" placeholder row. onCreate wires the adapter's callbacks and asks the
 * presenter for the companies. getGovAll gives every company a placeholder-only child list, and
 * each group expansion fetches that company's linkmen, which getLinkMainAll places before the
 * placeholder. companies and linkMen share group positions, and the add or edit form reports back
 * through onActivityResult, which reloads the group saved in changedGroup.
 */
package com.jaldevo.contact.company.government;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.IntentUtils;
import com.jaldevo.common.gov.db.contacter.data.GovContactData;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.company.CoLinkExpandAdapter;
import com.jaldevo.contact.gov.company.CompanyDetailsActivity;
import com.jaldevo.contact.gov.company.GovernContactContract;
import com.jaldevo.contact.gov.company.GovernContactPresenter;
import com.jaldevo.contact.gov.company.addlink.AddLinkActivity;
import com.jaldevo.contact.gov.company.data.CompanyList;
import com.jaldevo.contact.gov.company.data.CompanyTree;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.util.BackToolbar;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The government-contact list (page jumpVC "GovernContactActivity"): the companies, each opening
 * to its linkmen and an "add linkman" row. A linkman row opens its details, calls or texts; a
 * left swipe deletes it or pins it to the top; a long press edits it.
 */
public class GovernContactActivity extends BaseActivity implements GovernContactContract.View {

    /**
     * Request code of the linkman form, checked in onActivityResult.
     */
    private static final int REQUEST_LINKMAN = 1;
    /** The user name that marks a company's "add linkman" row (see CoLinkExpandAdapter). */
    private static final String ADD_ROW = "add linkman";

    /**
     * The one presenter for the screen. It is attached in register and detached in unRegister.
     */
    private final GovernContactPresenter presenter = new GovernContactPresenter();
    /**
     * Parallel to linkMen: linkMen.get(i) holds the rows of companies.get(i). getGovAll replaces
     * both lists.
     */
    private List<CompanyTree> companies = new ArrayList<>();
    private List<List<GovContactData>> linkMen = new ArrayList<>();
    private CoLinkExpandAdapter adapter;
    private ExpandableListView listView;
    private View emptyLl;
    private TextView emptyTv;
    /** The company whose linkmen an add or edit screen changes. */
    private int changedGroup;

    @Override
    public int layoutID() {
        return R.layout.govern_contact_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackToolbar.setUp(this, "政企通讯录");
        emptyLl = findViewById(R.id.empty_Ll);
        emptyTv = findViewById(R.id.empty_tv);
        listView = findViewById(R.id.govern_contact_listview);
        // Subclasses the adapter only to add a long press on each child row, on top of the base
        // adapter's views.
        adapter = new CoLinkExpandAdapter(this, companies, linkMen) {
            @Override
            public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                     View convertView, ViewGroup parent) {
                // The listener is set on every bind because convertView may be a row recycled from
                // another position.
                View row = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
                row.findViewById(R.id.item_common_member_content).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        GovContactData linkMan = getChild(groupPosition, childPosition);
                        // Placeholder rows can't be edited. Returning false leaves the long press
                        // unconsumed.
                        if (ADD_ROW.equals(linkMan.getUserName())) {
                            return false;
                        }
                        // Type 1 opens the form to edit this linkman.
                        openLinkMan(groupPosition, 1, linkMan);
                        return true;
                    }
                });
                return row;
            }
        };
        listView.setAdapter(adapter);
        // Every expansion sends a new request, so reopening a group reloads its linkmen.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The group position travels with the request so getLinkMainAll fills the right
                // list.
                presenter.getLinkManAll(GovernContactActivity.this,
                        String.valueOf(companies.get(groupPosition).getId()), groupPosition);
            }
        });
        adapter.setOnItemDetailClickListener(new CoLinkExpandAdapter.onItemDetailListener() {
            @Override
            public void onDetailClick(int parentPos, int childPos, GovContactData contact) {
                // The company name is set on the linkman before it goes to the details screen as
                // the "gov" extra.
                contact.setComName(companies.get(parentPos).getName());
                Intent intent = new Intent(GovernContactActivity.this, CompanyDetailsActivity.class);
                intent.putExtra("gov", contact);
                startActivity(intent);
            }
        });
        adapter.setOnItemAddClickListener(new CoLinkExpandAdapter.onItemAddListener() {
            @Override
            public void onAddClick(int parentPos, int childPos) {
                // Type 0 opens the form to add a linkman, with no existing data.
                openLinkMan(parentPos, 0, null);
            }
        });
        adapter.setOnItemCallClickListener(new CoLinkExpandAdapter.onItemCallListener() {
            @Override
            public void onCallClick(int parentPos, int childPos, final GovContactData contact) {
                // The dialog opens only once call permission is granted, and the user confirms the
                // number before the call intent starts.
                PermissionMgr.checkCallPhonePermission(GovernContactActivity.this, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        new PanterDialog(GovernContactActivity.this)
                                .setMessage(contact.getPhone())
                                .setNegative("取消")
                                .setPositive("呼叫", new OnDialogClickListener() {
                                    @Override
                                    public void onDialogButtonClicked(PanterDialog dialog) {
                                        startActivity(IntentUtils.getCallIntent(contact.getPhone()));
                                    }
                                })
                                .withAnimation(Animation.SLIDE)
                                .isCancelable(false)
                                .show();
                    }
                });
            }
        });
        adapter.setOnItemMsgClickListener(new CoLinkExpandAdapter.onItemMsgListener() {
            @Override
            public void onMsgClick(int parentPos, int childPos, final GovContactData contact) {
                // After SMS permission is granted, this opens a message to the linkman's phone
                // with an empty body.
                PermissionMgr.checkSMSPermission(GovernContactActivity.this, new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permission) {
                        startActivity(IntentUtils.getSendSmsIntent(contact.getPhone(), ""));
                    }
                });
            }
        });
        adapter.setOnDelListener(new CoLinkExpandAdapter.onSwipeListener() {
            @Override
            public void onDel(int parentPos, int childPos, GovContactData contact) {
                // The server is asked to delete the linkman, using the company id and the linkman
                // id. The positions are passed on so deleteSuccess can remove the matching row.
                presenter.deleteLink(String.valueOf(companies.get(parentPos).getId()), contact.getId(), parentPos, childPos);
            }

            @Override
            public void onTop(int parentPos, int childPos, GovContactData contact) {
                // Pinning only reorders the rows on this screen and sends nothing to the server.
                // Example: childPos 2 in [A, B, C, add] gives [C, A, B, add]. The next reload of
                // the group replaces this with the server's order.
                List<GovContactData> group = linkMen.get(parentPos);
                group.add(0, group.remove(childPos));
                adapter.notifyDataSetChanged();
            }
        });
        // Starts the first load. The result arrives in getGovAll, or in getGovAllError on failure.
        presenter.govAll(this, "", 1);
    }

    /**
     * Opens the two-step linkman form for a company: type 0 adds, 1 edits the given linkman.
     */
    private void openLinkMan(int groupPosition, int type, GovContactData linkMan) {
        // The group is saved so onActivityResult knows which company to reload.
        CompanyTree company = companies.get(groupPosition);
        changedGroup = groupPosition;
        Intent intent = new Intent(this, AddLinkActivity.class);
        intent.putExtra("comName", company.getName());
        intent.putExtra("baseId", company.getBaseid());
        intent.putExtra("creditId", company.getCreditId());
        intent.putExtra("type", type);
        // Null when adding.
        intent.putExtra("data", linkMan);
        startActivityForResult(intent, REQUEST_LINKMAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result reloads the group. A cancelled form leaves the list as it was.
        if (requestCode == REQUEST_LINKMAN && resultCode == RESULT_OK) {
            presenter.getLinkManAll(this, String.valueOf(companies.get(changedGroup).getId()), changedGroup);
        }
    }

    @Override
    public void getGovAll(CompanyList companyList) {
        // A null response or item list counts as no companies.
        companies = companyList != null && companyList.getItemList() != null
                ? companyList.getItemList() : new ArrayList<CompanyTree>();
        // Each company starts with only its placeholder row, so every group has a child and shows
        // the add row before its linkmen load.
        linkMen = new ArrayList<>();
        for (int i = 0; i < companies.size(); i++) {
            List<GovContactData> rows = new ArrayList<>();
            rows.add(new GovContactData(ADD_ROW));
            linkMen.add(rows);
        }
        adapter.setData(companies, linkMen, false);
        emptyTv.setText("暂无企业联系人");
        // The empty panel shows only when there are no companies.
        emptyLl.setVisibility(companies.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void getGovAllError() {
        // On failure the list keeps its previous rows and the panel shows the error text.
        emptyTv.setText("网络或服务器出现异常");
        emptyLl.setVisibility(View.VISIBLE);
    }

    /** A company's linkmen, followed by its "add linkman" row. */
    @Override
    public void getLinkMainAll(List<GovContactData> items, int position) {
        // Example: linkmen A and B give [A, B, add], and null items give [add] alone.
        List<GovContactData> rows = new ArrayList<>();
        if (items != null) {
            rows.addAll(items);
        }
        rows.add(new GovContactData(ADD_ROW));
        // Replaces the whole child list at this group position.
        linkMen.set(position, rows);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deleteSuccess(int father, int child) {
        // Runs after the presenter reports a successful delete, and removes the row at the
        // positions onDel passed.
        adapter.removeData(father, child);
    }

    @Override
    public void register() {
        super.register();
        // The presenter is attached after the base registration.
        presenter.attachView(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        // The presenter is detached after the base unregistration.
        presenter.detachView();
    }
}
