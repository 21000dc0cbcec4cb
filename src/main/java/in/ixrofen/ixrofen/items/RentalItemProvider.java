/*
 * Builds the fixed list of accessory categories, pairing an icon, a display title and a type id by
 * array position.
 */
package in.ixrofen.ixrofen.items;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.model.AccessoryType;

import java.util.ArrayList;

public class RentalItemProvider {
    public static ArrayList<AccessoryType> buildItems() {
        ArrayList<AccessoryType> items = new ArrayList<>();
        int[] images = new int[]{
                R.drawable.ic_lens, R.drawable.ic_stand, R.drawable.ic_flash,
                R.drawable.ic_slider, R.drawable.ic_battries, R.drawable.ic_pouch,
                R.drawable.ic_sd_card
        };
        String[] titles = new String[]{
                "Lenses", "Stands", "Flash", "Sliders", "Batteries",
                "Pouches", "Memory Cards"
        };
        // The ids do not follow display order: index 0, "Lenses", gets "4", and index 5,
        // "Pouches", gets "1".
        String[] typeIds = new String[]{
                "4", "5", "6", "7", "2", "1", "3"
        };
        // The loop is bounded by images, so titles and typeIds must have at least as many entries;
        // all three have seven.
        for (int i = 0; i < images.length; i++) {
            AccessoryType type = new AccessoryType();
            type.setImage(images[i]);
            type.setTypeName(titles[i]);
            type.setTypeId(typeIds[i]);
            items.add(type);
        }
        return items;
    }
}
