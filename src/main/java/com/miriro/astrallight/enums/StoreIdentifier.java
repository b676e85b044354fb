/*
 * Store products; each value is the product id that IAPManager registers as an offer and matches
 * against transaction identifiers.
 */
package com.miriro.astrallight.enums;

public enum StoreIdentifier {
    UNLOCK_NO_ADS("unlock_no_ads"),
    UNLOCK_UNLIMITED_HINTS("unlock_unlimited_hints"),
    UNLOCK_CATEGORIES("unlock_categories"),
    UNLOCK_PREMIUM("unlock_premium");

    public String value;

    StoreIdentifier(String value) {
        this.value = value;
    }
}
