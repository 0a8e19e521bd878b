package com.mibetro.activity;

import android.support.annotation.Nullable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mibetro.R;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.TagDetailBean1;

import okhttp3.Call;
import okhttp3.Response;

class DynamicDetailActivity$6 extends MyJsonCallBack<TagDetailBean1> {
    final DynamicDetailActivity owner;

    DynamicDetailActivity$6(DynamicDetailActivity dynamicDetailActivity) {
        owner = dynamicDetailActivity;
    }

    @Override
    public void onSuccess(TagDetailBean1 tagDetailBean1) {
        // A null result changes nothing; the loading view and spinner stay as they are.
        if (tagDetailBean1 != null) {
            String name = tagDetailBean1.data.getName();
            owner.titleText.setText(name);
            TagDetailBean1.DataBean dataBean = tagDetailBean1.getData();
            String image = dataBean.getImage();
            // The image path from the response is appended to the site host, and the header target
            // asks for 220 x 220.
            Glide.with(owner.getApplicationContext()).load("http://www.jokesite.example" + image).asBitmap().placeholder(R.mipmap.ic_default).into(new DynamicDetailActivity$6$1(this, 220, 220));
            owner.contentText.setText(dataBean.getContent());
            owner.newJokes = dataBean.getJokelist();
            // A refresh replaces the list; otherwise the new page is appended.
            if (owner.isRefreshing) {
                owner.isRefreshing = false;
                owner.jokes.clear();
            }
            owner.jokes.addAll(owner.newJokes);
            owner.adapter.setJokes(owner.jokes);
            if (owner.isLoading) {
                // An empty jokelist on a pull is reported as no more data.
                if (dataBean.getJokelist() != null && dataBean.getJokelist().size() == 0) {
                    Toast.makeText(owner, "没有更多数据了", 0).show();
                    owner.pageIndex--;
                }
                // Scrolls by the refresh layout's height to bring the appended rows into view.
                owner.recyclerView.smoothScrollBy(0, owner.refreshLayout2.getHeight());
                owner.isLoading = false;
            }
            // 8 is View.GONE.
            owner.loadingView.setVisibility(8);
            owner.refreshLayout2.setRefreshing(false);
        }
    }

    @Override
    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
        // During a pull the spinner stops and the page it asked for is asked again next time;
        // otherwise the loading view gives way to the no-network view, whose image retries (0 is
        // View.VISIBLE).
        if (owner.isRefreshing || owner.isLoading) {
            owner.refreshLayout2.setRefreshing(false);
            if (owner.isLoading) {
                owner.isLoading = false;
                owner.pageIndex--;
            }
        } else {
            owner.loadingView.setVisibility(8);
            owner.noNetworkView.setVisibility(0);
            owner.noNetworkImage.setVisibility(0);
            owner.noNetworkImage.setOnClickListener(new DynamicDetailActivity$5(owner));
        }
        Toast.makeText(owner, "网络异常，请稍后重试", 0).show();
    }
}
