/*
 * Keeps an ordered sequence of objects as a singly linked chain of Node cells, with head and tail
 * references and a count that add and removeAt keep in step. Appends go through tail in constant
 * time, while get and set walk from head to the index. setSize grows the list by appending
 * placeholder objects or shrinks it by removing from the last index downward. iterator hands the
 * current head to a NodeIterator.
 */
package unnamed;

public final class ObjectList {
    private Node head = null;
    private Node tail = null;
    private int count = 0;

    /**
     * Clears both fields of a cell and lowers count; the caller reroutes the neighbouring link
     * itself.
     */
    private void unlinkNode(Node node){
        node.next = null;
        node.value = null;
        count--;
    }
    public final int size() {
        return count;
    }
    public final NodeIterator iterator(){
        return new NodeIterator(head);
    }
    public final boolean add(Object obj) {
        Node n = new Node(obj, null);
        // The first element makes head and tail the same cell; otherwise the old tail links to it,
        // and tail moves to the new cell in both cases.
        if(head==null){
            head = n;
            tail = head;
        }else{
            tail.next = n;
        }
        tail = n;
        count++; // Aumenta el contador.
        return true;
    }
    public final Object get(int index) {
        // Valid indexes run from 0 to count-1, and anything else throws; get(2) on a three-element
        // list steps twice from head.
        if(index>=0 && index < count){
            if(index==0){
                return head.value;
            }else{
                Node n = head;
                int i = 0;
                while(n!=null && i<index){
                    n = n.next;
                    i++;
                }
                if(n!=null){
                    return n.value;
                }else{
                    return null;
                }
            }
        }else
            throw new IndexOutOfBoundsException();
    }
    public final Object set(int index, Object item){
        if(index>=0 && index < count){
            Node n = head;
            Node p = head;
            int i = 0;
            while(n!=null && i<index){
                p = n;
                n = n.next;
                i++;
            }
            if(n!=null){
                Object old = n.value; // Guarda el viejo.
                n.value = item; // reemplaza el actual por item.
                return old; // devuelve el que estaba.
            }
            else{
                p.next = new Node(item, null);
                count++;
                return null;
            }            
        }else
            throw new IndexOutOfBoundsException();
    }
    private Object removeAt(int index){
        if(index>=0 && index < count){
            if(index==0){
                Object el = head.value;
                Node p = head;
                head = head.next;
                unlinkNode(p);
                return el;
            }else{
                Node n = head;
                Node p = head;
                int i = 0;
                while(n!=null && i<index){
                    p = n;
                    n = n.next;
                    i++;
                }
                if(n!=null){
                    Object el = n.value;
                    unlinkNode(n);
                    p.next = null;
                    // p is now the last node
                    tail = p;
                    return el;
                }
                else
                    return null;
            }            
        }else{
            throw new IndexOutOfBoundsException();
        }
    }
    private void resizeTo(int size, Object defaultValue){
        // Negative sizes are rejected before the list is touched.
        if(size<0)
            throw new IndexOutOfBoundsException("Tamaño inválido para la lista");
        int diff = 0; // Nro de elementos a agregar si es positivo o quitar si es negativo
        if((diff = size - this.count)>0){ // si es mayor
            while(diff>0){
                this.add(defaultValue);
                diff--;
            }
        }else if(diff<0){ // si es menor
            // Removing from the last index downward means each removeAt takes the final cell and
            // sets tail to its predecessor; going from 5 to 2 removes indexes 4, 3 and 2.
            for(int i=this.count-1; i>= size; i--){
                this.removeAt(i);
            }
        }
    }
    public final void setSize(int size){
        // One Object instance is created here, so every slot added by a single call shares that
        // same placeholder.
        this.resizeTo(size, new Object());
    }
}
