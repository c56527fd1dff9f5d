package mobile9.backend.model;

/**
 * A family's gallery addresses.
 */
public class FamilyLinks extends CategoryLinks {
}
