/*
 * Adds nothing: it is a TransportInfo under another type name.
 */
package solutions.lunalabs.projectcosts.model;

public class StandardRequest extends TransportInfo {
}
