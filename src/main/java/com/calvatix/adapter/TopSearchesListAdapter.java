/*
 * Shows each top search entry's language name in a RecyclerView row and, when a row is tapped,
 * passes that name to the owning SearchFragment's searchTopCoursesList. The adapter reads the list
 * it was given directly, so item count and row contents follow whatever that list holds at bind
 * time.
 */
package com.calvatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.R;
import com.calvatix.fragment.SearchFragment;
import com.calvatix.model.TopSearchesList;

import java.util.List;

public class TopSearchesListAdapter extends RecyclerView.Adapter<TopSearchesListAdapter.ViewHolder>{

    private Context mContext;
    private List<TopSearchesList> topSearchesLists;
    /**
     * Receives every row tap, so it must be non-null before any row can be clicked.
     */
    SearchFragment searchFragment;

    public TopSearchesListAdapter(List<TopSearchesList> topSearchesLists, Context mContext, SearchFragment searchFragment) {
        this.mContext = mContext;
        this.topSearchesLists = topSearchesLists;
        this.searchFragment  = searchFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows use the category item layout, and the holder hides that layout's image because
        // entries here carry only a name.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_category_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // The entry is captured as final so the click listener below sends the name of the row it
        // was bound to.
        final TopSearchesList list = topSearchesLists.get(position);

        holder.tvCategoryName.setText(list.getLanguageName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed language name is used directly as the search term.
                searchFragment.searchTopCoursesList(list.getLanguageName());
            }
        });

    }

    @Override
    public int getItemCount() {
        return topSearchesLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvCategoryName;
        ImageView ivCategoryImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvCategoryName = (TextView) itemView.findViewById(R.id.tvCategoryName);
            ivCategoryImage = (ImageView) itemView.findViewById(R.id.ivCategoryImage);
            ivCategoryImage.setVisibility(View.GONE);

        }
    }
}
