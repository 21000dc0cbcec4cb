/*
 * Plain holder for one camera listing. Every value is stored as a String exactly as set, and
 * description is written through its setter. Nothing is parsed, validated or derived here.
 */
package in.ixrofen.ixrofen.model;

public class Camera {
    private String id;
    private String model;
    /**
     * count is text, so comparing counts needs parsing first: as strings, "10" sorts before "9".
     */
    private String count;
    private String price;
    private String dueRate;
    private String image;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public void setDescription(String description) {
        this.description = description;
    }
}
