package com.ralvoro.materialishProgress;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

// ProgressWheel.WheelSavedState of materialish-progress is package-private there: its public base
// class View.BaseSavedState is what this creator reads and makes.
final class WheelSavedStateCreator implements Parcelable.Creator
{
	public final View.BaseSavedState createFromParcel(Parcel p1)
	{
		return new View.BaseSavedState(p1);
	}

	public final View.BaseSavedState[] newArray(int p1)
	{
		return new View.BaseSavedState[p1];
	}
}
