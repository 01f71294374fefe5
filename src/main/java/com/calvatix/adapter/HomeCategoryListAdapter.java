/*
 * Shows course categories as rows with a name and an icon. Tapping a row opens the category's
 * course list, passing the category id as text together with the category name. Icons are looked
 * up in Picasso's cache first and are downloaded only on a miss. Rows with a null name are bound
 * empty and cannot be tapped.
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

public class HomeCategoryListAdapter extends RecyclerView.Adapter<HomeCategoryListAdapter.ViewHolder> {


    private Context mContext;
    private List<CategoryList> CategoryLists;


    public HomeCategoryListAdapter(List<CategoryList> categoryLists, Context mContext) {
        this.mContext = mContext;
        this.CategoryLists = categoryLists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CategoryList categoryList = CategoryLists.get(position);
        // Rows whose category name is null get no text, image or click listener. A recycled holder
        // bound to such a row drops whatever it showed before.
        if (categoryList.getCategoryName() != null) {
            holder.tvCategoryName.setText(categoryList.getCategoryName());
            // NetworkPolicy.OFFLINE serves the icon only from cache. The onError callback retries
            // the same URL with the default policy. The category icon is both the placeholder and
            // the final fallback.
            Picasso.get()
                    .load("https://courses.example/public/files/courses/full/" + categoryList.getCategoryImage())
                    .placeholder(R.drawable.ic_categoty)
                    .error(R.drawable.ic_categoty)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(holder.ivCategoryImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            Picasso.get().load("https://courses.example/public/files/courses/full/" + categoryList.getCategoryImage())
                                    .placeholder(R.drawable.ic_categoty)
                                    .error(R.drawable.ic_categoty)
                                    .into(holder.ivCategoryImage, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });

                        }
                    });


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is turned into a String before it goes into the extra. For example,
                    // id 7 is sent as "7", so the receiver must read a string extra.
                    mContext.startActivity(new Intent(mContext, CategoryWiseDataActivity.class)
                            .putExtra("category_id", String.valueOf(categoryList.getId()))
                            .putExtra("category_name", categoryList.getCategoryName()));
                }
            });
        } else {
            holder.tvCategoryName.setText(null);
            // Cancelling the request keeps a load still pending from the holder's earlier binding
            // from putting an image into this cleared view.
            Picasso.get().cancelRequest(holder.ivCategoryImage);
            holder.ivCategoryImage.setImageDrawable(null);
            holder.itemView.setOnClickListener(null);
        }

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
            // The icon is set visible once, when the holder is created. Nothing in binding hides
            // it again.
            ivCategoryImage.setVisibility(View.VISIBLE);
        }
    }
}
