package com.mimero.pvus_android.sql;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the save_data table: the patient, the saved file (.a image, .b video), the save time
 * (epoch ms), the login type, a Base64 thumbnail, and the exam point and LMP (epoch ms) split off
 * the thumbnail text.
 */
public class DBPaintInfo implements Parcelable {
    public int realId;
    public String id;
    public String name;
    public int sex;
    public int age;
    public String filePath;
    public String time;
    public int loginType;
    public String imageBase64;
    public String pValue;
    public long lmpValue;
    public boolean selected;

    public DBPaintInfo() {
    }

    protected DBPaintInfo(Parcel in) {
        realId = in.readInt();
        id = in.readString();
        name = in.readString();
        sex = in.readInt();
        age = in.readInt();
        filePath = in.readString();
        time = in.readString();
        loginType = in.readInt();
        imageBase64 = in.readString();
        pValue = in.readString();
        lmpValue = in.readLong();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(realId);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeString(filePath);
        dest.writeString(time);
        dest.writeInt(loginType);
        dest.writeString(imageBase64);
        dest.writeString(pValue);
        dest.writeLong(lmpValue);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DBPaintInfo> CREATOR = new Creator<DBPaintInfo>() {
        @Override
        public DBPaintInfo createFromParcel(Parcel in) {
            return new DBPaintInfo(in);
        }

        @Override
        public DBPaintInfo[] newArray(int size) {
            return new DBPaintInfo[size];
        }
    };
}
