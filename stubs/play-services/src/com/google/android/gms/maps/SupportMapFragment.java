// Stand-in for the Google Maps Android API's SupportMapFragment (stubs/play-services): the real
// map needs Google Play services on the device. Its view is a plain area that shows; a click on it
// reaches the map's OnMapClickListener with the camera's target.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View area = new View(inflater.getContext());
		area.setBackgroundColor(Color.rgb(170, 211, 223));
		area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				map.click();
			}
		});
		return area;
	}
}
