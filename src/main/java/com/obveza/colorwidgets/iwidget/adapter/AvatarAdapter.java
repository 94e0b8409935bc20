/*
 * Builds a grid of avatar images: an add button first, then a built-in phone image, then every
 * file found in the app's avatar folder. The constructor calls loadAvatars once to fill paths,
 * with an empty string at index 0 as the marker for the built-in image, and addAvatar appends
 * later picks. List positions are one ahead of paths because position 0 is the add button, so
 * bindAvatar and the click handler both subtract one to reach paths. Taps go to AvatarListener
 * with null for the add button, the empty string for the built-in image, or a file path.
 */
package com.obveza.colorwidgets.iwidget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;

import java.io.File;
import java.util.ArrayList;

public class AvatarAdapter extends RecyclerView.Adapter {
    /**
     * Index 0 always holds the empty-string marker for the built-in image, and files follow in the
     * order listFiles returns them.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private final AvatarListener listener;
    public AvatarAdapter(Context context, AvatarListener listener) {
        this.listener = listener;
        loadAvatars(context);
    }

    private void loadAvatars(Context context) {
        // Clearing stops a second call from duplicating entries; when called from the constructor
        // the list is still empty.
        if (paths.size() > 0) {
            paths.clear();
        }
        String path = WidgetUtils.getAppDataDirectory(context) + "/" + context.getString(R.string.avatar);
        File avatarDirectory = new File(path);
        // A missing folder is created and left empty, so only the add button and the built-in
        // image show.
        if (!avatarDirectory.exists()) {
            avatarDirectory.mkdirs();
        } else {
            File[] files = avatarDirectory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    paths.add(file.getPath());
                }
            }
        }
        // Added last but at index 0, so the marker sits before all file paths whatever the folder
        // holds.
        paths.add(0, "");
    }

    @Override
    public int getItemCount() {
        // One extra row for the add button: with two files, paths is ["", a, b] and the count is
        // 4.
        return paths.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createAvatarViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindAvatar(((AvatarViewHolder) viewHolder), position);
    }

    public void bindAvatar(AvatarViewHolder viewHolder, int position) {
        // Đầu tiên là nút thêm avatar
        if (position == 0) {
            viewHolder.avatarImage.setImageResource(R.drawable.ic_add_avatar);
        } else {
            // Image Avatar local
            if (paths.get(position - 1).isEmpty()) {
                // The empty marker shows the bundled phone image from assets instead of going
                // through Glide.
                viewHolder.avatarImage.setImageBitmap(WidgetUtils.loadAssetBitmap(viewHolder.avatarImage.getContext(), "image/im_phone.png"));
            } else {
                // Glide loads the file path into this view and replaces any earlier request on it,
                // so a recycled row does not keep an old avatar.
                Glide.with(viewHolder.avatarImage.getContext()).load(paths.get(position - 1)).into(viewHolder.avatarImage);
            }
        }
    }

    public void addAvatar(String imagePath) {
        // New paths go at the end, and notifyDataSetChanged rebinds every row instead of reporting
        // a single insert.
        paths.add(imagePath);
        notifyDataSetChanged();
    }

    public AvatarViewHolder createAvatarViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_avatar, viewGroup, false);
        return new AvatarViewHolder(view);
    }

    class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.im_avatar);
            int padding = (int) itemView.getResources().getDimension(R.dimen.pa_rv);
            // Sizes each square so five fit across the screen with their margins: at 1080 px wide
            // and 8 px padding, 1080/5 - 16 = 200 px, plus 16 px of margin, gives 216 px per cell.
            int width = itemView.getResources().getDisplayMetrics().widthPixels / 5 - padding * 2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.setMargins(padding, padding, padding, padding);
            avatarImage.setLayoutParams(layoutParams);
            avatarImage.setOnClickListener(view -> {
                // The position is read at tap time rather than bind time, so it follows later
                // inserts; position 1 reports the empty marker.
                int pos = getAdapterPosition();
                if (pos == 0) {
                    listener.onAvatar(null);
                } else {
                    listener.onAvatar(paths.get(pos - 1));
                }

            });


        }
    }

    public interface AvatarListener {
        void onAvatar(String path);
    }
}
