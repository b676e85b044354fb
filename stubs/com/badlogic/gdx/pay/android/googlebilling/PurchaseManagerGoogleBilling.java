// Stand-in for gdx-pay's Google Play Billing PurchaseManager: a store nobody pays in. It lists
// every product it was installed with at one plain price (an identifier not installed is
// Information.UNAVAILABLE), but nothing is owned: a purchase ends cancelled and a restore finds
// nothing. Only a test's setOwned(identifier) makes an item owned, and then purchase and restore
// deliver a Transaction for it.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PurchaseManagerGoogleBilling implements PurchaseManager {
    private static final String LOCAL_PRICING = "1.99";
    private static final String PRICE_CURRENCY_CODE = "USD";

    private final Map<String, Date> owned = new LinkedHashMap<>();
    private PurchaseObserver observer;
    private PurchaseManagerConfig config;

    public PurchaseManagerGoogleBilling(Activity activity) {
    }

    // For tests: the player now owns this item, bought now.
    public void setOwned(String identifier) {
        owned.put(identifier, new Date());
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
        config = null;
    }

    @Override
    public void purchase(String identifier) {
        checkInstalled();
        if (config.getOffer(identifier) == null) {
            observer.handlePurchaseError(new GdxPayException("Unknown product: " + identifier));
        } else if (owned.containsKey(identifier)) {
            observer.handlePurchase(transaction(identifier));
        } else {
            observer.handlePurchaseCanceled();
        }
    }

    @Override
    public void purchaseRestore() {
        checkInstalled();
        List<Transaction> transactions = new ArrayList<>();
        for (String identifier : owned.keySet()) {
            transactions.add(transaction(identifier));
        }
        observer.handleRestore(transactions.toArray(new Transaction[0]));
    }

    @Override
    public Information getInformation(String identifier) {
        if (config == null || config.getOffer(identifier) == null) {
            return Information.UNAVAILABLE;
        }
        return Information.newBuilder()
                .localName(identifier)
                .localPricing(LOCAL_PRICING)
                .priceCurrencyCode(PRICE_CURRENCY_CODE)
                .build();
    }

    private void checkInstalled() {
        if (observer == null) {
            throw new IllegalStateException("PurchaseManager is not installed");
        }
    }

    private Transaction transaction(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        transaction.setPurchaseTime(owned.get(identifier));
        return transaction;
    }
}
