/*
 * Holds one cell of a singly linked chain: a value and the following cell, both read directly by
 * same-package classes.
 */
package unnamed;

public final class Node {
    Object value;
    Node next;

    protected Node(Object val, Node nxt){
        value = val;
        next = null;
    }
}
