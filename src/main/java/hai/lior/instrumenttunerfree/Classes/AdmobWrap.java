package hai.lior.instrumenttunerfree.Classes;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/* CLASS AdmobWrap : Admob wrapper for composite (Composition) :
 * Builds banner + Interstitial.
 */
public class AdmobWrap {
    // Cache inner-objects :
    // AdView
    private AdView adView = null;
    // Instertitial Ad
    private InterstitialAd interstitialAd = null;
    // Whether the interstitial is in cool-down
    private boolean inCooldown = false;
    // Handler for cool-down
    protected Handler coolDownHandler;
    // Application Context
    private Context context;

    // Init' :
    public AdmobWrap(Context context, RelativeLayout rl) {
        // Cache context
        this.context = context;

        // Prepare banner :
        initAdmobBanner(rl);
        // Safe to call again later: the null check in initInterstitial makes any repeat call a
        // no-op.
        initInterstitial();
    }

    // Build the banner and attach it to the given layout
    protected void initAdmobBanner(RelativeLayout rl) {
        // First set the ADmob AdView
        adView = new AdView(context);

        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the banner to the bottom edge of the given RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adView.setLayoutParams(params);

        // Add the AdView to the view hierarchy.
        rl.addView(adView);

        // Add banner listener :
        adView.setAdListener(bannerListener);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // -- Interstitial :

    public void initInterstitial() {
        // Once the interstitial exists, later calls return here, so no second ad or cool-down
        // handler is ever created.
        if(interstitialAd != null)return;
        // Prepare cool-down handler :
        coolDownHandler = new Handler();

        // Create the interstitial.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/ZZZZZZZZZZ");

        // Create ad listener.
        interstitialAd.setAdListener(interstitialListener);

        // Begin loading your interstitial.
        requestNewInterstitial();
    }

    protected void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Runs on the thread that created coolDownHandler in initInterstitial, one minute after a
     * show. Until then showInterstitial ignores calls.
     */
    protected Runnable coolDownTask = new Runnable() {
        public void run() {
            // Stop cooldown
            inCooldown = false;
        }
    };

    public void showInterstitial() {
        // Shows only when an ad has finished loading and no cool-down is running. Otherwise the
        // call is dropped, not queued.
        if (interstitialAd.isLoaded() && !inCooldown) {
            // Show the interstitial
            interstitialAd.show();

            // Cache cool-down
            inCooldown = true;

            // Add cool-down handler task (1 minute)
            coolDownHandler.postDelayed(coolDownTask, 1000 * 60);
        }
    }

    // -- AdListeners :
    AdListener bannerListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // set visible AdMob view
            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {

        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdLeftApplication() {
        }
    };

    AdListener interstitialListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            // Renew request once intertitial is closed
            requestNewInterstitial();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    };

    /**
     * Only the banner follows the lifecycle. The interstitial and any pending cool-down task are
     * left as they are.
     */
    public void onDestroy() {
        // Destroy the banner
        if (adView != null) {
            adView.destroy();
        }
    }

    public void onResume() {
        // Resume the banner
        if (adView != null) {
            adView.resume();
        }
    }

    public void onPause() {
        // Pause the banner
        if (adView != null) {
            adView.pause();
        }
    }
}
