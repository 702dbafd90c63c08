package com.ecommerce.modulelib.model;

import java.io.File;

public class OrderItem {

    private String productCode;
    private String productDiscount;
    private String productName;
    private String productMrp;
    private String shipCharge;
    private String quantity;
    private String orderId;
    private String orderDate;
    private String totalAmount;
    private String status;
    private int count;
    private File localImageFile;
    private String imageKey;
    private String imageFileName;
    private String imageUrl;
    private int position;

    private static OrderItem instance;

    public static void setInstance(OrderItem o) {
        instance = o;
    }

    public static OrderItem getInstance() {

        return instance;
    }

    public int getPosition() {
        return position;
    }

    public void setCount(int count) {this.count = count;}

    public void setLocalImageFile(File file) { this.localImageFile = file;}

    public void setImageKey(String key) { this.imageKey = key;}

    public String getProductDiscount() { return productDiscount; }

    public void setPosition(int value) {
        this.position = value;
    }

    public void setProductCode(String values) {
        this.productCode = values;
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

    public void setImageUrl(String values) {
        this.imageUrl = values;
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
