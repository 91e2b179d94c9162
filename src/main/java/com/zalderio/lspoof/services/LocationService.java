package com.zalderio.lspoof.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.zalderio.lspoof.AppConstants;
import com.zalderio.lspoof.storage.DatabaseHelper;

/**
 * Service class for mocking location services
 *
 */
public class LocationService extends Service implements AppConstants {

    private static final String TAG = "LocationSpoof";

    DatabaseHelper dbHelper;

    /**
     * Updated Mock location based on selected location
     */
    private Location mMockLocation;

    /**
     * location service manager to get Location service
     */
    private LocationManager locationManager;

    /**
     * All Selected locations latitudes
     */
    private Double[] mMockLocationLatitudes;

    /**
     * All Selected locations longitudes
     */
    private Double[] mMockLocationLongitudes;

    /**
     * All Selected location Ids
     */
    private int[] mMockLocationIds;

    /**
     * All Selected location durations
     */
    private long[] mMockLocationDuration;

    /**
     * Current Selected location latitude
     */
    private Double mMockLocationLatitude;

    /**
     * Current Selected location longitude
     */
    private Double mMockLocationLongitude;

    /**
     * intent for broadcasting update UI action
     */
    private Intent uiUpdateIntent = new Intent("com.zalderio.lspoof.action.HOME_LOCATION_UPDATE");

    /**
     * intent for broadcasting update UI action from home screen
     */
    private Intent homeUiUpdateIntent = new Intent("com.zalderio.lspoof.action.HOME_LOCATION_UI_UPDATE");

    /**
     * Current provider name
     */
    private String providerName = "";

    /**
     * Global criteria object to get service property param
     */
    private Criteria mCriteria;

    /**
     * Constant value for service update interval
     */
    private static final long SPOOF_UPDATE_INTERVAL_TIME = 1000;

    /**
     * Local Handler to handle spoof thread
     */
    private Handler mHandler = new Handler();

    /**
     * Local Handler Thread
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // The test provider is fed the current coordinates once a second. The location
            // runnable only swaps which coordinates these are.
            updateMockLocation();
            mHandler.postDelayed(this, SPOOF_UPDATE_INTERVAL_TIME);
        }
    };

    /**
     * Local Handler to handle Location update thread
     */
    private Handler mLocationUpdateHander = new Handler();

    /**
     * position for location, starts from 0
     */
    private static int sLocationPosition = 0;

    /**
     * Local Handler Thread for Location update thread
     */
    private Runnable mLocationUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            // Each run activates one entry, then reposts itself after that entry's duration.
            // Durations {2 min, 5 min} show entry 0 for 120000 ms and entry 1 for 300000 ms; the
            // next run finds the position at the array length and stops the service.
            if (sLocationPosition >= mMockLocationLatitudes.length) {
                Log.i(TAG, "destroy Updates: " + mMockLocationLatitude + "," + mMockLocationLongitude);
                stopSelf();
            } else {
                mMockLocationLatitude = mMockLocationLatitudes[sLocationPosition];
                mMockLocationLongitude = mMockLocationLongitudes[sLocationPosition];
                // Receivers get the id of the entry that just became active, under the key
                // extraLocationId.
                broadcastMessage(getApplicationContext(), uiUpdateIntent, mMockLocationIds[sLocationPosition]);
                Log.i(TAG, "New Mock Location Updates: " + mMockLocationLatitude + "," + mMockLocationLongitude);
                mLocationUpdateHander.postDelayed(this, mMockLocationDuration[sLocationPosition]);
                sLocationPosition++;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * On start the intent to service lifecycle
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initLocationManager();
        // After the system kills the service, it is recreated and this method runs again. The
        // selection is then re-read and replayed from position 0.
        return START_STICKY;
    }

    /**
     * Method to update mocklocation service on executing Local Handler Thread
     */
    @SuppressLint("NewApi")
    private void updateMockLocation() {

        try {
            mMockLocation = new Location(providerName);
            mMockLocation.setLatitude(mMockLocationLatitude);
            mMockLocation.setLongitude(mMockLocationLongitude);
            mMockLocation.setAltitude(0);
            mMockLocation.setAccuracy(1);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                // On these API levels setTestProviderLocation rejects a location without elapsed
                // realtime. Time and accuracy are set for the same reason.
                mMockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            mMockLocation.setTime(System.currentTimeMillis());
            locationManager.setTestProviderLocation(providerName, mMockLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OnDestroy for service
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Both runnables are removed so neither fires after destroy. Otherwise the service would
        // keep re-posting itself. The test provider goes too, so the real location comes back.
        mHandler.removeCallbacks(mRunnable);
        mLocationUpdateHander.removeCallbacks(mLocationUpdateRunnable);
        locationManager.removeTestProvider(providerName);
        destroyBroadcastMessage(getApplicationContext(), homeUiUpdateIntent, 0);
    }

    /**
     * Method to initialize location manager based on user selection
     */
    private void initLocationManager() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        mMockLocationLatitudes = dbHelper.getSelectedLats();
        mMockLocationLongitudes = dbHelper.getSelectedLongitude();
        mMockLocationDuration = dbHelper.getSelectedDuration();
        mMockLocationIds = dbHelper.getSelectedLocationsIds();
        // The field is static, so it outlives a service instance. It is reset here so every start
        // replays the selection from the first entry.
        sLocationPosition = 0;
        try {
            // The manager is kept across restarts of the same instance.
            if (locationManager == null) {
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            }
            mCriteria = new Criteria();
            mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            providerName = String.valueOf(locationManager.getBestProvider(mCriteria, false));
            // The test provider takes the name of the best fine-accuracy provider, so clients
            // asking for that provider receive the mock values.
            locationManager.addTestProvider(providerName, false, false, false, false, false, true, true, Criteria.POWER_HIGH,
                    Criteria.ACCURACY_FINE);
            locationManager.setTestProviderEnabled(providerName, true);
            // The first coordinates are set before either runnable is posted, so
            // updateMockLocation never runs with null values. With no selected rows this index
            // throws, neither runnable is posted and the service stops.
            mMockLocationLatitude = mMockLocationLatitudes[sLocationPosition];
            mMockLocationLongitude = mMockLocationLongitudes[sLocationPosition];

            // A second start replaces the loops of the first one instead of adding to them.
            mHandler.removeCallbacks(mRunnable);
            mLocationUpdateHander.removeCallbacks(mLocationUpdateRunnable);
            mHandler.post(mRunnable);
            mLocationUpdateHander.post(mLocationUpdateRunnable);
        } catch (NullPointerException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
            stopSelf();
        }
    }

    /**
     * Broadcast message to update location UI thread
     *
     * @param mContext
     * @param intent
     * @param locationId
     */
    public static void broadcastMessage(Context mContext, Intent intent, int locationId) {
        // The intent is a shared field, so each call overwrites the previous value of this key.
        intent.putExtra("extraLocationId", locationId);
        mContext.sendBroadcast(intent);
    }

    /**
     * Broadcast message to destroy location UI thread
     *
     * @param mContext
     * @param intent
     * @param removeUi
     */
    public static void destroyBroadcastMessage(Context mContext, Intent intent, int removeUi) {
        intent.putExtra("extraHomeUi", removeUi);
        mContext.sendBroadcast(intent);
    }
}
