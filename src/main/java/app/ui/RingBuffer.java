package app.ui;

/**
 * Circular doubly linked list of record lines.
 */

class RingBuffer {

    RingNode tail;

    void append(RecordLine value) {
        RingNode node = new RingNode(value);
        // If there is no node then prev and next must point to this new node.
        if( tail == null ) {
            node.prev = node;
            node.next = node;
        }
        else {
            // The new node goes between the old tail's prev and the old tail, then becomes the
            // tail.
            tail.prev.next = node;
            node.prev = tail.prev;
            tail.prev = node;
            node.next = tail;
        }

        tail = node;
    }

    void removeLast() {
        // Requires a non-empty ring. Only tail moves back; the node stays linked in the ring.
        tail = tail.prev;
    }
    

    class RingNode {

        RingNode next;
        RingNode prev;

        RecordLine value;

        RingNode( RecordLine value ) {
            this.value = value;
        }
    }

}
