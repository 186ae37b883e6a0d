package solutions.lunalabs.projectcosts.model;

/**
 * Base of StandardRequest; no caller reads a member of it.
 */
public class TransportInfo {
}
