package com.valvizo.pvz_na;

/**
 * No-op stand-in for the Admofi ad SDK; every call does nothing.
 */

class AdmofiImpl  {

	private static AdmofiImpl instance;

    public static AdmofiImpl getInstance() {
        if (instance == null) {
            instance = new AdmofiImpl();
        }
        return instance;
    }

    
	private boolean mEnableLogs = false;
	
	public AdmofiImpl(){
	}

	public void loadInterstitial(String interstitialAppID) {
	}
	
	public void ShowInterstitial() {
	}

	public void DestroyInterstitial() {
	}

	public void loadBanner(String bannerAppId, boolean bannerAdsAtBottom){
	}

	public void unload() {
	}

	public void hideBanner(boolean hide) {
	}
	
	public void destroyBanner() {
	}
	
	class AdmofiView {
	}
	
	private void prepLayout(int alignment) {}
	public void onAdmAdReady(AdmofiView mAdmView) {}
	public void onAdmAdClicked(AdmofiView admofiView) {}
	public void onAdmAdLoaded(AdmofiView admofiView, boolean succeed) {}
	public void onAdmCompleted(AdmofiView admofiView) {}
	public void onAdmErrorNoNetwork(AdmofiView admofiView) {}
	public void onAdmException(AdmofiView admofiView,Exception exception) {}
	public void onAdmIllegalHttpStatusCode(AdmofiView admofiView, int statusCode, String message) {}
	public void onAdmNoAd(AdmofiView admofiView) {}
	public void onPause() {}
	public void onResume() {}


}
