package app.tree;

import java.util.List;

/**
 * A node of a tree whose children are of the same type.
 */
public interface TreeNode<T> {
    boolean isLeaf();

    List<T> getChildren();
}
