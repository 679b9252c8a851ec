/*
 * Binds Knowledge items to RecyclerView rows that show a title, main content, cover image and a
 * favorite counter whose icon shows whether the item is favorited. The list comes from the
 * two-argument constructor or from setData, and getItemCount reports zero while it is null. Taps
 * on a row and taps on its favorite counter both go to one listener, which is read at tap time.
 * The favorite handler also receives the context, this adapter and the row's position.
 */
package cn.lorlemex.aquarium.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorlemex.aquarium.R;
import cn.lorlemex.aquarium.listener.OnKnowledgeItemViewClickListener;
import cn.lorlemex.aquarium.model.Knowledge;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class KnowledgeItemViewAdapter extends RecyclerView.Adapter<KnowledgeItemViewAdapter.ViewHolder> {

    private List<Knowledge> knowledgeList;
    private Context mContext;
    private OnKnowledgeItemViewClickListener onKnowledgeItemViewClickListener;

    public KnowledgeItemViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the given list as it is. Its elements must be Knowledge objects, because binding
     * reads each one as Knowledge.
     */
    public KnowledgeItemViewAdapter(Context context, List knowledgeList) {
        mContext = context;
        this.knowledgeList = knowledgeList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.knowledge_item, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // If the list is empty or missing, the row is left as it was. Otherwise position indexes
        // the list directly.
        if (knowledgeList != null && knowledgeList.size() > 0) {
            final Knowledge knowledge = knowledgeList.get(position);
            holder.mTVTitle.setText(knowledge.getTitle());
            holder.mTVContent.setText(knowledge.getMainContent());
            // String.valueOf is needed here: passing the int count straight to setText would make
            // it be read as a string resource id.
            holder.mTVFav.setText(String.valueOf(knowledge.getFavoed()));
            if (knowledge.isFavo()) {
                // Favorited items get the filled icon and the rest get the outline. Both branches
                // must set a drawable, because a recycled row may still show the icon of its
                // previous item.
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.collect_s_selected);
                // setCompoundDrawables uses the drawable's own bounds. Without setBounds to its
                // minimum size, the icon would have zero size and not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.mTVFav.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.collect_s_normal);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.mTVFav.setCompoundDrawables(drawable, null, null, null);
            }
            holder.mSimpleDraweeView.setImageURI(knowledge.getCoverImageUrl());

            // The listener captures the Knowledge bound at this moment. Rebinding a recycled
            // holder replaces it, so a tap reports the item last bound to that row.
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onKnowledgeItemViewClickListener != null) {
                        onKnowledgeItemViewClickListener.onItemClick(knowledge);
                    }
                }
            });

            // The handler gets this adapter and the row's current position (rows above it may have
            // been removed since binding), along with the item.
            holder.mTVFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onKnowledgeItemViewClickListener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION if the row is no
                        // longer part of the adapter's data when it is tapped.
                        onKnowledgeItemViewClickListener.onItemFavClick(mContext, KnowledgeItemViewAdapter.this, holder.getAdapterPosition(), knowledge);
                    }
                }
            });
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return knowledgeList != null ? knowledgeList.size() : 0;
    }

    /**
     * Swaps only the list reference. Rows change once the caller notifies the adapter, and the
     * list is not copied.
     */
    public void setData(List<Knowledge> knowledgeList) {
        this.knowledgeList = knowledgeList;
    }

    public List<Knowledge> getData() {
        return this.knowledgeList;
    }
    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mContainer;
        public SimpleDraweeView mSimpleDraweeView;
        public TextView mTVTitle;
        public TextView mTVContent;
        public TextView mTVFav;

        public ViewHolder(View itemView) {
            // Child views are looked up once, when the row is inflated, and every later bind
            // reuses them.
            super(itemView);
            mContainer = itemView.findViewById(R.id.container);
            mSimpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.sd_view);
            mTVTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTVContent = (TextView) itemView.findViewById(R.id.tv_content);
            mTVFav = (TextView) itemView.findViewById(R.id.tv_fav);
        }
    }

    public void setOnKnowledgeItemViewClickListener(OnKnowledgeItemViewClickListener onKnowledgeItemViewClickListener) {
        this.onKnowledgeItemViewClickListener = onKnowledgeItemViewClickListener;
    }
}
