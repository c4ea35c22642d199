package com.valmefen.fituin.scene.shop;

import java.util.Currency;

/**
 * Derives the code that MoneyFormatUtil.CurrencyCode matches currencies on.
 */
final class CurrencyCodeHelper {

    /**
     * The ISO 4217 numeric code of an ISO currency code, or -1 for null or an unknown code.
     */
    static int numericCode(final String iso) {
        if (iso == null) {
            return -1;
        }
        try {
            return Currency.getInstance(iso.trim().toUpperCase(java.util.Locale.US)).getNumericCode();
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
