/*
 * Plain holder for one ordered item: its name, price, total rent, type, due rate and image are
 * readable, and the id is written through its setter. Every value is a String kept exactly as set,
 * so totals and rates must be parsed by callers before any calculation.
 */
package in.ixrofen.ixrofen.model;

public class OrderItem {
    private String id;
    private String name;
    private String price;
    /**
     * Kept separately from price, as its own string; nothing here derives one from the other.
     */
    private String totalRent;
    /**
     * Free text; this class does not restrict it to any set of values.
     */
    private String type;
    private String dueRate;
    private String image;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotalRent() {
        return totalRent;
    }

    public void setTotalRent(String totalRent) {
        this.totalRent = totalRent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDueRate() {
        return dueRate;
    }

    public void setDueRate(String dueRate) {
        this.dueRate = dueRate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
