/*
 * Holds the state for the SDK's own ads in a lazily created singleton: the context from the last
 * initialise call, a video cache proxy, the settings and a readiness map of ad providers.
 * Initialisation reads device details and starts background reads of the advertising id, referrer
 * and screen sizes without waiting for them. It then marks every given provider as ready and
 * reports the statuses to the listener.
 */
package io.pelradex.sdk.ads;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.providers.init.InitializationStatus;
import io.pelradex.sdk.ads.providers.init.OnPelradexAdsInitializationCompleted;
import io.pelradex.sdk.ads.utils.device.DeviceInfo;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;
import io.pelradex.sdk.ads.utils.settings.Settings;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's own ads: the activity they show over, their settings, the providers ready to serve
 * them and the cache that video creatives are played from.
 */
public class PelradexAds {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile PelradexAds mInstance;

    private final Settings settings = new Settings();
    private final HashMap<AdProvider, InitializationStatus.Status> providers = new HashMap<>();
    private Context context;
    private HttpProxyCacheServer proxy;
    private boolean initialized;

    public static PelradexAds getInstance() {
        if (mInstance == null) {
            synchronized (PelradexAds.class) {
                if (mInstance == null) {
                    mInstance = new PelradexAds();
                }
            }
        }

        return mInstance;
    }

    /**
     * Reads the device's details the ad requests carry, then readies the given providers.
     *
     * @param context the activity the ads show over
     */
    public void initialise(Context context, final AdProvider[] adProviders, final OnPelradexAdsInitializationCompleted listener) {
        this.context = context;

        // The cache proxy is built once from the application context and reused on later
        // initialise calls.
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context.getApplicationContext());
        }

        DeviceInfo.retrieveDeviceSpecs(context);
        DeviceInfo.retrievePackageName(context);

        // Runs on the IO scheduler and returns at once; emitted values are ignored and errors are
        // only logged, so the statuses reported below never wait on these reads.
        Observable.merge(DeviceInfo.retrieveAdvertisingId(context), DeviceInfo.retrieveRefererUrl(context), DeviceInfo.retrieveDeviceSizes(context))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(String s) { }

                    @Override
                    public void onError(Throwable e) {
                        LoggingUtilAds.e("Device details could not be read: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() { }
                });

        ArrayList<InitializationStatus> statuses = new ArrayList<>();

        // adProviders must not be null. Each provider is marked ready without any check; a
        // provider listed twice yields two statuses but only one map entry.
        for (AdProvider adProvider : adProviders) {
            providers.put(adProvider, InitializationStatus.Status.READY);

            InitializationStatus status = new InitializationStatus();
            status.setAdProvider(adProvider);
            status.setStatus(InitializationStatus.Status.READY);
            statuses.add(status);
        }

        // Set before the listener runs, so isInitialized is already true inside the callback.
        initialized = true;

        if (listener != null) {
            listener.onInitializationCompleted(statuses);
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * A provider never passed to initialise has no map entry, so get returns null and the result
     * is false.
     */
    public boolean isProviderInitialized(AdProvider adProvider) {
        return providers.get(adProvider) == InitializationStatus.Status.READY;
    }

    public Settings getSettings() {
        return settings;
    }

    public HttpProxyCacheServer getProxy() {
        return proxy;
    }
}
