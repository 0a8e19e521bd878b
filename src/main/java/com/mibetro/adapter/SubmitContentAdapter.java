/*
 * Lists comments under a joke and lets the user vote each one once. setComments refills the
 * internal list, and getView binds avatar, name, text and zan count for the comment at each
 * position. It enables the vote button only when the dao has no "comment_zan" record for that
 * comment id. A tap disables the button, posts the vote, and on any successful reply updates the
 * bean and the dao and redraws the list.
 */
package com.mibetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.dao.MibeTroDao;
import com.mibetro.model.JokeCommentBean;
import com.mibetro.utils.MD5Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论适配器
 */

public class SubmitContentAdapter extends BaseAdapter {
    /**
     * Holds the rows shown; getCount and getView read it and setComments replaces its contents.
     */
    List<JokeCommentBean.CommentDataBean> comments = new ArrayList<JokeCommentBean.CommentDataBean>();
    public HashMap<Integer, Boolean> checkedStates=new HashMap<Integer,Boolean>();
    /**
     * Created from the constructor's context before any row is bound, since getView and the vote
     * callback both use it.
     */
    final MibeTroDao dao;
    private Context context;
    private int layoutRes;
    public  SubmitContentAdapter( Context context,int layout){
            dao=new MibeTroDao(context);
        this.context=context;
        layoutRes=layout;
    }

    /**
     * Clears first, so a null or empty argument shows no rows.
     */
    public void setComments(List<JokeCommentBean.CommentDataBean> data){
        comments.clear();
        if(null!=data&&data.size()>0) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_jokedetailcomment, null);
            holder=new ViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_icon);
            holder.name= (TextView) convertView.findViewById(R.id.tv_name);
            holder.likeButton= (ImageButton) convertView.findViewById(R.id.ib_like);
            holder.comment= (TextView) convertView.findViewById(R.id.tv_comment);
            holder.zanCount= (TextView) convertView.findViewById(R.id.tv_zan_count);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // A visitor comment gets a fixed default avatar URL and the visitor name; otherwise the
        // user's head image path is appended to the site host without checking whether it is
        // already absolute.
        if(comments.get(position).getUser()==null){
            Glide.with(context).load("http://www.jokeapp.example/assets/images/face/avatar_4.jpg").into(holder.avatar);
            holder.name.setText(comments.get(position).getVisitor());
        }else{
            Glide.with(context).load("http://www.jokeapp.example"+comments.get(position).getUser().getHeadimg()).into(holder.avatar);
            holder.name.setText(comments.get(position).getUser().getUsername());

        }
        holder.comment.setText(comments.get(position).getContent());
        // The int is converted to text because setText(int) would look it up as a string resource
        // id.
        holder.zanCount.setText(comments.get(position).getZan()+"");
        // The button state is reset on every bind from the dao record, so recycled rows never
        // carry another comment's vote state.
        if(dao.hasRecord("comment_zan",comments.get(position).getId())){
            holder.likeButton.setSelected(true);
            holder.likeButton.setEnabled(false);
        }else {
            holder.likeButton.setSelected(false);
            holder.likeButton.setEnabled(true);
        }
        // The listener is replaced on each bind so the captured position refers to the comment
        // this row now shows.
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is marked and disabled before the request is sent, which blocks a
                // second tap while it runs.
                holder.likeButton.setSelected(true);
                holder.likeButton.setEnabled(false);
                RequestParams params = new RequestParams();
                // The vote carries the hourly token from MD5Utils as skey and the comment id as
                // cid.
                params.put("skey", MD5Utils.generateHourlyToken());
                params.put("cid", comments.get(position).getId() + "");
                OkHttpUtils.post("http://open.jokeapp.example/android/votecomment").params(params)
                        .execute(new MyJsonCallBack<String>() {
                            @Override
                            public void onSuccess(String s) {
                                // Any successful reply counts. The bean takes zan + 1, the dao
                                // stores that value and the rows are redrawn. For example, zan 5
                                // displays and stores 6.
                                int count=comments.get(position).getZan()+1;
                                comments.get(position).setZan(count);
                                dao.saveCount("comment_zan", comments.get(position).getId(), count);
                                notifyDataSetChanged();
                            }
                        });

            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views in the view tag so lookups run only when a row is inflated.
     */
    class ViewHolder{
        public CircleImageView avatar;
        public TextView name;
        public  ImageButton likeButton;
        public TextView comment;
        public TextView zanCount;

        private ViewHolder() {}
    }
}
