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
 * Shows ranked issue strings. A click reports the issue text, not its position.
 */
public class CommendByIssueAdapter extends RecyclerView.Adapter<CommendByIssueAdapter.ViewHolder> {
    private List<String> issues;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public CommendByIssueAdapter(List<String> issues) {
        this.issues = issues;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View mContainer;
        public TextView mTVSortNo; // 推荐序号
        public TextView mTVIssue;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.container);
            mTVSortNo = (TextView) itemView.findViewById(R.id.tv_sort_no);
            mTVIssue = (TextView) itemView.findViewById(R.id.tv_issue);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_commend_by_issue, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final String issue = issues.get(position);
        // The label counts from 1, so position 0 shows "NO.1".
        holder.mTVSortNo.setText("NO." + (position+1));
        holder.mTVIssue.setText(issue);
        // Each bind replaces the listener, so a recycled row reports the issue it now shows.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewItemClickListener != null) {
                    onRecyclerViewItemClickListener.onItemClick(issue);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return issues != null ? issues.size() : 0;
    }

    public void setData(List<String> issues) {
        // Does not notify. Call notifyDataSetChanged afterwards so the numbering and rows refresh.
        this.issues = issues;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }
}
