/*
 * Four int constants named after price and title arrays, holding the consecutive values 2130903042
 * to 2130903045.
 */
package com.telriro.premiumhelper;

public final class PriceResourceIds {
    public static final int cta_titles = 2130903042;
    public static final int sku_monthly_prices = 2130903043;
    public static final int sku_weekly_prices = 2130903044;
    public static final int sku_yearly_prices = 2130903045;
}
