/*
 * Runs one of two jobs, chosen by which constructor built it. Kind 0 creates a banner request
 * loader from a context, request and callback, then starts the load. Kind 1 fetches conditional
 * properties from a remote service into a shared AtomicReference. Both jobs share the six untyped
 * fields, and run casts them back according to kind, so each constructor must fill them in the
 * layout its branch expects. For kind 1, run stores a value and calls notify while holding the
 * reference's monitor, which wakes any thread waiting on that monitor.
 */
package ads;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import urlutil.DlnaRenderer;

import app.registry.AppInfo;
import app.registry.RemoteService;
import app.registry.RemoteServiceClient;
import app.registry.ServiceContext;

import adtypes.AdFormatType;
import adtypes.AdRequestData;

import ui.StopDialogShowListener;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import adimpl.BannerRequestLoader;

/**
 * Runnable that either loads a banner ad or fetches conditional properties,
 * depending on the constructor used.
 */
public final class BannerLoadTask implements Runnable{
  /**
   * Selects the branch of run: 0 loads a banner, and any other value, as set to 1 by the second
   * constructor, fetches conditional properties.
   */
  public final int kind;
  public final Object holder;
  public final Object format;
  public final Object info;
  public final String tag;
  public final Object source;

  public BannerLoadTask(
      final Context context,
      final AdRequestData request,
      final DlnaRenderer adLoadCallback) {
    AdFormatType adSize = AdFormatType.BANNER;
    this.kind = 0;
    this.holder = context;
    this.format = adSize;
    this.info = request;
    this.tag = null;
    this.source = adLoadCallback;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        Context context = (Context) this.holder;
        // A null request gives the loader a null request parcel instead of failing with a
        // NullPointerException.
        new BannerRequestLoader(context,
            (AdFormatType) this.format,
            ((AdRequestData) this.info) != null ? ((AdRequestData) this.info).requestParcel : null,
            this.tag
        ).load(((DlnaRenderer) this.source));
        break;
      default:
        // Holding the reference's monitor is required for the notify in the finally block; notify
        // without it throws IllegalMonitorStateException.
        synchronized (((AtomicReference) this.holder)) {
          // The finally block runs on every exit, including a RemoteException, so a waiting thread
          // is woken even when the fetch fails.
          try {
            RemoteServiceClient client = (RemoteServiceClient) this.source;
            RemoteService service = client.service;
            // With no connected service, an error is logged and an empty list is stored, so the
            // waiter gets an empty list rather than nothing.
            if (service != null) {
              if (TextUtils.isEmpty(null)) {
                StopDialogShowListener.checkNotNull((AppInfo) this.info);
                ((AtomicReference) this.holder).set(service.getConditionalProperties(this.tag, (String) this.format, (AppInfo) this.info));
              } else {
                ((AtomicReference) this.holder).set(service.getConditionalPropertiesForApp(null, this.tag, (String) this.format));
              }
              ((RemoteServiceClient) this.source).onServiceUsed();
            } else {
              ((ServiceContext) client.owner).logger().error.log(null, tag, (String) this.format, "(legacy) Failed to get conditional properties; not connected to service");
              ((AtomicReference) this.holder).set(Collections.emptyList());
            }
          } catch (RemoteException e) {
            ((ServiceContext) ((RemoteServiceClient) source).owner).logger().error.log(null, tag, e, "(legacy) Failed to get conditional properties; remote exception");
            ((AtomicReference) this.holder).set(Collections.emptyList());
          } finally {
            ((AtomicReference) this.holder).notify();
          }
        }
        break;
    }
  }

  public BannerLoadTask(RemoteServiceClient client,
      AtomicReference reference,
      String origin,
      String prefix,
      AppInfo appInfo) {
    // For kind 1, holder is the result reference, source the client, tag the origin, format the
    // prefix string and info the app info.
    this.kind = 1;
    this.source = client;
    this.holder = reference;
    this.tag = origin;
    this.format = prefix;
    this.info = appInfo;
  }
}
