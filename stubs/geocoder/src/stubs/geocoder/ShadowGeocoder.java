// Stand-in for the device's geocoder (stubs/geocoder): a Robolectric shadow of
// android.location.Geocoder, registered in src/test/resources/robolectric.properties. On a phone the
// geocoder asks Google's servers; this one asks the maps-api replacement (stubs/maps-api) at the
// address the lspoof.mapsApi system property gives.
package stubs.geocoder;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
			throws IOException {
		// as the framework's Geocoder does
		if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
			throw new IllegalArgumentException("latitude or longitude out of range");
		}
		return ask("latlng=" + latitude + "," + longitude, maxResults);
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults)
			throws IOException {
		// A null name fails here with a NullPointerException from URLEncoder, whereas the
		// framework's Geocoder throws IllegalArgumentException.
		return ask("address=" + URLEncoder.encode(locationName, "UTF-8"), maxResults);
	}

	private static List<Address> ask(String query, int maxResults) throws IOException {
		URL url = new URL(MapsApi.baseAddress() + "/maps/api/geocode/json?" + query);
		List<Address> addresses = new ArrayList<Address>();
		try (InputStream in = url.openStream()) {
			JSONArray results = new JSONObject(new String(in.readAllBytes(),
					StandardCharsets.UTF_8)).getJSONArray("results");
			for (int i = 0; i < results.length() && i < maxResults; i++) {
				JSONObject result = results.getJSONObject(i);
				Address address = new Address(Locale.getDefault());
				address.setLatitude(result.getDouble("lat"));
				address.setLongitude(result.getDouble("lng"));
				address.setLocality(result.getString("locality"));
				address.setCountryName(result.getString("country"));
				address.setAddressLine(0, result.getString("address"));
				addresses.add(address);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return addresses;
	}
}
