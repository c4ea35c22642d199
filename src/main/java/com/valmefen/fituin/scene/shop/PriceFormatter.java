package com.valmefen.fituin.scene.shop;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats a price string for display: grouped, with no decimals for currencies of type 1 (JPY,
 * KRW) and two for the others.
 */
public final class PriceFormatter {

    /**
     * A price that does not parse comes back as given (null as ""). withSymbol puts the currency's
     * symbol in front when the currency is known.
     */
    public static String format(String currency, String price, boolean withSymbol) {
        if (price == null) {
            return "";
        }
        final BigDecimal value;
        try {
            value = new BigDecimal(price.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return price;
        }
        final MoneyFormatUtil.CurrencyCode code = MoneyFormatUtil.CurrencyCode.fromIsoCode(currency);
        final DecimalFormat format = new DecimalFormat(code != null && code.type == 1 ? "#,##0" : "#,##0.00",
                DecimalFormatSymbols.getInstance(Locale.US));
        final String text = format.format(value);
        return withSymbol && code != null ? code.symbol + text : text;
    }
}
