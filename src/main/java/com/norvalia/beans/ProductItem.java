/*
 * Carries one row's eleven text values and one integer through plain accessors, with no parsing or
 * checks. The text fields start as null, while stock starts at 0, so a row whose stock is never
 * set reads as 0 rather than as missing.
 */
package com.norvalia.beans;

/** One top-up request row under its group (TopupReportRequest); stock holds the FILE flag. */
public class ProductItem {

    private String productId;
    private String unitPrice;
    private String sku;
    private String discount;
    private String quantity;
    private String tax;
    /**
     * Total is stored as given. Nothing here computes it from unit price, quantity, discount and
     * tax, so the caller must keep them consistent if that matters.
     */
    private String total;
    private String currency;
    private String productName;
    private String description;
    private String imageUrl;
    /**
     * Because stock is an int, it cannot hold null, and 0 is returned both when it was set to 0
     * and when it was never set.
     */
    private int stock;

    public String getProductId() { return productId; }

    public void setProductId(String productId) { this.productId = productId; }

    public String getUnitPrice() { return unitPrice; }

    public void setUnitPrice(String unitPrice) { this.unitPrice = unitPrice; }

    public String getSku() { return sku; }

    public void setSku(String sku) { this.sku = sku; }

    public String getDiscount() { return discount; }

    public void setDiscount(String discount) { this.discount = discount; }

    public String getQuantity() { return quantity; }

    public void setQuantity(String quantity) { this.quantity = quantity; }

    public String getTax() { return tax; }

    public void setTax(String tax) { this.tax = tax; }

    public String getTotal() { return total; }

    public void setTotal(String total) { this.total = total; }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency; }

    public String getProductName() { return productName; }

    public void setProductName(String productName) { this.productName = productName; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getImageUrl() { return imageUrl; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public int getStock() { return stock; }

    public void setStock(int stock) { this.stock = stock; }
}
