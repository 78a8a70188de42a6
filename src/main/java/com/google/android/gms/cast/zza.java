/*
 * Parcelable.Creator that rebuilds an AdBreakClipInfo from a parcel in SafeParcelable layout: it
 * reads the object header to learn where the object ends, walks the field headers up to that
 * point, and passes the collected strings, longs and nested VastAdsRequest to the AdBreakClipInfo
 * constructor.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class zza implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields absent from the parcel keep these defaults, null for strings and 0 for longs, so
        // a parcel that omits some ids still yields an object.
        String field2 = null;
        String field3 = null;
        String field5 = null;
        String field6 = null;
        String field7 = null;
        String field8 = null;
        String field9 = null;
        String field10 = null;
        String field12 = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long field4 = 0;
        long field11 = 0;
        VastAdsRequest vastAdsRequest = null;
        // Each header carries the field id; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Casting to char keeps the low 16 bits of the header, which hold the field id; the
            // SafeParcelReader calls take the size from the upper bits.
            switch ((char) readInt) {
                case 2:
                    field2 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 3:
                    field3 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 4:
                    field4 = SafeParcelReader.readLong(parcel, readInt);
                    break;
                case 5:
                    field5 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 6:
                    field6 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 7:
                    field7 = SafeParcelReader.createString(parcel, readInt);
                    break;
                // These char literals are ids 8, 9, 10, 12 and 13.
                case '\b':
                    field8 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case '\t':
                    field9 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case '\n':
                    field10 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 11:
                    field11 = SafeParcelReader.readLong(parcel, readInt);
                    break;
                case '\f':
                    field12 = SafeParcelReader.createString(parcel, readInt);
                    break;
                case '\r':
                    vastAdsRequest = SafeParcelReader.createParcelable(parcel, readInt, VastAdsRequest.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // ensureAtEnd throws if reading stopped anywhere but the end position from the object
        // header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field ids 2 to 13 in order; id 1 is never read, so it falls to the skip
        // branch.
        return new AdBreakClipInfo(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, vastAdsRequest);
    }

    @Override
    public final Object[] newArray(int size) {
        // Elements of the new array start as null.
        return new AdBreakClipInfo[size];
    }
}
