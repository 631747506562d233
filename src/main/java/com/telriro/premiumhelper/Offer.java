/*
 * Immutable value that holds a SKU id, its type and the billing library's SkuDetails, with
 * equality and hashing over all three fields.
 */
package com.telriro.premiumhelper;

import com.android.billingclient.api.SkuDetails;

import java.util.Objects;

public final class Offer {

    private final String sku;
    private final String skuType;
    private final SkuDetails skuDetails;

    public Offer(String sku, String skuType, SkuDetails skuDetails) {
        this.sku = sku;
        this.skuType = skuType;
        this.skuDetails = skuDetails;
    }

    public final String getSku() {
        return sku;
    }

    public final SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public final String getSkuType() {
        return skuType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Offer)) {
            return false;
        }

        // A difference in any field, including null against non-null, makes the offers unequal.
        // Objects.equals treats two nulls as equal.
        Offer other = (Offer) obj;
        if (!Objects.equals(this.sku, other.sku)) {
            return false;
        }
        if (!Objects.equals(this.skuType, other.skuType)) {
            return false;
        }
        if (!Objects.equals(this.skuDetails, other.skuDetails)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the field hashes as (sku * 31 + type) * 31 + details, with a null type or
        // details adding 0. Offers that are equal under equals therefore get the same hash.
        int result = sku.hashCode() * 31;
        String type = this.skuType;
        int hashCode = (result + (type == null ? 0 : type.hashCode())) * 31;
        SkuDetails details = this.skuDetails;
        return hashCode + (details != null ? details.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Offer(sku=" + sku + ", skuType=" + skuType + ", skuDetails=" + skuDetails + ')';
    }
}
