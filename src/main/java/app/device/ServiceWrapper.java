/*
 * Adapts either a ServiceInstance or a ConsentErrorCallback, held untyped in wrapped, to
 * ComponentProvider and OkClickListener. get and start are the paths that do work, and each casts
 * wrapped to the type it needs.
 */
package app.device;

import android.content.Context;

import app.registry.ComponentProvider;
import app.registry.EventLog;
import app.registry.ServiceInstance;
import app.registry.TaskRunner;

import consent.ConsentErrorCallback;
import consent.MirroringTextRunnable;
import consent.OkClickListener;

import dialog.StopDialogShowListener;

import interstitial.InterstitialRetryRunnable;

import promo.PromoObserverC;

import timing.Clock;

public class ServiceWrapper implements ComponentProvider, OkClickListener {
  public final Object wrapped;

  public ServiceWrapper(ServiceInstance service) {
    StopDialogShowListener.checkNotNull(service);
    wrapped = service;
  }

  public ServiceWrapper(ConsentErrorCallback service) {
    wrapped = service;
  }

  @Override
  public TaskRunner getTaskRunner() {
    throw null;
  }

  @Override
  public InterstitialRetryRunnable getRetryRunnable() {
    throw null;
  }

  @Override
  public Clock getClock() {
    throw null;
  }

  @Override
  public EventLog getEventLog() {
    throw null;
  }

  @Override
  public Context getContext() {
    throw null;
  }

  @Override
  public Object get() {
    // Casts wrapped to OkClickListener, so a wrapped object that does not implement it throws
    // ClassCastException. Each call builds a new PromoObserverC.
    return new PromoObserverC(MirroringTextRunnable.wrap((OkClickListener) wrapped));
  }

  /**
   * Needs wrapped to be a ServiceInstance; a wrapper built from a ConsentErrorCallback that is not
   * one throws ClassCastException here.
   */
  public void start() {
    ((ServiceInstance) wrapped).getTaskRunner().ensureReady();
  }
}
