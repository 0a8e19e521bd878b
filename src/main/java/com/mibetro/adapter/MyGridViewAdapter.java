/*
 * Fills a grid of joke tags. Each cell shows the tag name in bold over a half-transparent middle
 * image and loads the tag picture through Glide. Recycled cells keep their child views in a
 * ViewHolder stored in the view tag, and every bind rewrites the text, styling and image.
 */
package com.mibetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mibetro.R;
import com.mibetro.base.BaseAppAdapter;
import com.mibetro.model.TagsBean;

import java.util.List;

public class MyGridViewAdapter extends BaseAppAdapter<TagsBean.DataBean> {

    /**
     * Reassigned on every getView call, so it only ever refers to the cell currently being bound.
     */
    private ViewHolder holder;
    public MyGridViewAdapter(Context context,List<TagsBean.DataBean> data) {
        super(context,data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView= View.inflate(context, R.layout.layout_jokegridview_item,null);
            holder=new ViewHolder();
            holder.image= (ImageView) convertView.findViewById(R.id.joke_image);
            holder.middleImage= (ImageView) convertView.findViewById(R.id.middlePic);
            holder.desc= (TextView) convertView.findViewById(R.id.textview_descgif);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // The styling is applied on each bind rather than only at inflation, so it holds for
        // recycled cells too.
        holder.desc.getPaint().setFakeBoldText(true);
        holder.middleImage.setAlpha(0.5f);
        holder.desc.setText(items.get(position).getName());
        // The image path is appended to the site host. The placeholder shows until loading ends.
        // dontAnimate skips Glide's fade, and DiskCacheStrategy.ALL caches both the source and the
        // resized image.
        Glide.with(context).load("http://www.jokeapp.example"+items.get(position).getImage())
                .placeholder( R.mipmap.ic_default)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);
        return convertView;
    }

    private class ViewHolder {
        private ImageView image;
        private TextView desc;
        private ImageView middleImage;
    }
}
