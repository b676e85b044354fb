/*
 * Purchase and restore callbacks over gdx-pay Transaction objects; every method has an empty
 * default, so subclasses override only the outcomes they handle, cancel and errors included.
 */
package com.miriro.astrallight.utils.listeners;

import com.badlogic.gdx.pay.Transaction;

public abstract class StoreListener {
    public void handlePurchase(Transaction purchase) {}
    public void handlePurchaseCanceled() {}
    public void handlePurchaseError(final Throwable t) {};
    public void handleRestore(Transaction[] transactions) {}
    public void handleRestoreError(final Throwable t) {};
}
