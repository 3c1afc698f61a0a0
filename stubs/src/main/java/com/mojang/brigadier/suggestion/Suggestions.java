package com.mojang.brigadier.suggestion;

import java.util.List;

/** Stand-in for brigadier's suggestions: the completion texts, which replace the line from {@link #getStart()}. */
public class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    public int getStart() {
        return start;
    }

    public List<String> getList() {
        return list;
    }
}
