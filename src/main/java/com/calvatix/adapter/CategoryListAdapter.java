/*
 * Lists course categories as rows of name and image, and opens CategoryWiseDataActivity for the
 * row that is tapped. Each image is first loaded with Picasso's OFFLINE policy, which reads only
 * from its cache; if that attempt fails, its error callback starts a second load of the same URL
 * with no network policy. Both attempts show ic_categoty while loading and after failing.
 */
package com.calvatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.R;
import com.calvatix.activity.CategoryWiseDataActivity;
import com.calvatix.model.CategoryList;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder>{
    /**
     * The caller's list is stored by reference, so changes the caller makes later are reflected
     * only after it notifies this adapter.
     */
    private List<CategoryList> CategoryLists;
    private Context mContext;

    public CategoryListAdapter(List<CategoryList> categoryLists, Context context){
        mContext = context;
        CategoryLists = categoryLists;
    }

    @Override
    public CategoryListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_category_item_search, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }
    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(CategoryListAdapter.ViewHolder holder, int position) {
        final CategoryList list = CategoryLists.get(position);
        holder.tvCategoryName.setText(list.getCategoryName());

        // Try the offline cache first, then fall back to the network
        Picasso.get().load("https://courses.example/public/files/courses/full/"+list.getCategoryImage())
                .placeholder(R.drawable.ic_categoty)
                .error(R.drawable.ic_categoty)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.ivCategoryImage, new Callback() {
                    // A cache hit needs no further work.
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onError(Exception e) {
                        // Uses the same URL and drawables as the first attempt, but without
                        // networkPolicy, so Picasso may fetch the image over the network.
                        Picasso.get()
                                .load("https://courses.example/public/files/courses/full/"+list.getCategoryImage())
                                .placeholder(R.drawable.ic_categoty)
                                .error(R.drawable.ic_categoty)
                                .into(holder.ivCategoryImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }
                                    // A failure here is ignored, so the error drawable stays in
                                    // place.
                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });
                    }
                });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is converted with String.valueOf, so the receiving activity gets
                // "category_id" as a String extra, along with the category name.
                mContext.startActivity(new Intent(mContext, CategoryWiseDataActivity.class).putExtra("category_id",String.valueOf(list.getId())).putExtra("category_name",list.getCategoryName()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return CategoryLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;
        ImageView ivCategoryImage;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            ivCategoryImage = itemView.findViewById(R.id.ivCategoryImage);
        }
    }

}
