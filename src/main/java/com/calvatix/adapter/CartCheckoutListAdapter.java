/*
 * Binds each CartList of the constructor's list to an inflated row, by position. The adapter keeps
 * the caller's list itself, not a copy. getItemCount and binding therefore follow whatever that
 * list holds, and the caller must notify the adapter after changing it.
 */
package com.calvatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.R;
import com.calvatix.model.CartList;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Read-only rows of the courses being bought on the checkout screen: image, title, category and
 * price.
 */
public class CartCheckoutListAdapter extends RecyclerView.Adapter<CartCheckoutListAdapter.ViewHolder> {
    private List<CartList> cartLists;
    private Context mContext;

    public CartCheckoutListAdapter(List<CartList> cartLists, Context context) {
        // The context is used only to read the currency prefix string.
        mContext = context;
        this.cartLists = cartLists;
    }

    @Override
    public CartCheckoutListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_cart_checkout_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartCheckoutListAdapter.ViewHolder holder, int position) {
        CartList list = cartLists.get(position);
        holder.tvCourseTitle.setText(list.getTitle());
        holder.tvCategory.setText(list.getCategory());
        // The price follows the R.string.Rs prefix with no separator, as in the cart.
        holder.tvPrice.setText(mContext.getString(R.string.Rs) + list.getTotalPrice());
        // The image name is appended to a fixed folder URL, and App's Picasso request transformer
        // then passes that URL through VolleyService.serverUrl. The same drawable shows while
        // loading and when loading fails.
        Picasso.get().load("https://courses.example/public/files/courses/full/" + list.getImage())
                .placeholder(R.drawable.no_image_found)
                .error(R.drawable.no_image_found)
                .into(holder.ivCourseImage);
    }

    @Override
    public int getItemCount() {
        return cartLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCourseImage;
        TextView tvCourseTitle, tvCategory, tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            ivCourseImage = itemView.findViewById(R.id.ivCourseImage);
            tvCourseTitle = itemView.findViewById(R.id.tvCourseTitle);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            tvPrice = itemView.findViewById(R.id.tvPrice);
        }
    }
}
