/*
 * Gson holder for the addresses of the two one-day pass pages.
 */
package mobile9.backend.model;

/**
 * The one-day pass pages: by an ad or by a video. Either may be absent.
 */
public class IncentivizedLinks {

    public String ad_url;
    public String video_url;
}
