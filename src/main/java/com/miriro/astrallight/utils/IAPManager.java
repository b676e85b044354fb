/*
 * Connects gdx-pay to the game: it installs the purchase manager with every StoreIdentifier as an
 * offer, forwards purchase and restore requests, and, as the PurchaseObserver, turns the
 * transactions it gets back into unlocked features in myGame.preferences. Each purchase and
 * restore callback is moved onto the libGDX render thread with Gdx.app.postRunnable before it
 * touches preferences or the optional StoreListener. triedToInstall records that an install
 * attempt has finished, either way, or that there is no manager at all, so callers can wait on
 * didTryToInstall.
 */
package com.miriro.astrallight.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.StoreIdentifier;
import com.miriro.astrallight.utils.listeners.StoreListener;

public class IAPManager implements PurchaseObserver {
    private static final String TAG = IAPManager.class.getSimpleName();

    private final MyGame myGame;
    private final PurchaseManager purchaseManager;
    private StoreListener storeListener;
    private boolean triedToInstall;

    public IAPManager(MyGame myGame, PurchaseManager purchaseManager) {
        this.myGame = myGame;
        this.purchaseManager = purchaseManager;
        // A null manager counts as already tried, because no install callback can ever arrive to
        // set the flag.
        this.triedToInstall = purchaseManager == null;
    }

    public void tryToInstallPurchaseManager() {
        // An installed manager is not installed again; triedToInstall is left to the install
        // callbacks.
        if (purchaseManager == null || purchaseManager.installed()) return;

        PurchaseManagerConfig config = new PurchaseManagerConfig();
        for (StoreIdentifier storeIdentifier : StoreIdentifier.values()) {
            // Every product is an ENTITLEMENT, a one-time unlock; e.g. UNLOCK_PREMIUM is
            // registered under "unlock_premium".
            config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(storeIdentifier.value));
        }
        // The last argument asks the store to fetch product information right after install, so
        // getInformation has prices to return.
        purchaseManager.install(this, config, true);
    }

    public boolean didTryToInstall() {
        return triedToInstall;
    }

    public void purchase(String identifier) {
        if (purchaseManager != null && purchaseManager.installed()) {
            purchaseManager.purchase(identifier);
        } else {
            // Reuses the observer's error path, so the listener hears this failure on the render
            // thread just as it would hear a store error.
            handlePurchaseError(new IllegalStateException("Purchase manager is not installed."));
        }
    }

    public void purchaseRestore() {
        // When not installed, a restore does nothing, and the listener gets no callback.
        if (purchaseManager != null && purchaseManager.installed()) {
            purchaseManager.purchaseRestore();
        }
    }

    public void setStoreListener(StoreListener storeListener) {
        this.storeListener = storeListener;
    }

    public Information getInformation(String identifier) {
        // Gives null instead of throwing before install, so callers must handle null.
        if (purchaseManager == null || !purchaseManager.installed()) return null;
        return purchaseManager.getInformation(identifier);
    }

    public void dispose() {
        if (purchaseManager != null) purchaseManager.dispose();
    }

    private void activate(Transaction transaction) {
        String identifier = transaction.getIdentifier();
        // Premium unlocks all three features; any other id unlocks only its own, and an unknown id
        // unlocks nothing. E.g. "unlock_no_ads" sets only no-ads, while "unlock_premium" passes
        // all three checks.
        boolean premium = StoreIdentifier.UNLOCK_PREMIUM.value.equals(identifier);
        if (premium || StoreIdentifier.UNLOCK_NO_ADS.value.equals(identifier)) {
            myGame.preferences.setNoAdsActivated(true, true, true);
        }
        if (premium || StoreIdentifier.UNLOCK_UNLIMITED_HINTS.value.equals(identifier)) {
            myGame.preferences.setUnlimitedHintsActivated(true, true, true);
        }
        if (premium || StoreIdentifier.UNLOCK_CATEGORIES.value.equals(identifier)) {
            myGame.preferences.setAllCategoriesUnlockedActivated(true, true, true);
        }
    }

    @Override
    public void handleInstall() {
        Gdx.app.log(TAG, "Purchase manager installed: " + purchaseManager.storeName());
        // Set on success and on failure alike, so didTryToInstall turns true once the attempt
        // ends, whatever its outcome.
        triedToInstall = true;
    }

    @Override
    public void handleInstallError(Throwable e) {
        Gdx.app.log(TAG, "Purchase manager failed to install: " + e.getMessage());
        triedToInstall = true;
    }

    @Override
    public void handleRestore(Transaction[] transactions) {
        // Every restored transaction is activated before the listener runs, so it already sees the
        // updated preferences; an empty array unlocks nothing but still reaches the listener.
        Gdx.app.postRunnable(() -> {
            for (Transaction transaction : transactions) {
                activate(transaction);
            }
            if (storeListener != null) storeListener.handleRestore(transactions);
        });
    }

    @Override
    public void handleRestoreError(Throwable e) {
        Gdx.app.postRunnable(() -> {
            if (storeListener != null) storeListener.handleRestoreError(e);
        });
    }

    @Override
    public void handlePurchase(Transaction transaction) {
        Gdx.app.postRunnable(() -> {
            // The same order as a restore: activate first, then tell the listener.
            activate(transaction);
            if (storeListener != null) storeListener.handlePurchase(transaction);
        });
    }

    @Override
    public void handlePurchaseError(Throwable e) {
        Gdx.app.postRunnable(() -> {
            if (storeListener != null) storeListener.handlePurchaseError(e);
        });
    }

    @Override
    public void handlePurchaseCanceled() {
        Gdx.app.postRunnable(() -> {
            if (storeListener != null) storeListener.handlePurchaseCanceled();
        });
    }
}
