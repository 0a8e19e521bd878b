/*
 * Shows joke comments in a list and lets the user vote on each one. Rows come from the adapter's
 * own comments list, which setComments refills. getView fills a recycled row from the comment at
 * its position. It checks the MibeTroDao record to decide whether the vote control is already
 * used. Tapping the vote area marks it at once and posts the comment id with an hourly token. On
 * status "1" it raises the zan count in the bean and on screen and writes a record through the
 * dao.
 */
package com.mibetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseAppAdapter;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.dao.MibeTroDao;
import com.mibetro.model.JokeCommentBean;
import com.mibetro.model.NavBean;
import com.mibetro.utils.MD5Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 段子评论列表适配器
 */
public class JokeCommentListAdapter extends BaseAppAdapter<JokeCommentBean.CommentDataBean> {
    /**
     * The list the adapter actually displays; getCount, getItem and getView all read it, so rows
     * change only through setComments or direct edits to this public list.
     */
    public List<JokeCommentBean.CommentDataBean> comments = new ArrayList<JokeCommentBean.CommentDataBean>();
    /**
     * Local store of which comments were already voted on, checked as "comment_zan" records by
     * comment id.
     */
    MibeTroDao dao;

    public JokeCommentListAdapter(Context c) {
        super(c, null);
        dao = new MibeTroDao(c);
    }

    public JokeCommentListAdapter(Context c, List<JokeCommentBean.CommentDataBean> data) {
        super(c, data);
        dao = new MibeTroDao(c);
    }


    /**
     * Clears first, so a null or empty argument leaves an empty list; the notify then makes the
     * ListView rebuild its rows.
     */
    public void setComments(List<JokeCommentBean.CommentDataBean> data) {
        comments.clear();
        if (null != data && data.size() > 0) {
            comments.addAll(data);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across setComments calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Read before the recycle check because both branches below need it; null means the
        // comment came from a visitor.
        final  JokeCommentBean.CommentDataBean.UserBean user=comments.get(position).getUser();
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_comment_item, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.zanCount = (TextView) convertView.findViewById(R.id.tv_zan_count);
            holder.likeButton = (ImageButton) convertView.findViewById(R.id.ib_like);
            holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.rl_zan);
            holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visitor comments get the visitor name and the bundled default avatar; user comments get
        // a loaded head image.
        if(user==null){
            holder.name.setText(comments.get(position).getVisitor());
            holder.avatar.setImageResource(R.mipmap.headimg_default);
        }else {
            String headimg=user.getHeadimg();
            // Head image paths that are not already absolute get the site host prepended, e.g.
            // "/img/a.png" becomes host + "/img/a.png".
            if(!headimg.startsWith("http")){headimg="http://www.jokeapp.example"+headimg;}
            Glide.with(context).load(headimg).into(holder.avatar);
            holder.name.setText(user.getUsername());
        }
        // The int is turned into a string because setText(int) would treat the number as a string
        // resource id.
        holder.zanCount.setText(comments.get(position).getZan()+"");
        holder.comment.setText(comments.get(position).getContent());
        // The vote state is reset from the dao on every bind, so a recycled row never keeps the
        // selected or disabled state of the comment it showed before.
        if(dao.hasRecord("comment_zan",comments.get(position).getId())){
            holder.likeButton.setSelected(true);
            holder.zanLayout.setEnabled(false);
        }else {
            holder.likeButton.setSelected(false);
            holder.zanLayout.setEnabled(true);
        }
        // A new listener is set on each bind so the captured position and holder match the comment
        // this row now shows.
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is marked and disabled before the request, and nothing here reverts it
                // if the request fails; the next bind restores it from the dao.
                holder.likeButton.setSelected(true);
                holder.zanLayout.setEnabled(false);
                RequestParams params = new RequestParams();
                // The vote sends the hourly token from MD5Utils as skey and the comment id as cid.
                params.put("skey", MD5Utils.generateHourlyToken());
                params.put("cid", comments.get(position).getId() + "");
                OkHttpUtils.post("http://open.jokeapp.example/android/votecomment").params(params)
                        .execute(new MyJsonCallBack<NavBean>() {
                            @Override
                            public void onSuccess(NavBean navBean) {
                                // Only a parsed NavBean with status "1" counts as a success. For
                                // example, zan 5 becomes 6 in the bean and on the row.
                                if (navBean != null && "1".equals(navBean.getStatus())) {
                                    int count=comments.get(position).getZan();
                                    comments.get(position).setZan(count + 1);
                                    holder.zanCount.setText((count + 1) + "");
                                    dao.saveCount("comment_zan", comments.get(position).getId(), count);
                                }
                            }

                        });

            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views in the view tag so findViewById runs only when a row is first
     * inflated.
     */
    public static class ViewHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView zanCount;
        public TextView comment;
        public ImageButton likeButton;
        public RelativeLayout  zanLayout;
    }

}
