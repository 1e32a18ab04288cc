/*
 * Round-trips two parcelables through a Parcel under Robolectric and checks what comes back.
 * roundTrip writes a value, rewinds and reads it back with the type's creator. writtenCallback
 * walks the safe-parcel fields of a written value to find field 3, which has no getter. The binder
 * test covers both present and null binders.
 */
package app.core.parcel;

import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readIBinder;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.o0_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must go back to 0 before the
        // creator can read the fields.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** Field 3 (the callback) as written by the value; it has no getter. */
    private static IBinder writtenCallback(BinderParcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // validateObjectHeader returns the position where the object's fields end; the loop reads
        // one field header at a time and skips the ones it does not want, so field order does not
        // matter.
        int end = validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = readHeader(parcel);
            if (getFieldId(header) == 3) {
                return readIBinder(parcel, header);
            }
            skipUnknownField(parcel, header);
        }
        // Reached when the walk gets to the end without meeting field 3.
        return null;
    }

    @Test
    public void booleanParcelableKeepsItsFlag() {
        assertTrue(roundTrip(new BooleanParcelable(true), BooleanParcelable.CREATOR).isEnabled());
        assertFalse(roundTrip(new BooleanParcelable(false), BooleanParcelable.CREATOR).isEnabled());
    }

    @Test
    public void binderParcelableKeepsItsFlagAndBinders() {
        Binder binder = new Binder();
        // The lambda returns the same binder it is about to be attached to.
        o0_2 local = () -> binder;
        // With local attached under the o0_2 class name, the test expects getBinder on the read
        // copy to return local itself, as assertSame checks.
        binder.attachInterface(local, o0_2.class.getName());
        Binder callback = new Binder();

        BinderParcelable read = roundTrip(new BinderParcelable(true, binder, callback), BinderParcelable.CREATOR);
        assertTrue(read.isEnabled());
        assertSame(local, read.getBinder());
        // Within one process, the callback written back out must be the very Binder object that
        // went in.
        assertSame(callback, writtenCallback(read));

        // Null binders must come back as null rather than failing the write or the read.
        BinderParcelable empty = roundTrip(new BinderParcelable(false, null, null), BinderParcelable.CREATOR);
        assertFalse(empty.isEnabled());
        assertNull(empty.getBinder());
        assertNull(writtenCallback(empty));
    }
}
