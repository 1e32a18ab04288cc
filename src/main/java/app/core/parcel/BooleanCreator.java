package app.core.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back what {@link BooleanParcelable#writeToParcel} wrote. */
final class BooleanCreator implements Parcelable.Creator<BooleanParcelable> {
	@Override
	public BooleanParcelable createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		boolean enabled = false;
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			if (SafeParcelReader.getFieldId(header) == 1) {
				enabled = SafeParcelReader.readBoolean(parcel, header);
			} else {
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new BooleanParcelable(enabled);
	}

	@Override
	public BooleanParcelable[] newArray(int size) {
		return new BooleanParcelable[size];
	}
}
