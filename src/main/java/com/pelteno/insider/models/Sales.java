/*
 * Builds one sale as a JSON object with fixed keys and reads a few of them back, returning
 * fallback values instead of throwing.
 */
package com.pelteno.insider.models;

import org.json.JSONObject;

public class Sales {

    private JSONObject salesJsonObject;

    /**
     * @param uniqueSaleId    Unique identifier value of sale
     * @param productId       Unique identifier value of product
     * @param productName     Product name
     * @param productCategory Product Category
     * @param productSubCategory Product SubCategory
     * @param price           Price of a product
     * @param currency        Currency of a product
     */
    public Sales(String uniqueSaleId, String productId, String productName,
                 String productCategory, String productSubCategory, double price,
                 String currency) {
        // Any JSON error, such as a NaN or infinite price that org.json rejects, is ignored and
        // leaves only the keys put before it; a null string argument leaves its key absent.
        try {
            salesJsonObject = new JSONObject();
            salesJsonObject.put("sale_id", uniqueSaleId);
            salesJsonObject.put("product_id", productId);
            salesJsonObject.put("name", productName);
            salesJsonObject.put("category", productCategory);
            salesJsonObject.put("sub_category", productSubCategory);
            salesJsonObject.put("price", price);
            salesJsonObject.put("currency", currency);
        } catch (Exception ignored) {
        }
    }


    public String getSaleId() {
        // Returns an empty string when sale_id is missing.
        String saleId = "";

        try {
            saleId = salesJsonObject.getString("sale_id");
        } catch (Exception ignored) {
        }

        return saleId;
    }

    public String getProductId() {
        // Returns an empty string when product_id is missing.
        String saleId = "";

        try {
            saleId = salesJsonObject.getString("product_id");
        } catch (Exception ignored) {
        }

        return saleId;
    }

    public double getPrice() {
        // Returns 0 when price is missing or could not be stored.
        double price = 0;

        try {
            price = salesJsonObject.getDouble("price");
        } catch (Exception ignored) {
        }

        return price;
    }


    /**
     * Returns the held object itself, so changes made to it are seen by the getters above.
     */
    public JSONObject getSalesJsonObject() {
        return salesJsonObject;
    }

}
