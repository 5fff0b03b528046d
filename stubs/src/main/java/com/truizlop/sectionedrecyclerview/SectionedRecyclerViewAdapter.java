// Stand-in for truizlop SectionedRecyclerViewAdapter<H, VH, F>: lays each section out as header, items, optional footer and maps adapter positions to them.
package com.truizlop.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    /** Section, row type and index within the section for an adapter position (index is -1 for header and footer). */
    private int[] locate(int position) {
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            if (position == 0) return new int[]{s, TYPE_SECTION_HEADER, -1};
            position--;
            int items = getItemCountForSection(s);
            if (position < items) return new int[]{s, TYPE_ITEM, position};
            position -= items;
            if (hasFooterInSection(s)) {
                if (position == 0) return new int[]{s, TYPE_SECTION_FOOTER, -1};
                position--;
            }
        }
        throw new IndexOutOfBoundsException("No row at this position");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) return onCreateSectionHeaderViewHolder(parent, viewType);
        if (viewType == TYPE_SECTION_FOOTER) return onCreateSectionFooterViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] == TYPE_SECTION_HEADER) onBindSectionHeaderViewHolder((H) holder, at[0]);
        else if (at[1] == TYPE_SECTION_FOOTER) onBindSectionFooterViewHolder((F) holder, at[0]);
        else onBindItemViewHolder((VH) holder, at[0], at[2]);
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    /**
     * An empty body in this stub, so subclasses need not bind footers; the truizlop library
     * declares this method abstract, and every subclass must implement it.
     */
    protected void onBindSectionFooterViewHolder(F holder, int section) {
    }

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
