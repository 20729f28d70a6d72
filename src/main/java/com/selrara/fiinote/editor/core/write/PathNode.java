/*
 * Singly linked list of paths with colour indices. The head keeps a tail pointer so that append
 * takes constant time, and only the node append is called on keeps its tail current.
 */
package com.selrara.fiinote.editor.core.write;

import android.graphics.Path;

public final class PathNode
{
    public Path path;
    public int colorIndex;
    public PathNode next, tail;

    public PathNode(final Path path, final int colorIndex)
    {
        this.path = path;
        this.colorIndex = colorIndex;
    }


    public final void append(final PathNode node)
    {
        if(tail==null)
        {
            this.next = node;
            tail = node;
        }
        else
        {
            tail.next = node;
            tail = node;
        }
    }
}
