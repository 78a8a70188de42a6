// Stand-in for the Google Cast SDK's VastAdsRequest (play-services-cast, not served): an ad tag URL or an inline VAST
// response, parcelled as a safe-parcel object (fields 2 and 3) with play-services-basement's reader and writer.
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Unlike the SDK's class, which offers getAdTagUrl and getAdsResponse, both values sit only in
 * package-private fields.
 */
public class VastAdsRequest implements Parcelable {
    final String adTagUrl, adsResponse;

    VastAdsRequest(String adTagUrl, String adsResponse) {
        this.adTagUrl = adTagUrl;
        this.adsResponse = adsResponse;
    }

    public static final Creator<VastAdsRequest> CREATOR = new Creator<VastAdsRequest>() {
        public VastAdsRequest createFromParcel(Parcel parcel) {
            String tag = null, response = null;
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2: tag = SafeParcelReader.createString(parcel, header); break;
                    case 3: response = SafeParcelReader.createString(parcel, header); break;
                    default: SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new VastAdsRequest(tag, response);
        }

        public VastAdsRequest[] newArray(int size) { return new VastAdsRequest[size]; }
    };

    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, adTagUrl, false);
        SafeParcelWriter.writeString(parcel, 3, adsResponse, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public int describeContents() { return 0; }
}
