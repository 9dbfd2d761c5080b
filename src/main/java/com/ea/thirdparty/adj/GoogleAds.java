/*
 * Wraps Google Mobile Ads banners and interstitials for native code through one static instance
 * that startup creates. That instance holds the host activity, the view group banners are added
 * to, and the lists of live banner views. Ad unit IDs containing "ca-app-pub" go through AdView
 * and InterstitialAd, and other IDs through PublisherAdView and PublisherInterstitialAd. Each
 * public banner and interstitial method posts its work to the UI thread and finds views by ad unit
 * ID. Banners are created, then shown (which builds and loads a request), hidden or destroyed;
 * interstitials load when created and are shown later. GoogleAdsListener forwards ad events to the
 * native callbacks, and the static lifecycle methods relay activity pause, resume and destroy to
 * every tracked banner.
 */
package com.ea.thirdparty.adj;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * To load ad content into view: <br>
 *
 * createBanner(...) <br>
 * showBanner(...) <br>
 * <br>
 *
 * To load interstitial into view: <br>
 *
 * createInterstitial(...) <br>
 * showInterstitial(...) <br>
 *
 */
public class GoogleAds {

    /**
     * Size codes passed as adViewSize; getAdSizeFromInt maps them, and BANNER or any unlisted
     * value gives AdSize.BANNER.
     */
    public static final int BANNER = 0;
    public static final int FULL_BANNER = 1;
    public static final int LEADERBOARD = 2;
    public static final int MEDIUM_RECTANGLE = 3;
    public static final int SMART_BANNER = 4;
    public static final int WIDE_SKYSCRAPPER = 5;

    /**
     * Bit flags OR-ed together into gravityValue and decoded by getGravityFromInt, for example
     * BOTTOM | HCENTER = 5.
     */
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int BOTTOM = 4;
    public static final int TOP = 8;
    public static final int LEFT = 16;
    public static final int RIGHT = 32;

    /**
     * Only the first call creates the instance, so a later call with another activity or view
     * group is ignored. The new instance is handed to nativeInit, and no code in this class calls
     * the instance methods such as createBanner.
     */
    public static void startup(Activity activity, ViewGroup viewGroup) {
        LOGD("startup activity="+activity+" group="+viewGroup);
        if (instance == null){
            instance = new GoogleAds();
            instance.activity = activity;
            instance.viewGroup = viewGroup;
            instance.banners = new ArrayList<AdView>();
            instance.publisherBanners = new ArrayList<PublisherAdView>();
            nativeInit(instance);
        }
    }

    /**
     * Read when a request is built, in showBanner and createInterstitial, so it affects only
     * requests built after this call.
     */
    public void setTestDevice(String id) {
        testDeviceId = id;
    }

    /**
     * Three states, so that "never set" can be told apart from an explicit false; while
     * unspecified, the builders' tagForChildDirectedTreatment is not called at all.
     */
    private static final int TAG_FOR_CHILD_UNSPECIFIED = 0;
    private static final int TAG_FOR_CHILD_FALSE = 1;
    private static final int TAG_FOR_CHILD_TRUE = 2;
    private int tagForChildDirectedTreatment = TAG_FOR_CHILD_UNSPECIFIED;

    /**
     * Once set, this method can only switch between true and false; it never returns the flag to
     * unspecified.
     */
    public void tagForChildDirectedTreatment(boolean val) {
        tagForChildDirectedTreatment =
                val ? TAG_FOR_CHILD_TRUE : TAG_FOR_CHILD_FALSE;
    }

    /**
     * Static so it can be called from activity lifecycle code; before startup it only logs.
     */
    public static void onResume() {
        LOGD("onResume instance= " + (instance != null
                ? instance
                : null));
        if (instance != null) {
            for (AdView adView : instance.banners)
            {
                adView.resume();
                LOGD("AdView with ID= "+adView.getAdUnitId()+" resumed.");
            }
            for (PublisherAdView adView : instance.publisherBanners)
            {
                adView.resume();
                LOGD("PublisherAdView with ID= "+adView.getAdUnitId()+" resumed.");
            }
        }
    }

    /**
     * Pauses every tracked banner of both kinds; interstitials have no pause step here.
     */
    public static void onPause() {
        LOGD("onPause instance= " + (instance != null
                ? instance
                : null));
        if (instance != null) {
            for (AdView adView : instance.banners)
            {
                adView.pause();
                LOGD("AdView with ID= "+adView.getAdUnitId()+" paused.");
            }
            for (PublisherAdView adView : instance.publisherBanners)
            {
                adView.pause();
                LOGD("PublisherAdView with ID= "+adView.getAdUnitId()+" paused.");
            }
        }
    }

    /**
     * Pauses, destroys and detaches every banner, then empties both lists so later lookups find
     * nothing. It runs on the calling thread, unlike the instance methods. The instance and the
     * interstitial fields stay as they are, and startup will not build a new instance.
     */
    public static void onDestroy() {
        LOGD("onDestroy instance= " + (instance != null
                ? instance
                : null));
        if (instance != null) {
            for (AdView adView : instance.banners)
            {
                adView.pause();
                adView.destroy();
                instance.viewGroup.removeView(adView);
                LOGD("AdView with ID= "+adView.getAdUnitId()+" destroyed.");
            }
            instance.banners.clear();

            for (PublisherAdView adView : instance.publisherBanners)
            {
                adView.pause();
                adView.destroy();
                instance.viewGroup.removeView(adView);
                LOGD("PublisherAdView with ID= "+adView.getAdUnitId()+" destroyed.");
            }
            instance.publisherBanners.clear();


        }
    }

    /**
     * Called with values outside 0 to 5 too; those fall through to the default AdSize.BANNER.
     */
    private AdSize getAdSizeFromInt(int adViewSize) {
        switch (adViewSize) {
            case FULL_BANNER:
                return AdSize.FULL_BANNER;
            case LEADERBOARD:
                return AdSize.LEADERBOARD;
            case MEDIUM_RECTANGLE:
                return AdSize.MEDIUM_RECTANGLE;
            case SMART_BANNER:
                return AdSize.SMART_BANNER;
            case WIDE_SKYSCRAPPER:
                return AdSize.WIDE_SKYSCRAPER;
        }
        return AdSize.BANNER;
    }

    /**
     * Zero means full centring. Otherwise vertical flags are checked in the order VCENTER, BOTTOM,
     * TOP, and horizontal ones in the order HCENTER, LEFT, RIGHT, and only the first set flag of
     * each group counts. For example, 6 (VCENTER | BOTTOM) gives CENTER_VERTICAL, and 20 (BOTTOM |
     * LEFT) gives BOTTOM | LEFT.
     */
    private int getGravityFromInt(int gravityValue) {
        int gravity = 0;
        if (gravityValue == 0)
            return Gravity.CENTER;
        if ((gravityValue & VCENTER) != 0)
            gravity |= Gravity.CENTER_VERTICAL;
        else if ((gravityValue & BOTTOM) != 0)
            gravity |= Gravity.BOTTOM;
        else if ((gravityValue & TOP) != 0)
            gravity |= Gravity.TOP;
        if ((gravityValue & HCENTER) != 0)
            gravity |= Gravity.CENTER_HORIZONTAL;
        else if ((gravityValue & LEFT) != 0)
            gravity |= Gravity.LEFT;
        else if ((gravityValue & RIGHT) != 0)
            gravity |= Gravity.RIGHT;
        return gravity;
    }

    //////////////////////////
    //
    // Variables
    //
    //////////////////////////
    private static GoogleAds instance = null;

    private static final String TAG = GoogleAds.class.getSimpleName();
    /**
     * Debug logging is off and error logging is on until setDebugLevel changes them.
     */
    private static boolean LOG_DEBUG = false;
    private static boolean LOG_ERROR = true;


    private Activity activity = null;
    private ViewGroup viewGroup = null;

    /**
     * Each list holds one kind of banner, chosen by the "ca-app-pub" test on the ad unit ID, so
     * lookups and the duplicate checks stay within one kind.
     */
    private List<AdView> banners = null;
    private List<PublisherAdView> publisherBanners = null;

    /**
     * At most one interstitial of each kind exists at a time; createInterstitial will not replace
     * one that is already set.
     */
    private InterstitialAd interstitial = null;
    private PublisherInterstitialAd publisherInterstitial = null;
    private String testDeviceId = null;

    /**
     * Linear scan comparing ad unit IDs; it returns the first match or null, and only reads the
     * list, so callers run it on the UI thread where the list is changed.
     */
    private AdView getAdViewById(String id)
    {
        AdView view = null;

        for (AdView adView : banners)
        {
            if(adView.getAdUnitId().equals(id))
            {
                view = adView;
                break;
            }
        }
        return view;
    }

    private PublisherAdView getPublisherAdViewById(String id)
    {
        PublisherAdView view = null;

        for (PublisherAdView adView : publisherBanners)
        {
            if(adView.getAdUnitId().equals(id))
            {
                view = adView;
                break;
            }
        }

        return view;
    }

    public void createBanner(String id, int adViewSize, int left, int top) {
        LOGD("createBanner( " + id + ", " + adViewSize + ", " + left+", "+top+") NOT IMPLEMENTED");
    }
    /**
     * The duplicate check, list insert and view insert all happen inside one UI-thread runnable,
     * so two calls with the same ID add only one view. The view is added to the group at once with
     * wrap-content size and the decoded gravity, but no ad is requested until showBanner.
     */
    public void createBanner(final String adUnitId, final int adViewSize, final int gravityValue) {
        LOGD("createBanner( " + adUnitId + ", " + adViewSize + ", " + gravityValue + " )");
        
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {

                View addingView = null;

                // The ID text alone decides which view type and list are used; any ID without
                // "ca-app-pub" becomes a publisher banner.
                if(adUnitId.contains("ca-app-pub"))
                {
                    AdView adView = getAdViewById(adUnitId);
                    if (adView != null)
                    {
                        LOGE("Banner already exist: ID= "+adUnitId);
                        return;
                    }
                    adView = new AdView(activity);
                    // The view is listed before it is configured; later lookups read only the ad
                    // unit ID, which is set within the same runnable.
                    banners.add(adView);
                    adView.setAdSize(getAdSizeFromInt(adViewSize));
                    adView.setAdUnitId(adUnitId);
                    adView.setAdListener(new GoogleAdsListener(adUnitId));
                    addingView = adView;
                }
                else
                {
                    PublisherAdView publisherAdView = getPublisherAdViewById(adUnitId);
                    if (publisherAdView != null)
                    {
                        LOGE("Banner already exist: ID= "+adUnitId);
                        return;
                    }
                    publisherAdView = new PublisherAdView(activity);
                    publisherBanners.add(publisherAdView);
                    publisherAdView.setAdSizes(getAdSizeFromInt(adViewSize));
                    publisherAdView.setAdUnitId(adUnitId);
                    publisherAdView.setAdListener(new GoogleAdsListener(adUnitId));
                    addingView = publisherAdView;
                }

                FrameLayout.LayoutParams params = 
                    new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = getGravityFromInt(gravityValue);
                viewGroup.addView(addingView, params);         
            }
        }
        );
        
    }

    /**
     * The AdView list is searched first, then the publisher list; a found view is unlisted,
     * destroyed and then detached from the group.
     */
    public void destroyBanner(final String adId) {
        LOGD("destroyBanner(" + adId + ")");
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                View view = null;



                AdView adView = getAdViewById(adId);
                if(adView!=null) {
                    view = adView;
                    banners.remove(adView);
                    adView.destroy();
                }
                else {

                    PublisherAdView publisherAdView = getPublisherAdViewById(adId);
                    if (publisherAdView != null) {
                        view = publisherAdView;
                        publisherBanners.remove(publisherAdView);
                        publisherAdView.destroy();
                    }
                }

                if(view != null)
                {
                    viewGroup.removeView(view);
                }
                else
                {
                    LOGE("Attempt to destroy nonexistent banner: ID="+adId);
                }
            }
        } );
    }

    /**
     * Every call builds and loads a fresh request, so showing an already visible banner asks for a
     * new ad. bringToFront draws it above siblings added to the group later.
     */
    public void showBanner(final String adId) {
        LOGD("showBanner(" + adId + ")");
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                View view = getAdViewById(adId);

                if(view != null)
                {
                    view.setVisibility(View.VISIBLE);
                    view.bringToFront();
                    AdRequest.Builder builder = new AdRequest.Builder();
                    if (testDeviceId != null) {
                        builder.addTestDevice(testDeviceId);
                    }
                    // The flag is passed only when it was set; TAG_FOR_CHILD_TRUE maps to true and
                    // TAG_FOR_CHILD_FALSE to false.
                    if (tagForChildDirectedTreatment != TAG_FOR_CHILD_UNSPECIFIED) {
                        builder.tagForChildDirectedTreatment
                                (GoogleAds.this.tagForChildDirectedTreatment == TAG_FOR_CHILD_TRUE 
                                 ? true 
                                 : false);
                    }
                    ((AdView)view).loadAd(builder.build());
                }
                else
                {
                    view = getPublisherAdViewById(adId);

                    if(view != null)
                    {
                        view.setVisibility(View.VISIBLE);
                        view.bringToFront();
                        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                        if (testDeviceId != null) {
                            builder.addTestDevice(testDeviceId);
                        }
                        if (tagForChildDirectedTreatment != TAG_FOR_CHILD_UNSPECIFIED) {
                            builder.tagForChildDirectedTreatment
                                    (GoogleAds.this.tagForChildDirectedTreatment == TAG_FOR_CHILD_TRUE
                                     ? true
                                     : false);
                        }
                        ((PublisherAdView)view).loadAd(builder.build());
                    }
                    else
                    {
                        LOGE("Attempt to show nonexistent banner: ID="+adId);
                    }
                }
            }
        } );
    }

    /**
     * INVISIBLE keeps the banner's space in the layout, and the view is neither paused nor
     * unloaded, so showBanner can bring it back.
     */
    public void hideBanner(final String adId) {
        LOGD("hideBanner("+adId+")");
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                View view = getAdViewById(adId);

                if(view == null)
                {
                    view = getPublisherAdViewById(adId);
                }

                if(view != null)
                {
                    view.setVisibility(View.INVISIBLE);
                }
                else
                {
                    LOGE("Attempt to hide nonexistent banner: ID="+adId);
                }
            }
        }
                           );
    }

    /**
     * Loads immediately on the UI thread. If an interstitial of the same kind already exists,
     * whatever its ID, nothing new is created or loaded, and nativeOnAdLoaded is reported with the
     * requested ID instead.
     */
    public void createInterstitial(final String id) {
        LOGD("createInterstitial("+id+")");
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                boolean warning = false;

                if (id.contains("ca-app-pub"))
                {
                    if(interstitial == null)
                    {
                        interstitial = new InterstitialAd(activity);
                        interstitial.setAdUnitId(id);
                        interstitial.setAdListener(new GoogleAdsListener(id));
                        AdRequest.Builder builder = new AdRequest.Builder();
                        if (testDeviceId != null) {
                            builder.addTestDevice(testDeviceId);
                        }
                        if (tagForChildDirectedTreatment != TAG_FOR_CHILD_UNSPECIFIED) {
                            builder.tagForChildDirectedTreatment
                                    (GoogleAds.this.tagForChildDirectedTreatment == TAG_FOR_CHILD_TRUE
                                     ? true :
                                     false);
                        }
                        interstitial.loadAd(builder.build());
                    }
                    else
                    {
                        warning = true;
                    }
                }
                else
                {
                    if (publisherInterstitial == null)
                    {
                        publisherInterstitial = new PublisherInterstitialAd(activity);
                        publisherInterstitial.setAdUnitId(id);
                        publisherInterstitial.setAdListener(new GoogleAdsListener(id));
                        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                        if (testDeviceId != null) {
                            builder.addTestDevice(testDeviceId);
                        }
                        if (tagForChildDirectedTreatment != TAG_FOR_CHILD_UNSPECIFIED) {
                            builder.tagForChildDirectedTreatment
                                    (GoogleAds.this.tagForChildDirectedTreatment == TAG_FOR_CHILD_TRUE
                                     ? true :
                                     false);
                        }
                        publisherInterstitial.loadAd(builder.build());
                    }
                    else
                    {
                        warning = true;
                    }
                }

                // This synthetic loaded report lets native code keep going, even though the stored
                // interstitial may belong to another ID or may not have finished loading.
                if(warning)
                {
                    LOGE("Interstitial already exist: ID= "+id+" so we will just report about it");
                    nativeOnAdLoaded(id);
                }
            }
        }
                           );

    }

    /**
     * Only drops the reference whose ad unit ID matches, checking the plain interstitial first; a
     * null adId is ignored without a log.
     */
    public void destroyInterstitial(final String adId) {
        LOGD("destroyInterstitial() interstitial="+interstitial);
       this.activity.runOnUiThread( new Runnable() {
       public void run() {
           if (adId != null)
            {
                if((interstitial != null) && (adId.equals(interstitial.getAdUnitId())))
                {
                    interstitial = null;
                }
                else if((publisherInterstitial != null) && (adId.equals(publisherInterstitial.getAdUnitId())))
                {
                    publisherInterstitial = null;
                }
                else
                {
                    LOGE("Attempt to destroy nonexistent interstitial: ID="+adId);
                }
            }
       } } );
    }

    /**
     * Shows only an interstitial whose ID matches and that has finished loading. If it is not
     * loaded yet, only a debug line is logged and no native callback fires, so the caller must
     * retry after onAdLoaded.
     */
    public void showInterstitial(final String adId) {
        LOGD("showInterstitial() interstitial="+interstitial);

        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                if (adId != null)
                {
                    if((interstitial != null) && (adId.equals(interstitial.getAdUnitId())))
                    {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        } else {
                            LOGD("Interstitial " + adId + " don't loaded");
                        }
                    }
                    else if((publisherInterstitial != null) && (adId.equals(publisherInterstitial.getAdUnitId())))
                    {
                        if (publisherInterstitial.isLoaded()) {
                            publisherInterstitial.show();
                        } else {
                            LOGD("publisherInterstitial " + adId + " don't loaded");
                        }
                    }
                    else
                    {
                        LOGE("Interstitial " + adId + " don't created");
                    }
                }
            }
        } );
    }

    //////////////////////////
    //
    // Utility
    //
    //////////////////////////

    public class GoogleAdsListener extends AdListener {
        /**
         * The ID this listener was built with; every native callback passes it so native code can
         * tell ads apart.
         */
        private String adUnitId;
        public GoogleAdsListener(String id) {
            adUnitId = id;
        }
        @Override
        public void onAdClosed() {
            LOGD("onAdClosed() id=" + adUnitId);
            nativeOnAdClosed( adUnitId );
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LOGE("onAdFailedToLoad("+errorCode+" ) id=" + adUnitId);
            nativeOnAdFailedToLoad( adUnitId, errorCode);
        }

        @Override
        public void onAdLoaded() {
            LOGD("onAdLoaded() id=" + adUnitId);
            // Requests a layout pass so a wrap-content banner is measured again once its content
            // has arrived.
            viewGroup.requestLayout();
            nativeOnAdLoaded( adUnitId );
        }

        @Override
        public void onAdOpened() {
            LOGD("onAdOpened() id=" + adUnitId);
            nativeOnAdOpened( adUnitId );
        }

        @Override
        public void onAdLeftApplication() {
            LOGD("onAdLeftApplication id="+adUnitId);
            nativeOnAdLeftApplication( adUnitId );
        }
    }

    /**
     * Controls both static log flags for all instances; LOGD and LOGE check them on each call.
     */
    public static void setDebugLevel(boolean debug, boolean error) {
        LOG_DEBUG = debug;
        LOG_ERROR = error;
    }

    private static void LOGD(String msg) {
        if (LOG_DEBUG)
            Log.d(TAG,msg);
    }

    private static void LOGE(String msg) {
        if (LOG_ERROR)
            Log.e(TAG,msg);
    }

    private static void LOGE(String msg, Throwable err) {
        if (LOG_ERROR)
            Log.e(TAG,msg,err);
    }

    //////////////////////////
    //
    // Native
    //
    //////////////////////////
    private native static void nativeInit(GoogleAds self);

    private native static void nativeShutdown();

    /**
     * Implemented in native code; each receives the ad unit ID that GoogleAdsListener was built
     * with, and nativeOnAdFailedToLoad also gets the SDK error code.
     */
    private native static void nativeOnAdClosed(String id);

    private native static void nativeOnAdFailedToLoad(String id, int errorCode);

    private native static void nativeOnAdLeftApplication(String id);

    private native static void nativeOnAdLoaded(String id);

    private native static void nativeOnAdOpened(String id);

}
