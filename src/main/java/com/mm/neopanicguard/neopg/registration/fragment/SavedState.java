/*
 * Parcelable state for RegistryField that carries the parent view state plus a sparse array of the
 * child view states. writeToParcel writes the base state and then the array, and the private
 * Parcel constructor reads them back in that order through CREATOR.
 */
package com.mm.neopanicguard.neopg.registration.fragment;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

public class SavedState extends View.BaseSavedState {
    SparseArray<Object> childrenStates = new SparseArray();
    /**
     * Kept in its own field so RegistryField can hand it to super.onRestoreInstanceState.
     */
    public Parcelable superState;

    public SavedState(Parcelable superState) {
        super(superState);
        this.superState = superState;
    }

    /**
     * The read order must match writeToParcel: first the base state, then the sparse array.
     */
    private SavedState(Parcel in, ClassLoader loader) {
        super(in);
        this.superState = getSuperState();
        this.childrenStates = in.readSparseArray(loader);
    }

    /**
     * A ClassLoaderCreator lets readSparseArray get a loader that can resolve the child state
     * classes; the plain variant falls back to this class's loader.
     */
    public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<SavedState>() {
                @Override
                public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                    return new SavedState(source, loader);
                }

                @Override
                public SavedState createFromParcel(Parcel source) {
                    return new SavedState(source, SavedState.class.getClassLoader());
                }

                @Override
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // RegistryField always sets childrenStates before saving, and CREATOR reads the array
        // back; a null childrenStates would write nothing.
        if (childrenStates != null) {
            out.writeSparseArray(childrenStates);
        }
    }
}
