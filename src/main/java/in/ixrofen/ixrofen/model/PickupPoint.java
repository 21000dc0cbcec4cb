/*
 * Plain holder for one pickup point: its id, linked product and camera ids, name, address, booking
 * state, price, image, mobile number, location and type. All are strings stored exactly as set,
 * and no field is checked against another, so productId and camId may hold any values
 * independently.
 */
package in.ixrofen.ixrofen.model;

public class PickupPoint {
    private String id;
    private String productId;
    private String name;
    private String address;
    private String camId;
    /**
     * A string rather than a boolean, so any check on it compares text.
     */
    private String booked;
    private String price;
    private String image;
    private String mobile;
    /**
     * Free text with no parsing or format check.
     */
    private String location;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCamId() {
        return camId;
    }

    public void setCamId(String camId) {
        this.camId = camId;
    }

    public String getBooked() {
        return booked;
    }

    public void setBooked(String booked) {
        this.booked = booked;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * No setter for image is defined here, so this returns null unless the field is assigned some
     * other way.
     */
    public String getImage() {
        return image;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
