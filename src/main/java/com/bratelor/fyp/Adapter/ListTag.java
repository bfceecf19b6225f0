package com.bratelor.fyp.Adapter;

/**
 * One row of a tag list: the tag's name and, in the Tags view, how many recordings carry it.
 */
public class ListTag {

    private String tag;
    private int count;

    public ListTag(String tag) {
        this(tag, 0);
    }

    public ListTag(String tag, int count) {
        this.tag = tag;
        this.count = count;
    }

    public String getTag() {
        return tag;
    }

    public int getCount() {
        return count;
    }
}
