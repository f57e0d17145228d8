/*
 * Edits the caller's list in place on expand and collapse; with no headers, footers or load-more
 * here, positions are plain list indexes.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter: binds each item of the (shared, by
// reference) data list through convert(), reports child clicks, and expands/collapses IExpandable items.
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    protected List<T> mData;
    private int mLayoutResId;
    private OnItemChildClickListener mOnItemChildClickListener;

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        // Always builds a plain BaseViewHolder and casts it, so a K subclass would fail here,
        // whereas BRVAH creates the subclass.
        K holder = (K) new BaseViewHolder(view);
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<T> getData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    @SuppressWarnings("unchecked")
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || ((IExpandable) item).isExpanded()) return 0;
        IExpandable expandable = (IExpandable) item;
        expandable.setExpanded(true);
        List<T> subs = expandable.getSubItems();
        int count = subs == null ? 0 : subs.size();
        if (count > 0) mData.addAll(position + 1, subs);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, count);
        return count;
    }

    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) return 0;
        IExpandable expandable = (IExpandable) item;
        expandable.setExpanded(false);
        List subs = expandable.getSubItems();
        int count = subs == null ? 0 : Math.min(subs.size(), mData.size() - position - 1);
        mData.subList(position + 1, position + 1 + count).clear();
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }
}
