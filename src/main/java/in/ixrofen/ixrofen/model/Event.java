/*
 * Holds one entry's id, name, description and image as strings, set and read field by field with
 * no validation. It shares its simple name with the Event type the event bus uses, so a class
 * needing both must qualify one of them.
 */
package in.ixrofen.ixrofen.model;

public class Event {
    private String id;
    private String name;
    private String description;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
