/*
 * Response carrying a version string, store flag, upgrade, migrate, update and app strings, and a
 * forced-upgrade flag.
 */
package mobile9.backend.model;

public class UpdateResponse extends Response {
    
    public String version;
    public boolean in_store;
    public String upgrade;
    public String migrate;
    public String update;
    public String app;
    public boolean force_upgrade;
    
}
