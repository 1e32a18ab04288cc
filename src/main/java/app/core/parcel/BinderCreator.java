package app.core.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back what {@link BinderParcelable#writeToParcel} wrote (fields 1 to 3). */
final class BinderCreator implements Parcelable.Creator<BinderParcelable> {
	@Override
	public BinderParcelable createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		boolean enabled = false;
		IBinder binder = null;
		IBinder callback = null;
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
				case 1:
					enabled = SafeParcelReader.readBoolean(parcel, header);
					break;
				case 2:
					binder = SafeParcelReader.readIBinder(parcel, header);
					break;
				case 3:
					callback = SafeParcelReader.readIBinder(parcel, header);
					break;
				default:
					SafeParcelReader.skipUnknownField(parcel, header);
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new BinderParcelable(enabled, binder, callback);
	}

	@Override
	public BinderParcelable[] newArray(int size) {
		return new BinderParcelable[size];
	}
}
