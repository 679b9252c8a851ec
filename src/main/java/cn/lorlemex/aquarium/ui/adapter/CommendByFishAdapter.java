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
 * Shows a list of fish names. A click reports the name string, not its position.
 */
public class CommendByFishAdapter extends RecyclerView.Adapter<CommendByFishAdapter.ViewHolder> {
    /**
     * Held by reference. setData does not notify, so the caller must call notifyDataSetChanged.
     */
    private List<String> fishs;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public CommendByFishAdapter(List<String> fishs) {
        this.fishs = fishs;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View mContainer;
        public TextView mTVCommendFish; // 推荐观赏鱼


        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.container);
            mTVCommendFish = (TextView) itemView.findViewById(R.id.tv_commend_fish);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_commend_by_fish, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final String fishName = fishs.get(position);
        holder.mTVCommendFish.setText(fishName);
        // A new listener is set on each bind and replaces the old one. It captures this row's
        // name, so a recycled view reports its current item.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewItemClickListener != null) {
                    onRecyclerViewItemClickListener.onItemClick(fishName);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // With a null list there are zero items, so onBindViewHolder is never called on it.
        return fishs != null ? fishs.size() : 0;
    }

    public void setData(List<String> fishs) {
        this.fishs = fishs;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }
}
