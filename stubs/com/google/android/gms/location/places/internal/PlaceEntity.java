package com.google.android.gms.location.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the place picker's parcelled place: name, latitude and longitude, in that order.
 */
public final class PlaceEntity implements SafeParcelable, Place {

	public static final Parcelable.Creator<PlaceEntity> CREATOR = new Parcelable.Creator<PlaceEntity>() {
		@Override
		public PlaceEntity createFromParcel(Parcel in) {
			String name = in.readString();
			double latitude = in.readDouble();
			return new PlaceEntity(name, new LatLng(latitude, in.readDouble()));
		}

		@Override
		public PlaceEntity[] newArray(int size) {
			return new PlaceEntity[size];
		}
	};

	private final String name;
	private final LatLng latLng;

	public PlaceEntity(String name, LatLng latLng) {
		this.name = name;
		this.latLng = latLng;
	}

	@Override
	public CharSequence getName() {
		return name;
	}

	@Override
	public LatLng getLatLng() {
		return latLng;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeDouble(latLng.latitude);
		out.writeDouble(latLng.longitude);
	}
}
