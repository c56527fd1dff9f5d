/*
 * Gson holder for a search reply; results may mix kinds.
 */
package mobile9.backend.model;

public class SearchResponse extends Response {

    public Result[] results;
}
