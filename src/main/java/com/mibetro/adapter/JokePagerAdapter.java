/*
 * Pages full-screen through the images of one joke and saves the image on the current page. Three
 * parallel lists hold, per page, an original image, an image and a uri. getImageUrl picks the
 * first non-empty one and makes it absolute, and both instantiateItem and the download button use
 * it. setPrimaryItem records the page the ViewPager settles on, and the download click reads that
 * position only when tapped, so it saves what is on screen.
 */
package com.mibetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallBack;
import com.mibetro.R;
import com.mibetro.app.AppUrl;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 全屏浏览一条段子的图片，悬浮按钮下载当前图片
 */
public class JokePagerAdapter extends PagerAdapter {
    /**
     * The three lists are indexed by page, so one index means the same page in each. Any of them
     * may be null or shorter than the others.
     */
    private final List<String> uriList;
    private final List<String> imageList;
    private final List<String> oimageList;
    private final WindowManager windowManager;
    private ImageButton imageButton;
    private View.OnClickListener pageClickListener;
    /**
     * Updated by setPrimaryItem; it starts at 0.
     */
    private int currentPosition;

    public JokePagerAdapter(List<String> uriList, List<String> imageList, List<String> oimageList, WindowManager windowManager) {
        this.uriList = uriList;
        this.imageList = imageList;
        this.oimageList = oimageList;
        this.windowManager = windowManager;
    }

    public void setImageButton(ImageButton imageButton) {
        this.imageButton = imageButton;
    }

    /**
     * 点击图片（关闭浏览）
     */
    public void setOnPageClickListener(View.OnClickListener listener) {
        this.pageClickListener = listener;
    }

    /**
     * 悬浮下载按钮的窗口参数：右下角
     */
    public WindowManager.LayoutParams setParams(ViewGroup.LayoutParams lp) {
        // Builds an application-level window for the floating button, sized from lp and anchored
        // to the bottom-right corner.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        // The window is not focusable, so key events such as back keep going to the window
        // underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.width = lp.width;
        params.height = lp.height;
        if (windowManager != null) {
            // The offset from the right and bottom edges is a twentieth of the screen width, for
            // example 54 px on a 1080 px wide display. Without a WindowManager both offsets stay
            // 0.
            params.x = windowManager.getDefaultDisplay().getWidth() / 20;
            params.y = params.x;
        }
        return params;
    }

    /**
     * 按钮下载当前页的图片
     */
    public void download(final ImageButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = button.getContext();
                // The position is read at click time, not when the listener was set, so swiping
                // after setup is honoured.
                String url = getImageUrl(currentPosition);
                // No list has a usable URL for this page, so nothing is downloaded.
                if (url == null) {
                    return;
                }
                // The file is named after the last path segment; for example ".../upload/abc.jpg"
                // gives "abc.jpg".
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                OkHttpUtils.get(url).execute(new FileCallBack(fileName) {
                    @Override
                    public void onResponse(File file) {
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                        // The media scan broadcast makes the saved file show up in the gallery.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        context.sendBroadcast(intent);
                    }

                    @Override
                    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(context, "保存失败, 请允许开心段子的读写权限", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private static String get(List<String> list, int position) {
        // Returns null for a null list, a position past its end, or a null or empty entry, so the
        // caller falls through to the next list.
        return list != null && position < list.size() && list.get(position) != null && list.get(position).length() > 0
                ? list.get(position) : null;
    }

    /**
     * 原图优先，没有时用缩略图
     */
    private String getImageUrl(int position) {
        String url = get(oimageList, position);
        if (url == null) {
            url = get(imageList, position);
        }
        if (url == null) {
            url = get(uriList, position);
        }
        // Relative paths get AppUrl.siteUrl prefixed; for example "/up/a.jpg" becomes siteUrl +
        // "/up/a.jpg". URLs starting with "http", and null, pass through unchanged.
        return url == null || url.startsWith("http") ? url : AppUrl.siteUrl + url;
    }

    @Override
    public int getCount() {
        // The page count is the longest of the three lists, so an index found only in a longer
        // list still gets a page. For example, sizes 3, 0 and 5 give 5 pages.
        int count = imageList == null ? 0 : imageList.size();
        count = Math.max(count, oimageList == null ? 0 : oimageList.size());
        return Math.max(count, uriList == null ? 0 : uriList.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page click listener is optional; without one, taps on the image do nothing.
                if (pageClickListener != null) {
                    pageClickListener.onClick(v);
                }
            }
        });
        Glide.with(container.getContext()).load(getImageUrl(position)).placeholder(R.mipmap.ic_default).into(imageView);
        // The view has to be added to the container here, and destroyItem removes this same
        // object.
        container.addView(imageView, new ViewPager.LayoutParams());
        return imageView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
