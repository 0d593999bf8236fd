/*
 * Shows companies as expandable groups and their contacts as child rows, using two parallel lists:
 * mCompanies for group titles and mData for each group's contacts. A child whose user name is "add
 * linkman" is drawn as an add row that reports to the add listener. Any other child is drawn as a
 * contact row with a left swipe menu for delete and pin-to-top. Call and message taps first write
 * the group's company name onto the contact and save it as a "gov" frequent contact, then pass it
 * to the host's listener. The host must set the call, message and detail listeners before those
 * taps happen, because they are invoked without a null check; setData and removeData change the
 * lists and refresh the list.
 */
package com.jaldevo.contact.gov.company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.common.gov.db.contacter.CurrentContact;
import com.jaldevo.common.gov.db.contacter.data.FreqContactData;
import com.jaldevo.common.gov.db.contacter.data.GovContactData;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.company.data.CompanyTree;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.swip.SwipeMenuLayout;

import java.util.List;

/**
 * @description: 企业联系人适配器
 */


public class CoLinkExpandAdapter extends BaseExpandableListAdapter {

    private onItemCallListener  mOnItemCallListener;
    private onItemMsgListener   mOnItemMsgListener;
    private onItemDetailListener mOnItemDetailListener = null;
    private onItemAddListener   mOnItemAddListener     = null;

    /**
     * Receives the swipe menu's delete (onDel) and pin-to-top (onTop) taps; it is set through
     * setOnDelListener, and while it is null those buttons do nothing.
     */
    private onSwipeListener mOnSwipeListener = null;

    private Context                    mContext       = null;
    private LayoutInflater             mInflater      = null;
    /**
     * Parallel to mData: mCompanies.get(i) names the group whose children are mData.get(i), so
     * both lists must have the same order and length.
     */
    private List<CompanyTree>         mCompanies = null;
    private List<List<GovContactData>> mData = null;

    /**
     * Keeps the caller's list objects themselves, so later changes the caller makes to them show
     * after the next notifyDataSetChanged.
     */
    public CoLinkExpandAdapter(Context context, List<CompanyTree> companies, List<List<GovContactData>> data) {

        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.mCompanies = companies;
        this.mData = data;


    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions (see getGroupId and getChildId), which shift when a row is
        // removed, so they cannot be reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             final ViewGroup parent) {

        // Reuses a recycled row when the list supplies one; otherwise it inflates a new row
        // without a parent.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common_company_member_with_delete,
                    null);
        }

        // A fresh holder is built on every bind and all views are looked up again, because the
        // holder is never stored on the row.
        final ChildViewHolder holder = new ChildViewHolder();
        holder.tel = convertView.findViewById(R.id.item_common_tel);
        holder.msg = convertView.findViewById(R.id.item_common_msg);
        holder.mChildName = convertView.findViewById(R.id.item_member_name);
        holder.mPosition = convertView.findViewById(R.id.item_member_position);
        holder.infoRl = convertView.findViewById(R.id.info);
        holder.addLl = convertView.findViewById(R.id.item_add_company_linkman);
        holder.btnDelete = convertView.findViewById(R.id.btnDelete);
        holder.btnChange = convertView.findViewById(R.id.btnChange);
        holder.contentLl = convertView.findViewById(R.id.item_common_member_content);


        // A null child returns the row unchanged, with none of the listeners below attached.
        if (getChild(groupPosition, childPosition) != null) {
            // The user name "add linkman" marks the placeholder row that hides the contact info
            // and shows the add area.
            if ("add linkman".equals(getChild(groupPosition, childPosition).getUserName())) {
                holder.addLl.setVisibility(View.VISIBLE);
                holder.infoRl.setVisibility(View.GONE);
                holder.addLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemAddListener != null) {
                            mOnItemAddListener.onAddClick(groupPosition, childPosition);
                        }
                    }
                });
            } else {
                holder.addLl.setVisibility(View.GONE);
                holder.infoRl.setVisibility(View.VISIBLE);
                // A null name or category clears the text left from the recycled row.
                if (getChild(groupPosition, childPosition).getUserName() != null) {
                    holder.mChildName.setText(getChild(groupPosition, childPosition).getUserName());
                } else {
                    holder.mChildName.setText("");
                }
                if (getChild(groupPosition, childPosition).getCategoryName() != null) {
                    holder.mPosition.setText(getChild(groupPosition, childPosition).getCategoryName());
                } else {
                    holder.mPosition.setText("");
                }
            }

            // The cast requires the root of the child row layout to be a SwipeMenuLayout; add rows
            // get swiping turned off so their menu cannot open.
            if ("add linkman".equals(getChild(groupPosition, childPosition).getUserName())) {
                ((SwipeMenuLayout) convertView).setSwipeEnable(false);
            } else {
                ((SwipeMenuLayout) convertView).setSwipeEnable(true);
                ((SwipeMenuLayout) convertView).setIos(false).setLeftSwipe(true);
                // The anonymous click handlers need a final reference to close this row's swipe
                // menu.
                final View finalConvertView = convertView;

                holder.btnDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The menu is closed before the callback so the row is not left open once
                        // the listener changes the data, for example through removeData.
                        if (mOnSwipeListener!=null){
                            ((SwipeMenuLayout) finalConvertView).quickClose();
                            // The positions are those captured when the row was bound, and the
                            // contact is read again at click time; after any data change,
                            // notifyDataSetChanged rebinds the rows so the positions stay current.
                            mOnSwipeListener.onDel(groupPosition, childPosition, getChild(groupPosition, childPosition));
                        }
                    }
                });

                holder.btnChange.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (mOnSwipeListener!=null){
                            ((SwipeMenuLayout) finalConvertView).quickClose();
                            mOnSwipeListener.onTop(groupPosition, childPosition, getChild(groupPosition, childPosition));
                        }
                    }
                });
            }

            // This handler is attached to add rows as well as contact rows, so onDetailClick can
            // receive the placeholder contact.
            holder.contentLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //  传入组id 和 组内id
                    mOnItemDetailListener.onDetailClick(groupPosition,childPosition,getChild(groupPosition,childPosition));
                }
            });
            holder.tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or empty phone shows a toast and stops, so nothing is saved and the
                    // call listener is not reached.
                    if(null==getChild(groupPosition,childPosition).getPhone()|| StringUtils.isEmpty(getChild(groupPosition,childPosition).getPhone())) {
                        ToastUtil.showCenterToast(R.string.no_phone_num);
                        return;
                    }
                    FreqContactData freqContactData=new FreqContactData();
                    freqContactData.setType("gov");
                    // setComName changes the contact object held in mData, so the company name
                    // also stays on that list entry afterwards.
                    if(null!=mCompanies.get(groupPosition).getName()) {
                        getChild(groupPosition, childPosition).setComName
                                (mCompanies.get(groupPosition).getName());
                    }
                    freqContactData.setGovContactData(getChild(groupPosition, childPosition));
                    CurrentContact.getCurrentFreqContact().saveContactIntoDB(freqContactData);
                    mOnItemCallListener.onCallClick(groupPosition, childPosition,getChild(groupPosition,childPosition));
                }
            });

            // Unlike the call path, the message path does not check for a phone number before
            // saving and notifying.
            holder.msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FreqContactData freqContactData=new FreqContactData();
                    freqContactData.setType("gov");
                    if(null!=mCompanies.get(groupPosition).getName()) {
                        getChild(groupPosition, childPosition).setComName
                                (mCompanies.get(groupPosition).getName());
                    }
                    freqContactData.setGovContactData(getChild(groupPosition, childPosition));
                    CurrentContact.getCurrentFreqContact().saveContactIntoDB(freqContactData);
                    mOnItemMsgListener.onMsgClick(groupPosition, childPosition,getChild(groupPosition,childPosition));
                }
            });

        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).size();
    }

    @Override
    public List<GovContactData> getGroup(int groupPosition) {

        // Returns the group's contact list, not its CompanyTree; the title is read separately from
        // mCompanies.
        return mData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The group count comes from mData, so mCompanies must have at least as many entries.
        return mData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_govern_contact_listview, null);
        }

        GroupViewHolder holder = new GroupViewHolder();
        holder.mGroupName = convertView.findViewById(R.id.id_treenode_label);
        // Looks up the title in mCompanies by the same index used for mData.
        holder.mGroupName.setText(mCompanies.get(groupPosition).getName());

        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public GovContactData getChild(int groupPosition, int childPosition) {

        // List.get throws IndexOutOfBoundsException for a position outside the group.
        return mData.get(groupPosition).get(childPosition);
    }

    private class ChildViewHolder {

        ImageView tel; // 打电话
        ImageView msg; // 发消息
        TextView mChildName; // 成员名称
        TextView mPosition; // 联系人职位

        RelativeLayout infoRl;
        LinearLayout addLl;

        Button btnDelete; // 删除
        Button btnChange;// 置顶
        private LinearLayout contentLl;
    }

    private class GroupViewHolder {

        TextView mGroupName;
    }

    public void setOnItemDetailClickListener(onItemDetailListener onItemDetailClickListener) {
        mOnItemDetailListener = onItemDetailClickListener;
    }

    public void setOnItemAddClickListener(onItemAddListener onItemAddClickListener) {
        mOnItemAddListener = onItemAddClickListener;
    }

    public void setOnItemCallClickListener(onItemCallListener onItemCallClickListener) {
        mOnItemCallListener = onItemCallClickListener;
    }

    public void setOnItemMsgClickListener(onItemMsgListener onItemMsgClickListener) {
        mOnItemMsgListener = onItemMsgClickListener;
    }

    /**
     * 详情点击事件
     */
    public interface onItemDetailListener {

        void onDetailClick(int parentPos,int childPos,GovContactData contactersDO);
    }

    public interface onItemAddListener{

        void onAddClick(int parentPos,int childPos);
    }

    /**
     * 删除/置顶 监听
     */
    public interface onSwipeListener {



        void onDel(int parentPos, int childPos, GovContactData contactersDO);

        void onTop(int parentPos, int childPos, GovContactData contactersDO);

    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener onSwipeListener) {
        this.mOnSwipeListener = onSwipeListener;
    }

    /**
     * Removes the entry from the shared inner list, so the caller's list changes too; for example,
     * removeData(0, 2) on a five-contact group leaves four, and the former children 3 and 4 become
     * 2 and 3.
     */
    public void removeData(int parentPos, int childPos) {
        mData.get(parentPos).remove(childPos);
        notifyDataSetChanged();
    }

    /**
     * Replaces both references together so that the two parallel lists stay in step, then redraws.
     */
    public void setData(List<CompanyTree> companies, List<List<GovContactData>> data, boolean expand){
        this.mCompanies = companies;
        this.mData = data;
        this.notifyDataSetChanged();
    }

    public interface onItemCallListener{
        void onCallClick(int parentPos,int childPos,GovContactData contactData);
    }

    public interface onItemMsgListener{
        void onMsgClick(int parentPos,int childPos,GovContactData contactData);
    }

}
