/*
 * Grid of images loaded by Universal Image Loader from the URI strings in items; each cell pairs
 * an ImageView with a progress bar. getView reuses the cell's holder through the view tag and
 * starts an asynchronous load. The load's listeners show the bar when loading starts, advance it
 * as data arrives and hide it on success or failure.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import voice.translate.speak.translation.R;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private List items;
    private LayoutInflater inflater;

    private DisplayImageOptions options;

    public ImageGridAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

        // One options object serves all cells: no_image while loading, ic_icon_error on failure,
        // cached in memory and on disk, oriented by EXIF data and decoded as RGB_565, which takes
        // two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_image).showImageOnFail(R.drawable.ic_icon_error)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GridViewHolder currentHolder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_grid_image, parent, false);
            currentHolder = new GridViewHolder();
            currentHolder.image = (ImageView) view.findViewById(R.id.image);
            currentHolder.progress = (ProgressBar) view.findViewById(R.id.progress);
            view.setTag(currentHolder);
        } else {
            currentHolder = (GridViewHolder) view.getTag();
        }

        // Copied into a final local so the anonymous listeners below can capture it.
        final GridViewHolder holder = currentHolder;

        // Each item must be a String URI; the cast fails on any other type.
        ImageLoader.getInstance().displayImage((String) items.get(position), holder.image, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progress.setProgress(0);
                holder.progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progress.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Converts the loaded amount into a 0 to 100 percentage; for example, 512 of 2048
                // gives 25.
                holder.progress.setProgress(Math.round(current * 100.0f / total));
            }
        });

        return view;
    }

    /**
     * Holds a cell's views so recycled cells skip findViewById.
     */
    static class GridViewHolder {
        ImageView image;
        ProgressBar progress;
    }
}
