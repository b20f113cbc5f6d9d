/*
 * Builds a banner ad view of a given size from AdSettings and returns it with a state string.
 * createView picks a design from the size category and packs the design, color, style and
 * text-size choices into one flags value. It looks up localized background and text-size strings
 * and adds a click listener that opens the ad and notifies the settings.
 */
package com.appbrain.core;

import android.content.Context;
import android.view.View;

/**
 * Helper class to create views.
 */
public final class BannerViewFactory extends ViewFactory {

  /**
   * Maps the settings' style index to a LocalizedStrings key; the style index must stay below this
   * array's length of 4.
   */
  final static int[] styleIndexes = new int[] {
    0,
    1,
    2,
    3,
  };

  /**
   * Maps the settings' text-size index to a LocalizedStrings key; valid indexes are 0 to 2.
   */
  final static int[] textSizeIndexes = new int[] {
    23,
    4,
    24,
  };

  private final Context context;
  private final AdSettings settings;

  public static BannerViewFactory create(Context context, AdSettings settings) {
    return new BannerViewFactory(context, settings);
  }

  private BannerViewFactory(Context context, AdSettings settings) {
    this.context = context;
    this.settings = settings;
  }

  @Override
  public final ViewResult createView(int width, int height) {

    // An INVALID size makes createView return null, before any listener or view is built.
    ViewType viewType = ViewFactory.getViewType(width, height);

    final int adType;
    BannerDesigns.Design adDesign;
    switch (viewType) {
      case VERTICAL:
        adDesign = BannerDesigns.verticalDesign;
        // Vertical banners always use the fixed vertical design with adType 7 and ignore the
        // settings' design index.
        adType = 7;
        break;
      case INVALID:
        return null;
      default:
        adType = settings.getDesignIndex();
        adDesign = BannerDesigns.designs[adType];
        break;
    }

    // flags = adType*16 + color + style*128 + textSize*1024. For adType 2, color 3, style 1 and
    // text size 2 that gives 32+3+128+2048 = 2211. The parts separate only while color is below 16
    // and adType and style are below 8.
    final bannerproto.AdInfo info = settings.getAdInfo();
    // Packs the color, design, style and text size indexes into one value.
    final int flags = (adType * 16 + settings.getColorIndex())
        + settings.getStyleIndex() * 128 + settings.getTextSizeIndex() * 1024;
    View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Each click builds a new query from the ad info read when the view was created and the ad
        // id read at click time.
        bannerproto.BannerQuery bannerQuery =
            new bannerproto.BannerQuery();
        bannerQuery.setAdInfo(info);

        bannerQuery.setAdId(settings.getAdId());

        AdQuery query = new AdQuery(bannerQuery);

        AdMessages.OpenRequest openAdMessage =
            new AdMessages.OpenRequest(query, sdkproto.AdType.BANNER);
        // The packed flags tell the opened ad which banner setup led to the click.
        openAdMessage.flags = flags;
        openAdMessage.fromBanner = true;

        AdMessages.open(com.appbrain.util.AndroidUtil.resolveContext(context), openAdMessage);
        settings.notifyClicked();
      }
    };
    // Color, style and text-size indexes are used directly as array indexes, so out-of-range
    // settings throw here.
    BannerDesigns.ColorScheme color = BannerDesigns.colors[settings.getColorIndex()];
    String lang = context.getResources().getConfiguration().locale.getLanguage();
    String bgcolor = LocalizedStrings.get(styleIndexes[settings.getStyleIndex()], lang);
    String textSize = LocalizedStrings.get(textSizeIndexes[settings.getTextSizeIndex()], lang);
    BannerDesigns.DesignConfig viewConfig = new BannerDesigns.DesignConfig(bgcolor,
        textSize,
        color,
        width,
        height,
        onClickListener);
    final View view = adDesign.createView(context, viewConfig);

    AdState.Builder stateData =
        new AdState.Builder()
            .setFlags(flags);
    // With no ad info, the state carries only the flags.
    if (info != null) {
      stateData.setInfoKey(info.getKey());
      stateData.setAdId(AdMessages.encodeAdId(settings.getAdId()));
    }

    return new ViewResult(view, stateData.toString());
  }
}
