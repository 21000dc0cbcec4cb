/*
 * Describes one accessory category by an int image value, a display name and a string id.
 */
package in.ixrofen.ixrofen.model;

public class AccessoryType {
    /**
     * Held as an int, unlike the string image fields in the other model classes.
     */
    private int image;
    private String typeName;
    private String typeId;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
