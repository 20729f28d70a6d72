/*
 * Groups Items under a category name, which is stored with a "$$$$" prefix. addChild collects
 * children into a list, and they reach the children array only when sortChildren copies and sorts
 * them. matchesCategory decides whether a section key falls under a category section.
 */
package com.selrara.fiinote.category;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.Item;

import java.util.ArrayList;
import java.util.Arrays;

public final class CategoryNode extends Item {
    /**
     * Null until sortChildren runs and a snapshot after that, so children added later appear only
     * after another sortChildren call.
     */
    public Item[] children;
    private ArrayList<Item> childList = new ArrayList<Item>();

    public CategoryNode(String name) {
        super("$$$$" + name, 0);
    }

    @Override
    public final boolean isProtected() {
        return false;
    }

    public final void sortChildren() {
        this.children = childList.toArray(new Item[0]);
        // Sorted by Item's natural ordering.
        Arrays.sort(children);
    }

    // True if sectionKey is childSection itself or lies under the category that childSection names.
    public static boolean matchesCategory(String sectionKey, String childSection) {
        if (childSection.equals(sectionKey)) return true;
        // Keys from different stores never match, even under a system section.
        if (NoteRegistry.storeOf(sectionKey) != NoteRegistry.storeOf(childSection)) return false;
        // A system section matches every key in the same store.
        if (NoteRegistry.isSystemSection(childSection)) return true;
        String childKey = NoteRegistry.stripSection(childSection);
        // Only a category section, whose stripped key starts with "$$$$" as CategoryNode names do,
        // can contain other keys. Example: childKey "$$$$work" gives the prefix "##work/", so a
        // stripped sectionKey "##work/a" matches and "##workx/a" does not.
        if (!childKey.startsWith("$$$$")) return false;
        String expectedPrefix = "##" + childKey.substring(4) + "/";
        String checkKey = NoteRegistry.stripSection(sectionKey);
        return checkKey.startsWith(expectedPrefix);
    }

    public final void addChild(Item item) {
        this.childList.add(item);
        // The node's level grows by each added child's level.
        this.level += item.level;
    }
}
