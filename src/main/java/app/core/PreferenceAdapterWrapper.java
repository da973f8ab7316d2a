/*
 * Puts a pass-through adapter in front of another RecyclerView adapter so the text sizes can be
 * changed without touching that adapter. There is no constructor, so the delegate field must be
 * assigned before the wrapper is given to a RecyclerView. Every override dereferences it, and any
 * call made while it is null throws NullPointerException. The two bind overrides are the only
 * place that adds behaviour: the delegate binds first, then applyTextSizes runs on the bound item
 * view.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Wraps a RecyclerView$Adapter: every call is forwarded to the delegate,
 * and bound items get the configured title and summary text sizes.
 */
public final class PreferenceAdapterWrapper extends RecyclerView.Adapter {
    /**
     * Public and mutable, and null until the caller assigns it.
     */
    public RecyclerView.Adapter delegate;

    /**
     * Looks up the standard title and summary ids inside the item view and skips whichever is
     * absent. The summary is set to 80% of the title size, for example 15 becomes 12.
     */
    public static void applyTextSizes(View holder) {
        TextView tv = holder.findViewById(android.R.id.title);
        if (tv != null) {
            tv.setTextSize(AppHelper.getFontSize());
        }
        tv = holder.findViewById(android.R.id.summary);
        if (tv != null) {
            tv.setTextSize(AppHelper.getFontSize() * .8f);
        }
    }

    @Override
    public int getItemCount() {
        return delegate.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.setHasStableIds(delegate.hasStableIds());
        delegate.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The delegate binds first so that the sizes set afterwards override any size the
        // delegate's own binding applied.
        delegate.onBindViewHolder(holder, position, payloads);
        applyTextSizes(holder.itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegate.onBindViewHolder(holder, position);
        applyTextSizes(holder.itemView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        delegate.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return delegate.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegate.onViewRecycled(holder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Observers are registered on the delegate, so notify calls the delegate makes reach the
        // RecyclerView without passing through this wrapper.
        delegate.registerAdapterDataObserver(observer);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        delegate.setHasStableIds(hasStableIds);
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        delegate.unregisterAdapterDataObserver(observer);
    }
}
