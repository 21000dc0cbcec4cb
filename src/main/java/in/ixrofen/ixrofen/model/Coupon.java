/*
 * Plain holder for one coupon: its code, description, discount percent, maximum discount, validity
 * text and image are all kept as strings. Reads and writes go field by field, with no checks.
 */
package in.ixrofen.ixrofen.model;

public class Coupon {
    private String code;
    private String description;
    /**
     * Stored as strings; a caller must convert this and maxDiscount to numbers before any discount
     * arithmetic.
     */
    private String discountPercent;
    private String maxDiscount;
    /**
     * Kept as raw text; no date parsing or expiry check happens in this class.
     */
    private String validTill;
    private String image;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(String maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
