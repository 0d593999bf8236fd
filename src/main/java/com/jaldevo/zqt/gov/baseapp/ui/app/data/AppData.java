/*
 * Describes one app entry with text fields for title, addresses, images, id, ordering and type,
 * plus edit, add, recommend and added flags. getAddress and getAvatar fall back to appAddress and
 * logo when the main field is empty, and compareTo sorts entries by their numeric orders string.
 * The class can pass through a Parcel: writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, and CREATOR rebuilds instances from that stream.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.service.web.PageDataTObject;

public class AppData extends PageDataTObject implements Parcelable, Comparable<AppData> {

    /**
     * Entries with null or empty orders sort before those with a value, and two empty ones tie.
     * Non-empty values are compared as integers, so "9" comes before "10": comparing "10" with "9"
     * returns 1. Integer.valueOf throws NumberFormatException when orders holds text that is not a
     * whole number.
     */
    public int compareTo(@NonNull AppData data) {
        if (StringUtils.isEmpty(orders)) {
            return StringUtils.isEmpty(data.getOrders()) ? 0 : -1;
        } else if (StringUtils.isEmpty(data.getOrders())) {
            return 1;
        } else if (Integer.valueOf(orders) < Integer.valueOf(data.getOrders())) {
            return -1;
        } else if (Integer.valueOf(orders) > Integer.valueOf(data.getOrders())) {
            return 1;
        } else
            return 0;
    }

    /**
     * Public flags that default to false and true, and both are written to the parcel first.
     */
    public boolean isEdit = false;
    public boolean canAdd = true;

    private String title;
    private String address;
    private String avatar;
    private String avatarBig;
    private String city;
    private String content;
    private String id;
    private String isActive;
    private String number;
    /**
     * Stored as a string but parsed as an integer by compareTo.
     */
    private String orders;
    private String pcAddress;
    private String titleEn;
    private String type;
    private String logo;
    public String relId;
    private boolean isRecommend;
    private String appAddress;
    private boolean isAdded = false;

    /**
     * Uses address when it is non-empty, otherwise appAddress when that is non-empty; if both are
     * empty it returns address unchanged, which may be null or an empty string.
     */
    public String getAddress() {
        if (!StringUtils.isEmpty(address)) {
            return address;
        } else if (!StringUtils.isEmpty(appAddress)) {
            return appAddress;
        } else {
            return address;
        }
    }

    public String getAppAddress() {
        return appAddress;
    }

    /**
     * Uses the same fallback as getAddress: avatar first, then logo, and otherwise avatar itself,
     * which may be null or empty.
     */
    public String getAvatar() {
        if (!StringUtils.isEmpty(avatar)) {
            return avatar;
        } else if (!StringUtils.isEmpty(logo)) {
            return logo;
        } else {
            return avatar;
        }
    }

    public String getAvatarBig() {
        return avatarBig;
    }

    public String getCity() {
        return city;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getLogo() {
        return logo;
    }

    public String getNumber() {
        return number;
    }

    public String getOrders() {
        return orders;
    }

    public String getPcAddress() {
        return pcAddress;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getType() {
        return type;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppAddress(String appAddress) {
        this.appAddress = appAddress;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarBig(String avatarBig) {
        this.avatarBig = avatarBig;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public void setPcAddress(String pcAddress) {
        this.pcAddress = pcAddress;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 for true and 0 for false, and strings may be
        // null. A field added here must be read at the same position in the Parcel constructor, or
        // every later field would be read from the wrong place.
        dest.writeByte(this.isEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canAdd ? (byte) 1 : (byte) 0);
        dest.writeString(this.address);
        dest.writeString(this.appAddress);
        dest.writeString(this.avatar);
        dest.writeString(this.avatarBig);
        dest.writeString(this.city);
        dest.writeString(this.content);
        dest.writeString(this.id);
        dest.writeString(this.relId);
        dest.writeByte(this.isRecommend ? (byte) 1 : (byte) 0);
        dest.writeString(this.isActive);
        dest.writeString(this.number);
        dest.writeString(this.orders);
        dest.writeString(this.pcAddress);
        dest.writeString(this.title);
        dest.writeString(this.titleEn);
        dest.writeString(this.type);
        dest.writeString(this.logo);
        dest.writeByte(this.isAdded ? (byte) 1 : (byte) 0);
    }

    public AppData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and any nonzero byte becomes
     * true.
     */
    protected AppData(Parcel in) {
        this.isEdit = in.readByte() != 0;
        this.canAdd = in.readByte() != 0;
        this.address = in.readString();
        this.appAddress = in.readString();
        this.avatar = in.readString();
        this.avatarBig = in.readString();
        this.city = in.readString();
        this.content = in.readString();
        this.id = in.readString();
        this.relId = in.readString();
        this.isRecommend = in.readByte() != 0;
        this.isActive = in.readString();
        this.number = in.readString();
        this.orders = in.readString();
        this.pcAddress = in.readString();
        this.title = in.readString();
        this.titleEn = in.readString();
        this.type = in.readString();
        this.logo = in.readString();
        this.isAdded = in.readByte() != 0;
    }

    /**
     * Android's Parcelable mechanism uses this static field to build AppData objects and arrays
     * from a parcel.
     */
    public static final Creator<AppData> CREATOR = new Creator<AppData>() {
        @Override
        public AppData createFromParcel(Parcel source) {
            return new AppData(source);
        }

        @Override
        public AppData[] newArray(int size) {
            return new AppData[size];
        }
    };
}
