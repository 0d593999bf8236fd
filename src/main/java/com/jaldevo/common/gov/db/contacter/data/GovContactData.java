/*
 * Holds one linkman's fields as strings and carries them between screens as a Parcelable. The
 * Parcel constructor reads the fields in the exact order writeToParcel writes them, and CREATOR
 * gives Android that constructor. A one-argument constructor fills only the name, for placeholder
 * rows. CurrentContact stores the same object as JSON through Gson.
 */
package com.jaldevo.common.gov.db.contacter.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One company linkman: category, name, company, post and the ways to reach him.
 */
public class GovContactData implements Parcelable {
    /**
     * May be null. CurrentContact then keys the saved contact by its phone.
     */
    private String id;
    private String userName;
    private String categoryId;
    private String categoryName;
    private String comName;
    private String position;
    private String phone;
    private String landlinePhone;
    private String weixin;
    private String email;
    private String qq;

    public GovContactData() {
    }

    /** A row that stands for "add a linkman" in a company's list, not a real linkman. */
    public GovContactData(String userName) {
        // Only userName is set and every other field stays null, so a placeholder row is told
        // apart by its user name alone.
        this.userName = userName;
    }

    /**
     * Each read must match writeToParcel's order field by field. If two lines were swapped, for
     * example, the phone would land in the landline field.
     */
    protected GovContactData(Parcel in) {
        id = in.readString();
        userName = in.readString();
        categoryId = in.readString();
        categoryName = in.readString();
        comName = in.readString();
        position = in.readString();
        phone = in.readString();
        landlinePhone = in.readString();
        weixin = in.readString();
        email = in.readString();
        qq = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field has to be written here and read in the Parcel constructor at the same
        // position.
        dest.writeString(id);
        dest.writeString(userName);
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeString(comName);
        dest.writeString(position);
        dest.writeString(phone);
        dest.writeString(landlinePhone);
        dest.writeString(weixin);
        dest.writeString(email);
        dest.writeString(qq);
    }

    @Override
    public int describeContents() {
        // 0, because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android calls this to rebuild the object from an intent extra such as "gov" or "data".
     */
    public static final Creator<GovContactData> CREATOR = new Creator<GovContactData>() {
        @Override
        public GovContactData createFromParcel(Parcel in) {
            return new GovContactData(in);
        }

        @Override
        public GovContactData[] newArray(int size) {
            return new GovContactData[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getComName() {
        return comName;
    }

    /**
     * The list screen sets the company name from the company row before it passes a linkman to the
     * details screen.
     */
    public void setComName(String comName) {
        this.comName = comName;
    }

    public String getPosition() {
        return position;
    }

    public String getPhone() {
        return phone;
    }

    public String getLandlinePhone() {
        return landlinePhone;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getEmail() {
        return email;
    }

    public String getQq() {
        return qq;
    }
}
