/*
 * Rebuilds FloatingActionsMenu.SavedState from a parcel for Android state restore and allocates
 * arrays of that type.
 */
package com.selrara.fiinote.commonviews;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
	
	SavedStateCreator() {
	}
	
	@Override
	public final Object createFromParcel(Parcel in) {
		return new FloatingActionsMenu.SavedState(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FloatingActionsMenu.SavedState[size];
	}
}
