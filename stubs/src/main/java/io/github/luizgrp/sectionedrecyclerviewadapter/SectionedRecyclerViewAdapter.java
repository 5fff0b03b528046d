// Stand-in for luizgrp SectionedRecyclerViewAdapter: lists its sections one after another, each header then items, inflating each section's layouts.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0, VIEW_TYPE_ITEM = 1, VIEW_TYPES_PER_SECTION = 2;
    /** Sections in order, by a key unique to each added section, so view types never mix sections. */
    private final Map<Integer, Section> sections = new LinkedHashMap<>();
    private int nextKey;

    /**
     * Returns nothing here; luizgrp's addSection returns the section's generated tag, which is
     * used to look the section up later.
     */
    public void addSection(Section section) {
        sections.put(nextKey++, section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) count += section.getSectionItemsTotal();
        return count;
    }

    /** The section key, whether the row is the header, and the item index within the section. */
    private int[] locate(int position) {
        for (Map.Entry<Integer, Section> e : sections.entrySet()) {
            Section section = e.getValue();
            int total = section.getSectionItemsTotal();
            if (position < total) {
                // Only header and item rows exist here; luizgrp's adapter also adds a footer row
                // after a section's items when the section has one.
                if (section.hasHeader()) {
                    return position == 0 ? new int[]{e.getKey(), VIEW_TYPE_HEADER, -1}
                            : new int[]{e.getKey(), VIEW_TYPE_ITEM, position - 1};
                }
                return new int[]{e.getKey(), VIEW_TYPE_ITEM, position};
            }
            position -= total;
        }
        throw new IndexOutOfBoundsException("No row at this position");
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[0] * VIEW_TYPES_PER_SECTION + at[1];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / VIEW_TYPES_PER_SECTION);
        if (section == null) throw new IllegalStateException("No section for view type " + viewType);
        boolean header = viewType % VIEW_TYPES_PER_SECTION == VIEW_TYPE_HEADER;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(header ? section.headerResourceId : section.itemResourceId, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        Section section = sections.get(at[0]);
        if (at[1] == VIEW_TYPE_HEADER) section.onBindHeaderViewHolder(holder);
        else section.onBindItemViewHolder(holder, at[2]);
    }
}
