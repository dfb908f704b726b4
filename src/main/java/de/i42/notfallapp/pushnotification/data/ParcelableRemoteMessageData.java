/*
 * Wraps a string-to-string map so it can travel in a Parcel. writeToParcel emits the entry count
 * followed by alternating key and value strings. The Parcel constructor, reached through CREATOR,
 * reads them back in that same order into a new ArrayMap.
 */
package de.i42.notfallapp.pushnotification.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;

import java.util.Map;

public class ParcelableRemoteMessageData implements Parcelable {
    private Map<String, String> map;

    public ParcelableRemoteMessageData(Map<String, String> map) {
        // Keeps the caller's map without copying it; a null map makes writeToParcel throw.
        this.map = map;
    }

    /**
     * Reading must mirror the write order exactly. With a count of 2, it reads key, value, key,
     * value, and any other order would pair keys with the wrong values.
     */
    protected ParcelableRemoteMessageData(Parcel in) {
        map = new ArrayMap<>();
        int size = in.readInt();
        for(int i = 0; i < size; i++){
            map.put(in.readString(), in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }
    }

    public Map<String, String> getMap() {
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<ParcelableRemoteMessageData> CREATOR = new Creator<ParcelableRemoteMessageData>() {
        @Override
        public ParcelableRemoteMessageData createFromParcel(Parcel in) {
            return new ParcelableRemoteMessageData(in);
        }

        @Override
        public ParcelableRemoteMessageData[] newArray(int size) {
            return new ParcelableRemoteMessageData[size];
        }
    };

}
