/*
 * Has no fields of its own; it is the element type of category lists.
 */
package mobile9.backend.model;

public class Category extends Filter {
}
