/*
 * Has no fields of its own; it is the element type of folder lists.
 */
package mobile9.backend.model;

public class Folder extends Filter {
}
