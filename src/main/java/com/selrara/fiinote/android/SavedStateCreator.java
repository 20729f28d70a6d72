/*
 * Rebuilds LockPatternViewEx.SavedState objects from a Parcel and allocates arrays of that type
 * for the Parcelable machinery.
 */
package com.selrara.fiinote.android;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel in) 
	{
		return new LockPatternViewEx.SavedState(in);
	}
	@Override
	public final Object[] newArray(int size) 
	{
		return new LockPatternViewEx.SavedState[size];
	}
}
