/*
 * Holds one file item's public fields and derives its id and type checks from them. Most checks go
 * through getFamilyId, which turns a null family into an empty string so the equals calls on it
 * cannot throw. App checks also read app_id and price, and install checks are delegated to Utils.
 */
package mobile9.backend.model;

import mobile9.util.Utils;

public class File extends Item {
    
    public String thumb;
    public String folder;
    public int folder_id;
    public String ext;
    public String family;
    public String kind;
    public boolean playable;
    public int duration;
    public String size;
    public String price;
    public FileLinks links;
    public String app_id;
    public String cover_img;
    public Author author;
    public String lbf_id;
    public String gif_id;
    public String asf_id; // apkrepo id
    public String mgif_id;
    public String manga_id; // manga id
    public boolean ff;
    public MangaChapter latest_chapter;
    
    /**
     * Returns the inherited numeric id as text unless it is 0. In that case the first non-empty
     * string id wins, in the order lbf, gif, mgif, manga, asf, app, and with none set the result
     * is empty. Example: id 0, empty lbf_id and gif_id "g7" gives "g7".
     */
    public String getFileId() {
        String fileId = "";
        
        if (id == 0) {
            if (lbf_id != null && !lbf_id.isEmpty()) {
                fileId = lbf_id;
            } else if (gif_id != null && !gif_id.isEmpty()) {
                fileId = gif_id;
            } else if (mgif_id != null && !mgif_id.isEmpty()) {
                fileId = mgif_id;
            } else if (manga_id != null && !manga_id.isEmpty()) {
                fileId = manga_id;
            } else if (asf_id != null && !asf_id.isEmpty()) {
                fileId = asf_id;
            } else if (app_id != null && !app_id.isEmpty()) {
                fileId = app_id;
            }
        } else {
            fileId = String.valueOf(id);
        }
        return fileId;
    }
    
    public String getFamilyId() {
        return family != null ? family : "";
    }
    
    public String getFamilyCategoryId() {
        String categoryId = "";
        
        // Only the messages family gets a category: playable items are video, otherwise ext picks
        // gif or picture; every other family yields an empty string.
        if (family != null && family.equals("messages")) {
            if (playable) {
                categoryId = "video";
            } else {
                categoryId = ext.equals("gif") ? "gif" : "picture";
            }
        }
        return categoryId;
    }
    
    public boolean isApp() {
        String family = getFamilyId();
        return family.equals("apps") || family.equals("games");
    }
    
    public boolean isAppInstalled() {
        return (isApp() && app_id != null && !app_id.isEmpty()) ? Utils.isAppInstalled(app_id) : false;
    }
    
    public boolean isPlayable() {
        return isRingtones() || getFamilyId().equals("videos") || playable;
    }
    
    public boolean isRingtones() {
        String family = getFamilyId();
        return family.equals("ringtones") || family.equals("notifications");
    }
    
    public boolean isApk() {
        // By Java precedence this reads as an app or game, or a themes item whose extension is apk
        // in any case, or any live wallpaper.
        return isApp() || getFamilyId().equals("themes") && ext.equalsIgnoreCase("apk") || getFamilyId().equals("live_wallpapers");
    }
    
    public boolean isPremiumFile() {
        return kind.equals("premium");
    }
    
    public boolean isPaidApp() {
        // A null price counts as not paid; any other price that isn't free, ignoring case, such as
        // 0.99, counts as paid.
        return isApp() && price != null && !price.equalsIgnoreCase("free");
    }
    
    public String getSize() {
        return size == null ? "" : size;
    }
    
    public String getDuration() {
        return duration == 0 ? "" : Utils.formatDuration(duration);
    }
    
    public String getMarketUrl() {
        String url = "market://details?id=null"; // fail

        // A non-empty market link from links wins. Otherwise a store details URL is built from
        // app_id with a fixed percent-encoded referrer, and without either the fallback above is
        // returned.
        if (links != null && links.market != null && !links.market.isEmpty()) {
            url = links.market;
        } else if (app_id != null && !app_id.isEmpty()) {
            url = "market://details?id=" + app_id + "&referrer=utm_source%3Dmobile9.com%26utm_medium%3Dmobile%26utm_campaign%3Dmobile9";
        }
        return url;
    }
    
    public boolean isAppzilo() {
        return links != null && links.file != null && links.file.contains("appzilo.com");
    }
    
    public boolean isManga() {
        return getFamilyId().equals("manga") && manga_id != null && !manga_id.isEmpty();
    }
    
    public boolean isApkrepo() {
        return asf_id != null && !asf_id.isEmpty();
    }
}
