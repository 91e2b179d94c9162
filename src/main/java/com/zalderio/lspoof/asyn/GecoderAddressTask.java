package com.zalderio.lspoof.asyn;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.zalderio.lspoof.LSpoofApplication;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** Code for using geo coding working and getting the time zone form the request. */

public class GecoderAddressTask extends AsyncTask<String, Integer, Address> {
	private LoadingTaskFinishedListener finishedListener;
	String address;
	Geocoder geoCode;

	/**
	 * @constructor
	 * @param finishedListener
	 *            The interface for the task in background.
	 * @param geoCoder
	 *            The address geo Coder used to convert the address to latitude and longitude.
	 * @param addressStrng
	 *            The Address string Converted into the latitude and longitude.
	 */
	public GecoderAddressTask(LoadingTaskFinishedListener finishedListener, Geocoder geoCoder, String addressStrng) {
		this.finishedListener = finishedListener;
		this.geoCode = geoCoder;
		this.address = addressStrng;
	}

	/**
	 * @method onPostExecute()
	 * @param result
	 *            The return the address from the doInbackkground.
	 */
	@Override
	protected void onPostExecute(Address result) {
		super.onPostExecute(result);
		finishedListener.onTaskFinished(result, address);
	}

	/**
	 * @method doInBackground()
	 * @param location
	 *            The address string which need convert into latitude and longitude.
	 * @return The geocoded address, with the time zone id stored as its country name.
	 */
	@Override
	protected Address doInBackground(String... location) {
		// Shadows the field of the same name; onPostExecute still passes the field, the string
		// given to the constructor.
		Address address = null;
		try {
			// Asks for at most one match. With no match, address stays null; the call below then
			// throws, the outer catch takes it, and null is returned.
			List<Address> addresses = geoCode.getFromLocationName(location[0], 1);
			if (null != addresses && addresses.size() > 0) {
				address = addresses.get(0);
			}

			// A second request looks up the time zone for the found coordinates.
			String uriString = LSpoofApplication.timeZonePath+"location=" + address.getLatitude() + "," + address.getLongitude()
					+ "&timestamp=" + System.currentTimeMillis() / 1000;
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uriString);
			try {
				HttpResponse response = httpClient.execute(httpget);
				HttpEntity entity = response.getEntity();
				String responseBody = EntityUtils.toString(entity);
				JSONObject jsonobj = new JSONObject(responseBody);
				// Stores the time zone id in the country name field, replacing the geocoded
				// country. If the response has no timeZoneId, the outer catch runs and the address
				// is returned without this change.
				address.setCountryName(jsonobj.getString("timeZoneId"));
				Log.i("timezone", jsonobj.getString("timeZoneId") + "");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			// Any failure is swallowed; the result is whatever address was set so far, possibly
			// null.
			e.toString();
		}
		return address;
	}

	public interface LoadingTaskFinishedListener {
		public void onTaskFinished(Address address, String location);

		public void onTaskErrorFinished(String message);
	}

}
