/*
 * Sorts keys into a chain of SortBlocks placed under IndexNodes, which locate the block for a new
 * key. Callers insert all keys first, then read them in order starting at getFirstBlock and
 * following each block's next link. getRootNode is null until the first insert. insert does no
 * duplicate check, and every caller shown drops repeats while reading.
 */
package jet.dataengine8.core;

import java.util.Stack;

class Sort {
    /**
     * One direction flag per key column, handed to every block and index node created here.
     */
    boolean[] ascending;
    /**
     * Number of blocks: 1 after the first insert, plus 1 for each split.
     */
    int count;
    IndexNode root;
    /**
     * Element 0 is the first block and the later elements are index nodes. Its size minus one is
     * the depth that isFull uses.
     */
    Stack path;

    Sort(boolean[] ascending) {
        path = new Stack();
        this.ascending = ascending;
    }

    // Inserts a key into its sorted block; a full block is split and the index nodes are relinked.
    void insert(Key k) {
        // The first key creates one block, holding that key, and one index node that holds the
        // block on its left.
        if (root == null) {
            SortBlock block = new SortBlock(ascending);
            block.insertAt(k, 0);
            root = new IndexNode(ascending);
            root.placeLeft(block);
            path.push(block);
            path.push(root);
            count++;
        } else {
            SortBlock block = root.findBlock(k);
            // A block with room takes the key in place. No new block is created, so count stays
            // the same.
            if (!block.isFull()) {
                block.insertAt(k, block.findPosition(k));
                return;
            }
            // The position is taken before the split, so it refers to the full block. Positions
            // below 256 go to the original block and the rest go to the new one, offset by 256;
            // for example, position 300 lands at 44 in block2.
            int index = block.findPosition(k);
            SortBlock block2 = block.split();
            if (index < 256) {
                block.insertAt(k, index);
            } else {
                block2.insertAt(k, index - 256);
            }
            IndexNode parent = block.parent;
            // A parent with a free right slot takes the new block directly.
            if (parent.rightChild == null) {
                parent.placeRight(block2);
            } else {
                // When the tree is full, blocks are pushed rightward: each node takes a block and
                // hands the block it returns on through next. The block left over starts a new
                // grandparent, inserted at path position 1, which adds one level.
                if (isFull()) {
                    if (parent.isRightChild((Object) block)) {
                        block2 = parent.placeRight(block2);
                    }
                    SortBlock block3 = parent.placeLeft(block2);

                    while (parent.next != null) {
                        parent = parent.next;
                        SortBlock insert = parent.placeRight(block3);
                        block3 = parent.placeLeft(insert);
                    }


                    IndexNode grandparent = new IndexNode(ascending);
                    grandparent.placeLeft(block3);
                    grandparent.placeRight((SortBlock) parent.leftChild);
                    parent.placeLeftNode(grandparent);
                    path.insertElementAt(grandparent, 1);
                } else {
                    // With room left, blocks are shifted along sibling nodes until one can take a
                    // new IndexNode child, which is then linked into the previous and next chain.
                    IndexNode grandparent = parent.getParentNode();

                    // When the grandparent sits at path position 1, blocks move leftward through
                    // the previous links.
                    if (path.indexOf(grandparent) == 1) {
                        if (parent.isLeftChild((Object) block)) {
                            block2 = parent.placeRight(block2);
                        }
                        while (parent.previous != null) {
                            parent = parent.previous;
                            SortBlock insert = parent.placeLeft(block2);
                            block2 = parent.placeRight(insert);
                        }
                        grandparent = parent.parent;
                        if (grandparent.rightChild instanceof SortBlock) {
                            parent = new IndexNode(ascending);
                            parent.placeLeft(block2);
                            parent.placeRight((SortBlock) grandparent.rightChild);
                            grandparent.placeRightNode(parent);
                            IndexNode o = (IndexNode) grandparent.leftChild;
                            parent.next = o;
                            o.previous = parent;
                        } else {
                            IndexNode greatgrandparent = grandparent.previous;
                            parent = new IndexNode(ascending);
                            parent.placeLeft(block2);
                            parent.placeRight((SortBlock) greatgrandparent.leftChild);
                            greatgrandparent.placeLeftNode(parent);
                            IndexNode o = (IndexNode) greatgrandparent.next.rightChild;
                            parent.next = o;
                            o.previous = parent;
                        }
                        // This branch returns early, so it counts the new block here.
                        count++;
                        return;
                    }

                    if (parent.leftChild instanceof IndexNode) {
                        IndexNode o = new IndexNode(ascending);
                        o.placeLeft((SortBlock) parent.rightChild);
                        o.placeRight(block2);
                        parent.placeRightNode(o);
                        IndexNode p = (IndexNode) parent.leftChild;
                        o.next = p;
                        p.previous = o;
                    } else {
                        if (parent.isRightChild((Object) block)) {
                            block2 = parent.placeRight(block2);
                        }
                        block2 = parent.placeLeft(block2);
                        // Keeps moving to the next node while that node still holds a block on its
                        // right.
                        while (parent.next.rightChild instanceof SortBlock) {
                            parent = parent.next;
                            if (!(parent.leftChild instanceof SortBlock)) {
                                block2 = parent.placeRight(block2);
                                break;
                            }
                            SortBlock newnode = parent.placeRight(block2);
                            block2 = parent.placeLeft(newnode);
                        }
                        IndexNode o = new IndexNode(ascending);
                        o.placeLeft(block2);
                        if (parent.leftChild instanceof SortBlock) {
                            o.placeRight((SortBlock) parent.leftChild);
                            parent.placeLeftNode(o);
                            IndexNode p = (IndexNode) parent.next.rightChild;
                            o.next = p;
                            p.previous = o;
                        } else {
                            o.placeRight((SortBlock) parent.rightChild);
                            parent.placeRightNode(o);
                            IndexNode p = (IndexNode) parent.leftChild;
                            o.next = p;
                            p.previous = o;
                        }
                    }
                }
            }
            count++;
        }
    }

    // True when the number of split blocks equals 2 to the power of the index depth.
    boolean isFull() {
        // For example, a path of size 3 gives size 4, so the tree counts as full once four blocks
        // exist.
        int size = 1;
        for (int i = path.size(); --i > 0;) {
            size *= 2;
        }
        return (count == size);
    }

    /**
     * The first block pushed stays at element 0, and a split keeps the lower keys in the original
     * block, so this block starts the ascending chain.
     */
    SortBlock getFirstBlock() {
        return (SortBlock) path.elementAt(0);
    }

    IndexNode getRootNode() {
        return root;
    }
}
