/*
 * Holds one entry of a water plate: a title and content, an optional picker list of strings, an
 * int type, several boolean flags, an edit type with old and new content, and an extension config
 * string. It can travel between Android components as a Parcelable and also implements
 * Serializable. writeToParcel, readFromParcel and the Parcel constructor all handle the same
 * thirteen fields in the same order, so a field that is added or moved must be changed in all
 * three together.
 */
package com.jaldevo.lib.base.framework.water.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class WaterItem implements Parcelable,Serializable{

    private String title;
    private String content;
    /**
     * May be null; Parcel's writeStringList and createStringArrayList carry a null list across as
     * null.
     */
    private List<String> picker;
    private int typeFlag;
    private boolean otherEditFlag;
    private boolean needFlag;
    private boolean showFlag; //是否显示
    private boolean customFlag;
    private boolean defaultFlag;//默认是否勾选
    private int editType;
    private String oldContent;
    private String newContent;
    private String extConfig; //扩展属性

    /**
     * Leaves every field at its Java default: null strings and list, zero ints and false flags.
     */
    public WaterItem() {
    }
    /**
     * Sets customFlag false explicitly; picker, needFlag, otherEditFlag, editType, oldContent,
     * newContent and extConfig keep their defaults.
     */
    public WaterItem(String title, String content, int typeFlag, boolean showFlag, boolean defaultFlag) {
        this.title = title;
        this.content = content;
        this.typeFlag = typeFlag;
        this.showFlag = showFlag;
        this.customFlag = false;
        this.defaultFlag = defaultFlag;
    }

    /**
     * Same as the five-argument constructor except that defaultFlag stays false.
     */
    public WaterItem(String title, String content, int typeFlag, boolean showFlag) {
        this.title = title;
        this.content = content;
        this.typeFlag = typeFlag;
        this.showFlag = showFlag;
        this.customFlag = false;
    }



    public String getExtConfig() {
        return extConfig;
    }

    public void setExtConfig(String extConfig) {
        this.extConfig = extConfig;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public String getOldContent() {
        return oldContent;
    }

    public void setOldContent(String oldContent) {
        this.oldContent = oldContent;
    }

    public String getNewContent() {
        return newContent;
    }

    public void setNewContent(String newContent) {
        this.newContent = newContent;
    }

    public boolean isNeedFlag() {
        return needFlag;
    }

    public void setNeedFlag(boolean needFlag) {
        this.needFlag = needFlag;
    }

    public boolean isDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public boolean isCustomFlag() {
        return customFlag;
    }

    public void setCustomFlag(boolean customFlag) {
        this.customFlag = customFlag;
    }

    public boolean isOtherEditFlag() {
        return otherEditFlag;
    }

    public void setOtherEditFlag(boolean otherEditFlag) {
        this.otherEditFlag = otherEditFlag;
    }

    public List<String> getPicker() {
        return picker;
    }

    public void setPicker(List<String> picker) {
        this.picker = picker;
    }

    public boolean isShowFlag() {
        return showFlag;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTypeFlag() {
        return typeFlag;
    }

    public void setTypeFlag(int typeFlag) {
        this.typeFlag = typeFlag;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so zero is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeStringList(this.picker);
        dest.writeInt(this.typeFlag);
        dest.writeByte(this.otherEditFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.customFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.defaultFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.editType);
        dest.writeString(this.oldContent);
        dest.writeString(this.newContent);
        dest.writeString(this.extConfig);
    }

    /**
     * Refills an existing instance from a parcel in the order writeToParcel wrote it, so it must
     * stay in step with that method and with the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.title = source.readString();
        this.content = source.readString();
        this.picker = source.createStringArrayList();
        this.typeFlag = source.readInt();
        this.otherEditFlag = source.readByte() != 0;
        this.needFlag = source.readByte() != 0;
        this.showFlag = source.readByte() != 0;
        this.customFlag = source.readByte() != 0;
        this.defaultFlag = source.readByte() != 0;
        this.editType = source.readInt();
        this.oldContent = source.readString();
        this.newContent = source.readString();
        this.extConfig = source.readString();
    }

    /**
     * Used by CREATOR; reads the fields in the order writeToParcel wrote them, so for example the
     * fifth value read is the otherEditFlag byte.
     */
    protected WaterItem(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.picker = in.createStringArrayList();
        this.typeFlag = in.readInt();
        this.otherEditFlag = in.readByte() != 0;
        this.needFlag = in.readByte() != 0;
        this.showFlag = in.readByte() != 0;
        this.customFlag = in.readByte() != 0;
        this.defaultFlag = in.readByte() != 0;
        this.editType = in.readInt();
        this.oldContent = in.readString();
        this.newContent = in.readString();
        this.extConfig = in.readString();
    }

    /**
     * Lets Android rebuild WaterItem instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<WaterItem> CREATOR = new Parcelable.Creator<WaterItem>() {
        @Override
        public WaterItem createFromParcel(Parcel source) {
            return new WaterItem(source);
        }

        @Override
        public WaterItem[] newArray(int size) {
            return new WaterItem[size];
        }
    };
}
