/*
 * Walks a chain of Node cells from a given head, returning each value in turn and moving the head
 * forward. Once the chain ends, hasNext reports false and next returns null rather than throwing,
 * so a null value inside the list looks the same as the end to callers of next alone.
 */
package unnamed;

public final class NodeIterator {
    private Node head;
    private int index;

    public NodeIterator(Node head) {
        this.head = head; this.index = 0;
    }
    public final boolean hasNext() {
        if (head != null)
            return true;
        else
            return false;
    }
    public final Object next() {
        if (head == null)
            return null;
        else {
            Object value = head.value;
            head = head.next;
            index++;
            return value;
        }
    }
}
