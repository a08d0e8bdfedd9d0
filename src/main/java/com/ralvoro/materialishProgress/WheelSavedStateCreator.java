package com.ralvoro.materialishProgress;

import android.os.Parcel;
import android.os.Parcelable;

final class WheelSavedStateCreator implements Parcelable.Creator
{
	public final ProgressWheel$WheelSavedState createFromParcel(Parcel p1)
	{
		return new ProgressWheel$WheelSavedState(p1, null);
	}

	public final ProgressWheel$WheelSavedState[] newArray(int p1)
	{
		return new ProgressWheel$WheelSavedState[p1];
	}
}
