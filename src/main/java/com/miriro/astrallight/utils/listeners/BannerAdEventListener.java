/*
 * Abstract callback set through GoogleAdsServices.setBannerAdEventListener; subclasses must
 * implement onChange.
 */
package com.miriro.astrallight.utils.listeners;

public abstract class BannerAdEventListener {
    public abstract void onChange();
}
