/*
 * Maps the "type" of each search result to the class that Gson should build for it.
 */
package mobile9.backend.model;

/**
 * Base of one search result. The server names each result's kind in "type", and the app's Gson
 * (mobile9.core.App) builds the class that classOf names for it.
 */
public class Result {

    public String type;

    /**
     * "tag" gives TagResult; anything else gives this base class, which search skips.
     */
    public static Class<? extends Result> classOf(String type) {
        // equals is called on the constant, so a null type is fine. Example: "tag" gives
        // TagResult, while null or "file" gives Result.
        return "tag".equals(type) ? TagResult.class : Result.class;
    }
}
