/*
 * Response holding feed, search, member, payment, incentivized and gallery links, landing content,
 * folder ids, and per-section and per-family link maps keyed by string.
 */
package mobile9.backend.model;

import java.util.Map;

public class LinksResponse extends Response {

    public String feed;
    public SearchLinks search;
    public MemberLinks member;
    public String payment;
    public IncentivizedLinks incentivized;
    public int[] sexy_folders;
    public LandingContent content;
    public GalleryLinks gallery;
    public Map<String, SectionLinks> sections;
    public Map<String, FamilyLinks> family;

}
