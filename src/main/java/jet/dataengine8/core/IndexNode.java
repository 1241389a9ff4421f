package jet.dataengine8.core;

/**
 * A node of the sort's index: a left and a right child, each a block or a node of the level
 * below, and its parent. The nodes of a level are chained through previous and next as the sort
 * links them. The place methods put a child in and give back the block it replaced.
 */
class IndexNode {
    Object leftChild;
    Object rightChild;
    IndexNode parent;
    IndexNode previous;
    IndexNode next;
    boolean[] ascending;

    IndexNode(boolean[] ascending) {
        this.ascending = ascending;
    }

    /** Puts the block as the left child; the block that was there is returned, else null. */
    SortBlock placeLeft(SortBlock block) {
        Object old = leftChild;
        leftChild = block;
        block.parent = this;
        // The old child may be a node. Only a replaced block is given back.
        return old instanceof SortBlock ? (SortBlock) old : null;
    }

    /** Puts the block as the right child; the block that was there is returned, else null. */
    SortBlock placeRight(SortBlock block) {
        Object old = rightChild;
        rightChild = block;
        block.parent = this;
        return old instanceof SortBlock ? (SortBlock) old : null;
    }

    /**
     * Returns nothing: whatever child was there is dropped.
     */
    void placeLeftNode(IndexNode node) {
        leftChild = node;
        node.parent = this;
    }

    void placeRightNode(IndexNode node) {
        rightChild = node;
        node.parent = this;
    }

    boolean isLeftChild(Object child) {
        return leftChild == child;
    }

    boolean isRightChild(Object child) {
        return rightChild == child;
    }

    /** The last node of this node's level, reached through next. */
    IndexNode getParentNode() {
        // This node itself when it has no next.
        IndexNode node = this;
        while (node.next != null)
            node = node.next;
        return node;
    }

    /**
     * The block the key goes into: the last block of the chain whose first key does not come after
     * the key, or the first block. The chain is reached through any block under this node, so the
     * answer does not depend on how the blocks are spread over the index.
     */
    SortBlock findBlock(Key key) {
        // There must be a block somewhere under this node; a node whose left and right are both
        // null would give no block.
        SortBlock block = anyBlock(this);
        while (block.previous != null)
            block = block.previous;
        // An empty next block has no first key, so the walk stops at it. A key equal to a block's
        // first key goes into that block, so equal keys are not split by arrival.
        while (block.next != null && block.next.count > 0 && block.next.keys[0].compareTo(key, ascending) <= 0)
            block = block.next;
        return block;
    }

    private static SortBlock anyBlock(Object entry) {
        while (entry instanceof IndexNode) {
            IndexNode node = (IndexNode) entry;
            // Goes left when there is a left child, else right.
            entry = node.leftChild != null ? node.leftChild : node.rightChild;
        }
        return (SortBlock) entry;
    }
}
