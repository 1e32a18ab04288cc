package app.core.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/** A {@link Parcelable} holding a single boolean flag.
 * 
 */

public final class BooleanParcelable extends AbstractSafeParcelable {
	/**
	 * Parcelable creator.
	 */
	
	public static final Parcelable.Creator<BooleanParcelable> CREATOR = new BooleanCreator();
	
	private final boolean enabled;

	/**
	 * Package-private, so code outside app.core.parcel cannot construct this directly.
	 */
	BooleanParcelable(boolean enabled) {
        this.enabled = enabled;
    }

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Writes the flag as field 1.
	 *
	 * @param parcel {@link Parcel}.
	 * @param flags  Flags {int}.
	 */
	
	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		// Field writes must sit between beginHeader and endHeader, which takes the value
		// beginHeader returned.
		final int disposition = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeBoolean(parcel, 1, isEnabled());
		SafeParcelWriter.finishObjectHeader(parcel, disposition);
	}
}
