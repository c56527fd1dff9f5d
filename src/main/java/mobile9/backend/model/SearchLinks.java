/*
 * Gson holder; section maps a section name to that section's search address.
 */
package mobile9.backend.model;

import java.util.Map;

/**
 * Search addresses: one per section under "section", and one per family id beside it (read
 * through LinksBackend.getLink("search.<family>")).
 */
public class SearchLinks {

    public Map<String, String> section;
}
