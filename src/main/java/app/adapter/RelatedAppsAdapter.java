/*
 * Shows a list of MoreAppInfo entries as rows with a title and an icon loaded through Universal
 * Image Loader. The list passed to the constructor is held by reference, and a null list counts as
 * empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.MoreAppInfo;

import java.util.List;

import voice.translate.speak.translation.R;

public class RelatedAppsAdapter extends BaseAdapter {

    List items;
    Context context;
    LayoutInflater inflater;

    public RelatedAppsAdapter(List items){
        this.items = items;
        context = DictBoxApp.getInstance().getApplicationContext();
        inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no rows at all.
        if(items == null){
            return 0;
        }
        return items.size();

    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // A recycled row is used as given and only a fresh one is inflated, so every field
            // below is set again on each call.
            convertView = inflater.inflate(R.layout.listview_item_releatedapp,parent,false);
        }

        TextView tv_Title = (TextView) convertView.findViewById(R.id.tv_Title);
        tv_Title.setText(((MoreAppInfo)items.get(position)).title);

        ImageView logoImage = (ImageView) convertView.findViewById(R.id.imageView);

        // An empty iconUrl skips the image load and clears what a recycled row showed.
        if(!((MoreAppInfo)items.get(position)).iconUrl.equals("")){
            // The image loader fetches the icon in the background and sets it on this view.
            ImageLoader.getInstance().displayImage(((MoreAppInfo)items.get(position)).iconUrl,
                    logoImage);
        }else{
            ImageLoader.getInstance().cancelDisplayTask(logoImage);
            logoImage.setImageDrawable(null);
        }

        return convertView;
    }
}
