/*
 * Carries no data; only its type marks the empty spacer row.
 */
package mobile9.adapter.model;

/**
 * Empty row at the end of a list, so the last row can scroll clear of the banner.
 */
public class Spacer {

    public Spacer() {
    }
}
