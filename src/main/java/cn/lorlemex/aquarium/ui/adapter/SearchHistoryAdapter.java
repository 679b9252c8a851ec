package cn.lorlemex.aquarium.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorlemex.aquarium.R;
import cn.lorlemex.aquarium.listener.OnRecyclerViewItemClickListener;

import java.util.List;

/**
 * 搜索记录的 RecyclerView Adapter
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

    private List<String> history;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    /**
     * The list is kept by reference, not copied. It may be null, which gives 0 rows.
     */
    public SearchHistoryAdapter(List<String> history) {
        this.history = history;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SearchHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // No null check is needed here. With a null list getItemCount is 0, so no position is ever
        // bound. The local name shadows the field and holds only this row's entry.
        final String history = this.history.get(position);
        holder.mTVHistory.setText(history);
        // The handler is replaced on each bind, so a recycled row reports the text it shows now.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewItemClickListener != null) {
                    onRecyclerViewItemClickListener.onItemClick(history);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return history != null ? history.size() : 0;
    }

    /**
     * Only replaces the reference. The caller must notify the adapter before the new entries show.
     */
    public void setData(List<String> history) {
        this.history = history;
    }

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mContainer;
        public TextView mTVHistory;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.container);
            mTVHistory = (TextView) itemView.findViewById(R.id.tv_history);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }


}
