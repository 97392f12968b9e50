/*
 * Each Node stores its owning list and its neighbours. add links a node at the tail, and remove
 * unlinks it in constant time without a search, moving first or last when the node was at an end.
 */
package com.tencent.camera.gallery3d.common;

/**
 * A doubly-linked list whose elements carry their own links.
 */
public class NodeList {
    private Node first;
    private Node last;

    public static class Node {
        /**
         * add sets this and remove clears it; remove needs it to update the list's ends.
         */
        private NodeList list;
        private Node previous;
        private Node next;

        /**
         * Unlinks this node from the list it was added to.
         */
        public void remove() {
            if (previous == null) {
                list.first = next;
            } else {
                previous.next = next;
            }
            if (next == null) {
                list.last = previous;
            } else {
                next.previous = previous;
            }
            // All links are cleared so that the node can be added to a list again.
            list = null;
            previous = null;
            next = null;
        }
    }

    /**
     * The node must be in no list: add overwrites its own links but not those of any old
     * neighbours.
     */
    public void add(Node node) {
        node.list = this;
        node.previous = last;
        if (last == null) {
            first = node;
        } else {
            last.next = node;
        }
        last = node;
    }

    public Node getFirst() {
        return first;
    }

    public Node getLast() {
        return last;
    }

    public Node nextOf(Node node) {
        return node.next;
    }

    public Node previousOf(Node node) {
        return node.previous;
    }
}
