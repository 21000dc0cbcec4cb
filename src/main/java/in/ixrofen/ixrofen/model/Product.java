/*
 * Holds one product's details as plain mutable fields, which callers fill one at a time through
 * setters with no checks or conversion. Price and due rate stay as text, so any parsing,
 * arithmetic or formatting is left to the caller. A product also carries the name and address of
 * its pickup point, so one object is enough to show where the item is collected.
 */
package in.ixrofen.ixrofen.model;

public class Product {
    /**
     * Numeric record id, separate from the text productId; it can be set but has no getter here.
     */
    private int id;
    private String productId;
    private String productType;
    private String productName;
    /**
     * Kept as text: a value such as "60" stays a string and an unset price stays null until a
     * caller parses it.
     */
    private String productPrice;
    private String productImage;
    private String productDueRate;
    private String pickupName;
    private String pickupAddress;

    public void setId(int id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getProductDueRate() {
        return productDueRate;
    }

    public void setProductDueRate(String productDueRate) {
        this.productDueRate = productDueRate;
    }

    public String getPickupName() {
        return pickupName;
    }

    public void setPickupName(String pickupName) {
        this.pickupName = pickupName;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }
}
