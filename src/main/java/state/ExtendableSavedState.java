/*
 * Extends the parent saved state with a map from string keys to Bundles, written to a Parcel after
 * the parent's own data. writeToParcel and the private parcel constructor must agree on the order:
 * parent state, entry count, key array, bundle array. The public constructor starts with an empty
 * map, and CREATOR rebuilds instances from a parcel, passing a null class loader when none is
 * given.
 */
package state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

import androidx.customview.view.AbsSavedState;

/**
 * Saved state that additionally keeps a map of keyed {@link Bundle}s.
 */
public class ExtendableSavedState extends AbsSavedState {

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    return new ExtendableSavedState(in, null /*loader*/);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    public final SimpleArrayMap<String, Bundle> states;

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // Reads back in exactly the order writeToParcel wrote. The count sizes both arrays, since
        // readStringArray and readTypedArray fill arrays whose length must match what was written.
        // For two entries the parcel holds 2, then both keys, then both bundles.
        int size = in.readInt();
        String[] ids = new String[size];
        in.readStringArray(ids);
        Bundle[] bundles = new Bundle[size];
        in.readTypedArray(bundles, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(size);
        // Pairs keys and bundles by index, so ids[i] maps to bundles[i].
        for (int i = 0; i < size; i++) {
            this.states.put(ids[i], bundles[i]);
        }
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " states=" +
                this.states +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's state goes first, matching the parcel constructor, where super(in, loader)
        // reads first.
        super.writeToParcel(dest, flags);
        final int size = this.states.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];
        // Copies the map by index into parallel arrays, so key i and bundle i stay together for
        // the reader.
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            bundles[i] = this.states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(bundles, 0);
    }
}
