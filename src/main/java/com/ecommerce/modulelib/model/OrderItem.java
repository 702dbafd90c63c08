/*
 * Holds one product or order record as display text, numeric product and category ids and an
 * optional local image file. The list adapters read its getters straight into TextViews, so
 * prices, charges, quantity and dates stay as Strings, and ProductListAdapter writes the image
 * file back through setLocalImageFile. A static slot lets one item be set and fetched through the
 * class itself.
 */
package com.ecommerce.modulelib.model;

import java.io.File;

public class OrderItem {

    private String dealerPrice;
    private String productDiscount;
    private String productName;
    private String productMrp;
    private String shipCharge;
    private String quantity;
    private String orderId;
    private String orderDate;
    private String totalAmount;
    /**
     * Must be non-null before OrderListAdapter shows the item, since the status color is picked by
     * comparing this text.
     */
    private String status;
    private int categoryId;
    /**
     * Null until ProductListAdapter finds or saves the image file; set to null when saving fails.
     */
    private File localImageFile;
    private String categoryName;
    /**
     * Last segment of the cache path root/session token/name, which ProductListAdapter checks
     * before requesting the image.
     */
    private String imageFileName;
    private String fullImageFileName;
    /**
     * Passed into the image request to identify the product.
     */
    private int productId;

    /**
     * One item shared by the whole process; setInstance replaces it and getInstance returns null
     * until it is first set.
     */
    private static OrderItem instance;

    public static void setInstance(OrderItem item) {
        instance = item;
    }

    public static OrderItem getInstance() {

        return instance;
    }

    public int getProductId() {
        return productId;
    }

    public void setCategoryId(int categoryId) {this.categoryId = categoryId;}

    public void setLocalImageFile(File file) { this.localImageFile = file;}

    public void setCategoryName(String name) { this.categoryName = name;}

    public String getProductDiscount() { return productDiscount; }

    public void setProductId(int value) {
        this.productId = value;
    }

    public void setDealerPrice(String values) {
        this.dealerPrice = values;
    }

    public String getProductMrp() { return productMrp; }

    public void setProductDiscount(String values) {
        this.productDiscount = values;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductMrp(String values) {
        this.productMrp = values;
    }

    public String getShipCharge() {
        return shipCharge;
    }

    public void setProductName(String values) {
        this.productName = values;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setShipCharge(String values) {
        this.shipCharge = values;
    }

    public File getLocalImageFile() {
        return localImageFile;
    }

    public void setImageFileName(String values) {this.imageFileName = values; }

    public String getOrderDate() { return orderDate; }

    public void setFullImageFileName(String values) {
        this.fullImageFileName = values;
    }

    public String getOrderId() { return orderId; }

    public void setOrderDate(String values) {
        this.orderDate = values;
    }

    public String getStatus() {
        return status;
    }

    public void setOrderId(String values) {
        this.orderId = values;
    }

    public String getQuantity() { return quantity; }

    public void setStatus(String values) {
        this.status = values;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setQuantity(String values) { this.quantity = values; }

    public void setTotalAmount(String values) {
        this.totalAmount = values;
    }

}
