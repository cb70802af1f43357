/*
 * Gathers device, app and advertising details into static fields that other code reads through
 * static getters. retrieveDeviceSpecs and retrievePackageName fill their fields at once on the
 * calling thread. retrieveAdvertisingId, retrieveRefererUrl and retrieveDeviceSizes return cold
 * RxJava Observables that do nothing until subscribed, always emit an empty string and store their
 * results as a side effect. Until a retriever has run, its fields keep their defaults of null or
 * zero. Each retriever catches its own exceptions and only prints them, so a failure leaves the
 * affected fields unchanged and does not stop the caller.
 */
package io.pelradex.sdk.ads.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.RemoteException;
import android.util.DisplayMetrics;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;
import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class DeviceInfo {


    // Device Info

    private static int deviceType;
    private static String deviceManufacturer;
    private static String deviceModel;
    private static String os;
    private static String osVersion;

    public static String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static String getOs() {
        return os;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    /**
     * Set by retrievePackageName, not by retrieveDeviceSpecs.
     */
    public static String getPackageName() {
        return packageName;
    }

    /**
     * 4 for a phone and 5 for a tablet once retrieveDeviceSpecs has run; 0 before then.
     */
    public static int getDeviceType() {
        return deviceType;
    }

    public static void setDeviceManufacturer(String deviceManufacturer) {
        DeviceInfo.deviceManufacturer = deviceManufacturer;
    }

    public static void setDeviceModel(String deviceModel) {
        DeviceInfo.deviceModel = deviceModel;
    }

    public static void setOs(String os) {
        DeviceInfo.os = os;
    }

    public static void setOsVersion(String osVersion) {
        DeviceInfo.osVersion = osVersion;
    }

    public static void setPackageName(String packageName) {
        DeviceInfo.packageName = packageName;
    }

    public static void setDeviceType(int deviceType) {
        DeviceInfo.deviceType = deviceType;
    }

    /**
     * Declared among the accessors; stays null until retrievePackageName runs.
     */
    private static String packageName;
    /**
     * Pixel sizes from DisplayMetrics, filled by retrieveDeviceSizes.
     */
    private static int deviceHeight;
    private static int deviceWidth;



    public static int getDeviceHeight() {
        return deviceHeight;
    }

    public static int getDeviceWidth() {
        return deviceWidth;
    }

    public static void setDeviceHeight(int deviceHeight) {
        DeviceInfo.deviceHeight = deviceHeight;
    }

    public static void setDeviceWidth(int deviceWidth) {
        DeviceInfo.deviceWidth = deviceWidth;
    }

    /**
     * Scale factor from DisplayMetrics.density, for example 2.0 on a 320 dpi screen.
     */
    private static float deviceDensityValue;

    public static float getDeviceDensityValue() {
        return deviceDensityValue;
    }

    public static void setDeviceDensityValue(float deviceDensityValue) {
        DeviceInfo.deviceDensityValue = deviceDensityValue;
    }

    /**
     * Bucket name such as XHDPI, or null when densityDpi matched no case.
     */
    private static String deviceDensity;

    public static String getDeviceDensity() {
        return deviceDensity;
    }

    public static void setDeviceDensity(String deviceDensity) {
        DeviceInfo.deviceDensity = deviceDensity;
    }

    private static String advertisingId;


    /**
     * Returns an empty string instead of the stored id whenever settings report COPPA compliance,
     * so an id that was already retrieved is still withheld.
     */
    public static String getAdvertisingId() {

        //If COPPA device should not support advertising id
        if (PelradexAds.getInstance().getSettings().isCOPPACompliant()) {

            return "";
        }

        return advertisingId;
    }

    /**
     * Stores the id regardless of COPPA; the check happens only in the getter.
     */
    public static void setAdvertisingId(String advertisingId) {
        DeviceInfo.advertisingId = advertisingId;
    }

    /**
     * Filled by retrieveRefererUrl, either from shared preferences or from the install referrer
     * service.
     */
    private static String referrerUrl;

    public static String getReferrerUrl() {
        return referrerUrl;
    }

    public static void setReferrerUrl(String referrerUrl) {
        DeviceInfo.referrerUrl = referrerUrl;
    }

    /**
     * VAST request settings kept as strings; retrieveDeviceSpecs sets them to fixed values.
     */
    private static String vastMaxDuration;
    private static String vastMinDuration;
    private static String vastVersion;
    private static String vastFormatType;

    public static String getVastMaxDuration() {
        return vastMaxDuration;
    }

    public static String getVastMinDuration() {
        return vastMinDuration;
    }

    public static String getVastVersion() {
        return vastVersion;
    }

    public static String getVastFormatType() {
        return vastFormatType;
    }

    public static void setVastMaxDuration(String vastMaxDuration) {
        DeviceInfo.vastMaxDuration = vastMaxDuration;
    }

    public static void setVastMinDuration(String vastMinDuration) {
        DeviceInfo.vastMinDuration = vastMinDuration;
    }

    public static void setVastVersion(String vastVersion) {
        DeviceInfo.vastVersion = vastVersion;
    }

    public static void setVastFormatType(String vastFormatType) {
        DeviceInfo.vastFormatType = vastFormatType;
    }



    /**
     * Masks the size bits out of screenLayout and counts LARGE and the higher XLARGE as a tablet,
     * while SMALL and NORMAL fall below.
     */
    public static boolean isTablet(Context context) {

        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Runs synchronously and needs the Context only for the tablet check. If that check throws,
     * manufacturer, model and the VAST values are already set but deviceType keeps its previous
     * value.
     */
    public static void retrieveDeviceSpecs(Context pelradexAdsContext) {

        try {

            //Get Device Manufacturer and Model
            setDeviceManufacturer(Build.MANUFACTURER);
            setDeviceModel(Build.MODEL);

            //Vast configuration needed to make a vast request
            setVastVersion("4.0");
            setVastMinDuration("10");
            setVastMaxDuration("45");
            setVastFormatType("mp4");

            //Get device type (5 = tablet, 4 = phone)
            if (isTablet(pelradexAdsContext)) {

                setDeviceType(5);

            } else {

                setDeviceType(4);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * The Callable runs on whichever scheduler the subscriber picks. The Play services lookup
     * blocks and is not allowed on the main thread, so the subscriber must move it off that
     * thread.
     */
    public static Observable<String> retrieveAdvertisingId(Context pelradexAdsContext) {

        return Observable
                .fromCallable(new Callable<String>() {

                    @Override
                    public String call() {

                        try {

                            // Any failure, for example Play services being unavailable, is caught
                            // below, so advertisingId keeps its old value and the Observable still
                            // emits.
                            String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(pelradexAdsContext).getId();
                            LoggingUtilAds.d("Retrieved Advertising Id: " + advertisingId);
                            DeviceInfo.setAdvertisingId(advertisingId);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                        // The emitted value is always empty; the id is read afterwards through
                        // getAdvertisingId.
                        return "";
                    }
                });

    }

    /**
     * Also records the OS name and release, all synchronously on the calling thread.
     */
    public static void retrievePackageName(Context pelradexAdsContext) {

        try {

            //Get OS
            setOs("android");
            setOsVersion(Build.VERSION.RELEASE);

            //Get App package name
            setPackageName(pelradexAdsContext.getPackageName());

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Emits as soon as the lookup has started, not when the referrer arrives, so on a first run
     * getReferrerUrl can still be null right after the Observable completes.
     */
    public static Observable<String> retrieveRefererUrl(Context pelradexAdsContext) {

        return Observable
                .fromCallable(new Callable<String>() {

                    @Override
                    public String call() {

                        try {

                            // A value cached by an earlier run is served first, so the install
                            // referrer service is only contacted until one value has been stored.
                            final SharedPreferences pref = pelradexAdsContext.getSharedPreferences("PelradexAds", Context.MODE_PRIVATE);
                            String refererUrl = pref.getString("PelradexAds-Referrer", null);
                            if (refererUrl != null) {

                                DeviceInfo.setReferrerUrl(refererUrl);
                                return "";
                            }

                            // Since we're here, Preferences don't have any referrer URL value.
                            // So, we try to fetch one, which leads to referrer getting sent to callback.
                            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(pelradexAdsContext).build();
                            // The listener fires later, possibly after call() has already returned
                            // its empty string.
                            referrerClient.startConnection(new InstallReferrerStateListener() {

                                @Override
                                public void onInstallReferrerSetupFinished(int responseCode) {
                                    // On any response other than OK nothing is cached, so the
                                    // fetch is retried on the next call; the connection is ended
                                    // either way.
                                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                        try {

                                            ReferrerDetails response = referrerClient.getInstallReferrer();
                                            if (response != null) {

                                                String refererUrl = response.getInstallReferrer();
                                                if (refererUrl != null) {

                                                    DeviceInfo.setReferrerUrl(refererUrl);
                                                    // The in-memory field is set first so readers see it
                                                    // at once; apply writes the preference in the
                                                    // background.
                                                    pref.edit().putString("PelradexAds-Referrer", refererUrl).apply();

                                                    LoggingUtilAds.d("Retrieved Install Referrer: " + refererUrl);

                                                }
                                            }

                                        } catch (RemoteException e) {

                                            e.printStackTrace();
                                        }
                                    }
                                    referrerClient.endConnection();
                                }

                                // Disconnection is ignored, and nothing here reconnects.
                                @Override
                                public void onInstallReferrerServiceDisconnected() {

                                }
                            });

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                        return "";
                    }
                });

    }

    /**
     * Reads the current DisplayMetrics, so width and height reflect the orientation at the time of
     * subscription.
     */
    public static Observable<String> retrieveDeviceSizes(Context pelradexAdsContext) {

        return Observable
                .fromCallable(new Callable<String>() {

                    @Override
                    public String call() {

                        try {


                            DisplayMetrics metrics = pelradexAdsContext.getResources().getDisplayMetrics();

                            //Get Device Size
                            setDeviceWidth(metrics.widthPixels);
                            setDeviceHeight(metrics.heightPixels);

                            LoggingUtilAds.d("Retrieved Device Width: " + metrics.widthPixels);
                            LoggingUtilAds.d("Retrieved Device Height: " + metrics.heightPixels);

                            //Get Device Density
                            int density = metrics.densityDpi;

                            // Stays null for any densityDpi without a case, for example 440.
                            String densityString = null;
                            float densityValue = metrics.density;

                            switch (density) {

                                case DisplayMetrics.DENSITY_LOW:

                                    densityString = "LDPI";
                                    break;

                                case DisplayMetrics.DENSITY_MEDIUM:

                                    densityString = "MDPI";
                                    break;

                                // DENSITY_TV (213 dpi) is reported under the HDPI name.
                                case DisplayMetrics.DENSITY_TV:

                                case DisplayMetrics.DENSITY_HIGH:

                                    densityString = "HDPI";
                                    break;

                                // Intermediate dpi buckets are folded into the nearest named
                                // bucket, for example 280 and 360 into XHDPI and 420 into XXHDPI.
                                case DisplayMetrics.DENSITY_280:

                                case DisplayMetrics.DENSITY_360:

                                case DisplayMetrics.DENSITY_XHIGH:

                                    densityString = "XHDPI";
                                    break;

                                // 400, 420 and 480 dpi all map to XXHDPI.
                                case DisplayMetrics.DENSITY_400:

                                case DisplayMetrics.DENSITY_XXHIGH:

                                case DisplayMetrics.DENSITY_420:

                                    densityString = "XXHDPI";
                                    break;

                                // 560 and 640 dpi map to XXXHDPI.
                                case DisplayMetrics.DENSITY_560:

                                case DisplayMetrics.DENSITY_XXXHIGH:

                                    densityString = "XXXHDPI";
                                    break;

                                default:
                                    break;

                            }

                            // Both values are stored even when no bucket matched, so a null name
                            // can sit beside a valid density value.
                            setDeviceDensity(densityString);
                            setDeviceDensityValue(densityValue);

                            LoggingUtilAds.d("Retrieved Device Density: " + densityString);
                            LoggingUtilAds.d("Retrieved Device Density Value: " + densityValue);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                        // The emitted value carries no data; the sizes are read through the
                        // getters.
                        return "";
                    }
                });
    }



}
