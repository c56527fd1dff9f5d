/*
 * Maps the server's "type" strings to Item subclasses, so a mixed list can be deserialized element
 * by element into the right classes. Every subclass shares the id, name and type fields declared
 * here.
 */
package mobile9.backend.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the list items the server sends. Where a list mixes kinds (SectionResponse.items,
 * GalleryResponse.items), each element carries its kind in "type", and the app's Gson
 * (mobile9.core.App) builds the class that classOf names for it.
 */
public class Item {

    public int id;
    public String name;
    public String type;

    /**
     * Filled once by the static initializer and only read afterwards.
     */
    private static final Map<String, Class<? extends Item>> TYPES = new HashMap<>();

    static {
        TYPES.put("file", File.class);
        TYPES.put("folder", GalleryFolder.class);
        TYPES.put("collection", GalleryCollection.class);
        TYPES.put("folder_group", GalleryFolderGroup.class);
        TYPES.put("suggestion", GallerySuggestion.class);
        TYPES.put("gallery", Gallery.class);
    }

    /**
     * The class for a "type" value; an unknown or missing type gives Item itself.
     */
    public static Class<? extends Item> classOf(String type) {
        // Example: "folder" gives GalleryFolder, while "video" or null gives Item, so such an
        // element keeps only id, name and type.
        Class<? extends Item> c = type != null ? TYPES.get(type) : null;
        return c != null ? c : Item.class;
    }
}
