package com.obrinia.core.objects;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives the rows of a RecyclerView a click listener. The instance is kept as a tag of the
 * RecyclerView under the given resource id, so addTo called again returns the same instance.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView, int key) {
        mRecyclerView = recyclerView;
        mRecyclerView.setTag(key, this);
        // Every row gets the listener when it is attached, including rows created later.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view, int key) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(key);
        if (support == null) {
            support = new ItemClickSupport(view, key);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}
