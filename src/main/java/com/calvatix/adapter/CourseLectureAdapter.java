/*
 * Shows a course's lectures as numbered rows with the lecture title, section title, duration and a
 * watched icon. Tapping a row hands the lecture and its position to the host's
 * CourseLectureListener and marks the row as watched. Tapping the download icon asks for storage
 * permission through Dexter. When permission is granted, a DownloadTask is constructed with the
 * row's download icon, progress bar and completed icon and the lecture's video URL. setData swaps
 * in a new list and redraws every row, and getItem reads from whichever list is current.
 */
package com.calvatix.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.calvatix.R;
import com.calvatix.model.CourseLectureList;
import com.calvatix.networkcall.DownloadTask;
import com.calvatix.utility.CameraUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseLectureAdapter extends RecyclerView.Adapter<CourseLectureAdapter.ViewHolder> {
    private List<CourseLectureList> coursesLists;
    private Context mContext;
    private CourseLectureListener listener;
    /**
     * Holds the one-based number of the row bound most recently; each bind overwrites it, and it
     * is used only for that row's number label.
     */
    int pos=0;

    public CourseLectureAdapter(List<CourseLectureList> coursesLists, Context context, CourseLectureListener listener){
        mContext = context;
        this.coursesLists = coursesLists;
        this.listener = listener;
    }

    @Override
    public CourseLectureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_courses_lectures_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }
    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(CourseLectureAdapter.ViewHolder holder, int position) {
        final CourseLectureList model = coursesLists.get(position);
        // For example, position 0 is shown as lecture "1".
        pos = position+1;
        holder.tvCourseLecture.setText(model.getLectureTitle());
        // For example, a video time of 12 gives "Video - 12 mins".
        holder.tvCourseTime.setText("Video - "+model.getVideoTime()+" mins");
        holder.tvCourseTitle.setText(model.getSectionTitle());
        // Concatenating with an empty string produces a String, since TextView.setText(int) would
        // treat the number as a resource id.
        holder.tvVideoCountNo.setText(""+pos);
        // A recycled row may still show the icon of another lecture.
        holder.ivWatch.setVisibility(View.GONE);
        try {
            // The watched icon appears only when a video exists and its status is anything other
            // than "Not watched". A null status throws here and is caught, leaving the icon
            // hidden.
            if (!model.getVideoStatus().equals("Not watched") && model.getVideo()!=null){
                holder.ivWatch.setVisibility(View.VISIBLE);

            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Passes the position captured at bind time, together with the lecture model.
               listener.playVideo(model,position);
                // The watched icon is shown as soon as the row is tapped, regardless of what the
                // listener does.
                holder.ivWatch.setVisibility(View.VISIBLE);
            }
        });

        holder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder so the download reports its progress in this row's own views.
                requestStoragePermission(holder,model.getVideo());
            }
        });
    }

    /**
     * Casts mContext to Activity, so the adapter must be created with an Activity context. If
     * every permission is granted, a DownloadTask is constructed. If any permission is permanently
     * denied, the settings alert is shown. If permission is denied but not permanently, nothing
     * happens.
     */
    private void requestStoragePermission(ViewHolder holder, String video) {
        Dexter.withActivity((Activity) mContext)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // Start downloading the file
                            new DownloadTask(mContext, holder.ivDownload, holder.progressBar, holder.ivCompleted, "https://courses.example/public/files/courses/video/"+video);
                        }
                        // check for permanent denial of any permission
                        else if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showPermissionsAlert();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system permission dialog without showing any
                        // custom rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * The positive button opens the app's settings through CameraUtils.openSettings; the negative
     * button only dismisses the dialog.
     */
    private void showPermissionsAlert() {
        new AlertDialog.Builder(mContext).setTitle(R.string.permission_required)
                .setMessage(R.string.internal_storage_need)
                .setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraUtils.openSettings(mContext);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


    @Override
    public int getItemCount() {
        return coursesLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCourseLecture,tvCourseTitle,tvCourseTime,tvVideoCountNo;
        ImageView ivDownload;
        ProgressBar progressBar;
        ImageView ivCompleted,ivWatch;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCourseLecture = itemView.findViewById(R.id.tvCourseLecture);
            tvCourseTitle = itemView.findViewById(R.id.tvCourseTitle);
            tvCourseTime = itemView.findViewById(R.id.tvCourseTime);
            tvVideoCountNo = itemView.findViewById(R.id.tvVideoCountNo);
            ivDownload = itemView.findViewById(R.id.ivDownload);
            progressBar = itemView.findViewById(R.id.progressBar);
            ivCompleted = itemView.findViewById(R.id.ivCompleted);
            ivWatch = itemView.findViewById(R.id.ivWatch);
        }
    }

    /**
     * Reads from the current list, which setData may have replaced since the adapter was created.
     */
    public CourseLectureList getItem(int i){
        return coursesLists.get(i);
    }

    /**
     * Replaces the list reference itself rather than copying into it, then redraws every row.
     */
    public void setData(ArrayList<CourseLectureList> coursesLists){
        this.coursesLists = coursesLists;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host to play the chosen lecture; the position passed in is zero-based.
     */
    public interface CourseLectureListener {
        void playVideo(CourseLectureList model, Integer pos);
    }
}
