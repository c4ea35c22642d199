package com.valmefen.fituin.scene.shop;

/**
 * Money formatting data; CurrencyCode lists the supported currencies.
 */
public final class MoneyFormatUtil {

    /**
     * Supported currencies. JPY and CNY share a symbol, so only the code tells them apart.
     */
    public enum CurrencyCode {
        USD("USD", "$", 0),
        JPY("JPY", "\u00a5", 1),
        CNY("CNY", "\u00a5", 0),
        EUR("EUR", "\u20ac", 0),
        KRW("KRW", "\u20a9", 1),
        GBP("GBP", "\u00a3", 0);

        final String symbol;
        final int code;
        final int type;


        CurrencyCode(final String iso, final String symbol, final int type) {
            this.symbol = symbol;
            this.code = CurrencyCodeHelper.numericCode(iso);
            this.type = type;
        }

        /**
         * Matches on the derived code and returns the first hit in declaration order, or null for an
         * unknown code.
         */
        public static CurrencyCode fromIsoCode(final String iso) {
            final int target = CurrencyCodeHelper.numericCode(iso);
            for (final CurrencyCode currencyCode : values()) {
                if (currencyCode.code == target) {
                    return currencyCode;
                }
            }
            return null;
        }
    }
}
