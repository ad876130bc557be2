package com.mm.neopanicguard.neopg.registration.fragment;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

/**
 * Holds the parent view state plus a per-child sparse array of states.
 */
public class SavedState extends View.BaseSavedState {
    SparseArray<Object> childrenStates = new SparseArray();
    public Parcelable superState;

    public SavedState(Parcelable superState) {
        super(superState);
        this.superState = superState;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // A null childrenStates writes nothing, so a reader must not expect the array in that
        // case.
        if (childrenStates != null) {
            out.writeSparseArray(childrenStates);
        }
    }
}
