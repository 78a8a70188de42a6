package ads;

import android.content.Context;

import urlutil.DlnaRenderer;

import promo.PromoObserverB;

import adtypes.AdFormatType;
import adtypes.AdRequestData;

import adconfig.ConfigRoot;

import adimpl.BackgroundExecutors;
import adimpl.BannerRequestLoader;
import adimpl.FeatureSwitches;
import adimpl.Flags;

/**
 * Loader for banner ads.
 */
public final class BannerAdLoader {
  public final PromoObserverB config;

  public BannerAdLoader(PromoObserverB config){
    this.config = config;
  }

  /**
   * Load a new banner ad, on a background executor when both switches allow it.
   *
   * @param context the context.
   * @param adRequest the ad request.
   * @param adLoadCallback callback handed to the loader.
   */
  public static void load(final Context context,
      final AdRequestData adRequest,
      final DlnaRenderer adLoadCallback) {
    AdFormatType adSize = AdFormatType.BANNER;
    Flags.initialize(context);
    if (!(Boolean) FeatureSwitches.backgroundLoading.get()
        || !(Boolean) ConfigRoot.instance.flagReader.read(Flags.backgroundBannerLoad)) {
      BannerRequestLoader bannerAdManager = new BannerRequestLoader(context,
          adSize,
          adRequest.requestParcel,
          null);
      bannerAdManager.load(adLoadCallback);
    } else {
      BackgroundExecutors.background.execute(new BannerLoadTask(context, adRequest, adLoadCallback));
    }
  }
}
