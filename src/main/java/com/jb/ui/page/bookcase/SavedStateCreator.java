/*
 * Parcelable creator for SlideLayout.SavedState: rebuilds a state from a Parcel and allocates
 * typed arrays, as Android's parcel unmarshalling expects.
 */
package com.jb.ui.page.bookcase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SlideLayout.SavedState 的 Creator
 */
final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
        return new SlideLayout.SavedState(in);
    }

	@Override
	public final Object[] newArray(int size) {
        return new SlideLayout.SavedState[size];
    }
}
