/*
 * Carries a flag, a binder converted through n0_2.zzd and a raw callback IBinder. writeToParcel
 * writes them as safe-parcel fields 1, 2 and 3 between an object header and its finish. Reading
 * them back is left to the BinderCreator held in CREATOR.
 */
package app.core.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.n0_2;
import com.google.android.gms.ads.internal.client.o0_2;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

@Deprecated
public final class BinderParcelable extends AbstractSafeParcelable {
	public static final Parcelable.Creator<BinderParcelable> CREATOR = new BinderCreator();

	private final o0_2 binder;
	private final IBinder callback;
	private final boolean enabled;

	/**
	 * Package-private constructor; a null binder argument leaves the field null instead of reaching
	 * n0_2.zzd.
	 */
	BinderParcelable(boolean enabled, IBinder binder, IBinder callback) {
		this.enabled = enabled;
		this.binder = binder != null ? n0_2.zzd(binder) : null;
		this.callback = callback;
	}

	public final o0_2 getBinder() {
		return this.binder;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		final int header = SafeParcelWriter.beginObjectHeader(dest);
		SafeParcelWriter.writeBoolean(dest, 1, this.enabled);
		// A null binder is written as a null IBinder; otherwise the wrapper is turned back into
		// its IBinder with asBinder.
		SafeParcelWriter.writeIBinder(dest, 2, this.binder == null ? null : this.binder.asBinder(), false);
		SafeParcelWriter.writeIBinder(dest, 3, this.callback, false);
		// The header position returned by beginObjectHeader is passed back here to close the
		// object.
		SafeParcelWriter.finishObjectHeader(dest, header);
	}
}
