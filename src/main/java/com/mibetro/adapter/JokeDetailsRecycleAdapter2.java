/*
 * Drives a RecyclerView of joke posts. Each bind rebuilds the row's content area for the item
 * type: HTML text, an image that opens a full-screen gallery, or an embedded video page in a
 * WebView. It then fills in the author, audit marks, tags and vote counts, and lifts the server
 * counts up to any newer values the local DAO has stored. Tapping an image switches the activity
 * window to full screen, shows a ViewPager over the decor view, and attaches a floating download
 * button through the WindowManager; removeFloatingView undoes both. The last video the user
 * touched is remembered by position and reloaded from its stored HTML when its row detaches, when
 * system UI visibility changes, or when loadPendingWebView is called. Row clicks (profile,
 * details, vote, share, report and reward dialogs) are handled in ItemHolder, and context must be
 * an Activity.
 */
package com.mibetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.activity.JokeDetailsActivity;
import com.mibetro.activity.TagDetailsActivity;
import com.mibetro.activity.LoginActivity;
import com.mibetro.activity.OtherPersonalActivity;
import com.mibetro.dao.MibeTroDao;
import com.mibetro.dialog.EffectsType;
import com.mibetro.dialog.NiftyDialogBuilder;
import com.mibetro.model.JokeItem;
import com.mibetro.utils.CommonUtil;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.MultipleTextViewGroup;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class JokeDetailsRecycleAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = "RecycleAdapter2";
    /**
     * Wraps the video snippet in a zero-margin body so that Jsoup has a full document to search
     * and the WebView renders the player flush with its edges.
     */
    private static final String bodyOpenTag = "<body style='margin:0;padding:0;'>";
    private static final String bodyCloseTag = "</body>";
    /**
     * Owned by the adapter: setJokes copies into this list instead of keeping the caller's list.
     * getJokes returns this same live list, so changes made through it are not followed by any
     * notify call.
     */
    List<JokeItem> jokes = new ArrayList<>();
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    /**
     * Scratch list reused by every video bind; it is cleared before each style string is scanned,
     * so it only ever holds the numbers of the row being bound.
     */
    private List<String> videoSizes = new ArrayList<>();
    WindowManager windowManager;
    /**
     * Non-null exactly while the gallery download button is attached to the window; the image
     * click handler checks it so that only one button is added at a time.
     */
    View floatingView;
    Context context;
    private final Animation shakeAnimation;
    final MibeTroDao dao;
    /**
     * Only meaningful during onBindViewHolder; both fields are overwritten by each bind and read
     * nowhere else.
     */
    private int currentType;
    private ItemHolder currentHolder;
    private ImageButton scrollTopButton;
    /**
     * Maps an adapter position to the video WebView touched there, keyed the same way as
     * webViewHtml. Only the entry at webViewPosition is ever reloaded, and reloading clears both
     * maps completely.
     */
    Map<Integer, WebView> webViews;
    /**
     * Position of the video last touched near its top; defaults to 0, which is harmless because
     * the maps are empty until a touch stores something.
     */
    int webViewPosition;
    Map<Integer, String> webViewHtml;
    /**
     * 是否为审核模式
     */
    private final boolean isAuditMode;
    /**
     * Last holder passed to onViewDetachedFromWindow. It is only assigned there and never reset,
     * so the system UI listener's non-null check passes for good after the first detach.
     */
    private RecyclerView.ViewHolder detachedHolder;

    public JokeDetailsRecycleAdapter2(Context context, boolean isAuditMode) {
        super();
        this.context = context;
        this.isAuditMode = isAuditMode;

        // Loaded once and shared by every holder's reward dialog to shake an amount button.
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        dao = new MibeTroDao(context);
        webViews = new HashMap<>();
        webViewHtml = new HashMap<>();
    }

    /**
     * Replaces the contents rather than the reference. A null or empty list leaves the adapter
     * empty, and the data-set change is still notified in every case.
     */
    public void setJokes(List<JokeItem> jokeList) {
        this.jokes.clear();
        if (jokeList != null && jokeList.size() > 0) {
            this.jokes.addAll(jokeList);
        }
        notifyDataSetChanged();
    }

    public List<JokeItem> getJokes() {
        return jokes;
    }

    /**
     * A pager set here is reused for the image gallery; without one, the first image click creates
     * a pager and adds it to the window's decor view.
     */
    public void setViewPager(ViewPager vp) {
        this.viewPager = vp;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setScrollTopButton(ImageButton scrollTopButton) {
        this.scrollTopButton = scrollTopButton;
    }

    //关闭弹框
    public void removeFloatingView() {
        if (windowManager != null && floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
            WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
            layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            ((Activity) context).getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Returns non-null only while the gallery's download button is attached.
     */
    public View getFloatingView() {
        return floatingView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every type shares one row layout; type-specific views are added to contentLayout at bind
        // time. Passing false lets the parent supply layout params without attaching the view
        // twice.
        View v = inflater.inflate(R.layout.list_joke_item2, parent, false);
        return new ItemHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // scrollTopButton must be set before the first bind. Binding position 11 or beyond shows
        // it; binding any position up to 10, for example when scrolling back up reveals row 8,
        // hides it again.
        if (position > 10) {
            scrollTopButton.setVisibility(View.VISIBLE);
        } else {
            scrollTopButton.setVisibility(View.GONE);
        }
        currentType = jokes.get(position).getType_id();
        currentHolder = (ItemHolder) holder;
        // Holders are recycled, so views added for a previous item would otherwise stay in the row
        // above the new content.
        if (currentHolder.contentLayout.getChildCount() > 0) {
            currentHolder.contentLayout.removeAllViews();
        }

        // Resets state that a previously bound, already-voted item may have left behind; the DAO
        // checks further down may disable the layouts again.
        currentHolder.likeLayout.setEnabled(true);
        currentHolder.unlikeLayout.setEnabled(true);
        currentHolder.gifButton.setVisibility(View.GONE);
        // Type 1 is HTML text, 2 is an image and 3 is an embedded video iframe; any other type
        // leaves the content area empty.
        switch (currentType) {
            case 1:
                TextView textView = new TextView(context);
                // Adds 4 px to each line and then scales the spacing by 1.2.
                textView.setLineSpacing(4, 1.2f);
                textView.setText(Html.fromHtml(jokes.get(position).getText()));
                currentHolder.contentLayout.addView(textView);
                break;
            case 2:
                final ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                imageView.setLayoutParams(lp);
                //设置图片控件可以自适应宽高
                imageView.setAdjustViewBounds(true);
                // GIF posts load the oimage URL and show a centred GIF badge. Other posts load the
                // image URL itself. In both cases a relative path is prefixed with the site host.
                final String bigImageUrl;
                String smallImageUrl = jokes.get(position).getImage();
                String originImageUrl = jokes.get(position).getOimage();
                final String suffix;
                RelativeLayout layout = new RelativeLayout(context);


                if (smallImageUrl.endsWith(".gif")) {
                    suffix = ".gif";

                    //gif显示一个gif的小图标
                    layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                            .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    ImageView gifImageView = new ImageView(context);
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    gifImageView.setLayoutParams(lp1);
                    // Adding the rule after setLayoutParams still works, because the same params
                    // object is changed before layout happens.
                    lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
                    gifImageView.setImageResource(R.mipmap.ic_gif);
                    layout.addView(gifImageView);

                    bigImageUrl = originImageUrl.startsWith("http") ? originImageUrl : "http://www.jokes.example" +
                            originImageUrl;
                    Glide.with(context)
                            .load(bigImageUrl)
                            .placeholder(R.mipmap.ic_default)
                            .into(imageView);
                } else {
                    suffix = ".jpg";

                    // The height arrives as a String; a non-numeric value throws
                    // NumberFormatException here. Images taller than 1000 are centre-cropped
                    // instead of being shown in full.
                    if (Integer.parseInt(jokes.get(position).getHeight()) > 1000) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    bigImageUrl = smallImageUrl.startsWith("http") ? smallImageUrl : "http://www.jokes.example" +
                            smallImageUrl;
                    Glide.with(context)
                            .load(bigImageUrl)
                            .placeholder(R.mipmap.ic_default)
                            .into(imageView);
                }
                // The RelativeLayout is added after the image so that, inside the FrameLayout, the
                // GIF badge draws on top of it. For non-GIF items the layout is empty.
                currentHolder.contentLayout.addView(imageView);
                currentHolder.contentLayout.addView(layout);

                // Uses the position captured at bind time. It switches the window to full screen
                // (clearing FORCE_NOT_FULLSCREEN, setting FULLSCREEN, full height) before showing
                // the pager. The pager then shows this joke's three image lists starting at page
                // 0.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Window window = ((Activity) context).getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(layoutParams);

                        if (viewPager == null) {
                            viewPager = new ViewPager(context);
                            ((ViewGroup) window.getDecorView()).addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                        viewPager.setVisibility(View.VISIBLE);
                        windowManager = ((Activity) context).getWindowManager();
                        JokePagerAdapter adapter = new JokePagerAdapter(jokes.get(position).getUriList(), jokes.get
                                (position).getImageList(), jokes.get(position).getOimageList(), windowManager);
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(0);
                        ImageButton imageButton = new ImageButton(context);
                        imageButton.setImageResource(R.mipmap.ic_photo_download);
                        imageButton.setBackgroundColor(Color.TRANSPARENT);
                        ViewGroup.LayoutParams lp2 = new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // 200 by 200 pixels, not dp, so the button's apparent size varies with
                        // screen density.
                        lp2.height = 200;
                        lp2.width = 200;
                        imageButton.setLayoutParams(lp2);

                        // The pager adapter is given the button, its window params come from
                        // adapter.setParams, and download wires the button's action.
                        adapter.setImageButton(imageButton);

                        if (floatingView == null) {
                            windowManager.addView(imageButton, adapter.setParams(lp2));
                            floatingView = imageButton;
                        }
                        adapter.download(imageButton);
                        adapter.setOnPageClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a page ends the gallery: the floating button is removed,
                                // the pager is hidden and the window goes back to non-full-screen
                                // flags and WRAP_CONTENT height.
                                removeFloatingView();
                                viewPager.setVisibility(View.GONE);

                                final Window window = ((Activity) context).getWindow();
                                WindowManager.LayoutParams layoutParams = window.getAttributes();
                                layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                window.setAttributes(layoutParams);

                            }
                        });
                    }
                });
                break;
            case 3:
                // Requires mvideo to contain an iframe; first() returns null when there is none,
                // and the attr call would then throw.
                final String videoHtml = bodyOpenTag + jokes.get(position).getMvideo() + bodyCloseTag;

                Document doc = Jsoup.parse(videoHtml);
                Element video = doc.select("iframe").first();
                String height, width;
                String style = video.attr("style");
                // Without a style, the size comes from the width and height attributes, which
                // Jsoup returns as empty strings when absent. With a style, every run of digits
                // and dots is collected in order.
                if (TextUtils.isEmpty(style)) {
                    width = video.attr("width");
                    height = video.attr("height");

                } else {
                    videoSizes.clear();
                    Pattern pattern = Pattern.compile("[0-9\\.]+");
                    Matcher matcher = pattern.matcher(style);
                    while (matcher.find()) {
                        String num = matcher.group();
                        videoSizes.add(num);
                    }

                    // Only the first two numbers are used, and a style with fewer than two throws.
                    // For "width: 640px; height: 360px" the list is [640, 360], giving width 640
                    // and height 360. For "height:360px;width:640px" the list is [360, 640], and
                    // the else branch swaps them back.
                    if (style.startsWith("width")) {
                        width = videoSizes.get(0);
                        height = videoSizes.get(1);
                    } else {
                        width = videoSizes.get(1);
                        height = videoSizes.get(0);
                    }

                }

                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float screenWidth = metrics.widthPixels;
                // Screen width is converted to dp with CommonUtil.px2dp and reduced by 30 for the
                // row's horizontal margins; the player is resized to that width.
                float screenWidthDp = CommonUtil.px2dp(context, screenWidth);

                float targetWidth = screenWidthDp - 30;
                // Both values must be plain numbers: "640" and "16.5" match, while "100%", "640px"
                // or an empty string do not. Unsized videos keep their HTML unchanged and
                // targetHeight stays 0.
                boolean sized = width.matches("\\d*\\.?\\d+") && height.matches("\\d*\\.?\\d+");
                // Keeps the aspect ratio. For a 360 dp screen the target width is 330; for 640 by
                // 360 the target height is 330 * 0.5625 = 185.625.
                float targetHeight = sized ? targetWidth * (Float.parseFloat(height) / Float.parseFloat(width)) : 0;
                final WebView webView = new WebView(context);
                webView.setBackgroundResource(R.mipmap.ic_default);
                // Rewrites only numbers that follow whitespace, ';' or a quote, then width or
                // height, '=' or ':' and an optional quote. So width="640" becomes width="330.0"
                // and "width: 640px" becomes "width: 330.0px", while "max-width" is left alone
                // because '-' is not in the leading class. The lookahead stops 640 from matching
                // the start of 6400.
                final String videoData = !sized ? videoHtml : videoHtml.replaceAll("([\\s;\"']width\\s*[=:]\\s*[\"']?)" + Pattern.quote(width)
                        + "(?![0-9.])", "$1" + targetWidth).replaceAll("([\\s;\"']height\\s*[=:]\\s*[\"']?)"
                        + Pattern.quote(height) + "(?![0-9.])", "$1" + targetHeight);
                // Stores the resized HTML back into the item, so later binds parse it again. Since
                // the width then already equals the target, 330.0 with 185.625 gives 185.625 again
                // and the result stays stable on the same screen.
                jokes.get(position).setMvideo(videoData);
                // A null base URL loads the page as about:blank, so root-relative paths in the
                // snippet do not resolve against any site.
                webView.loadDataWithBaseURL(null, videoData, "text/html", "utf-8", null);
                webView.getSettings().setJavaScriptEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // setBackgroundColor replaces the background drawable, so from API 18 up the
                    // placeholder set above gives way to a transparent background.
                    webView.setBackgroundColor(Color.parseColor("#00000000"));
                }

                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);   //提高渲染的优先级
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.setWebChromeClient(new WebChromeClient());

                currentHolder.contentLayout.addView(webView);
                // Remembers a video only when its page is scrolled within 4 px of the top, storing
                // the WebView and its HTML under this row's position. It returns false so the
                // WebView still gets the touch. The stored HTML lets a later reload reset the
                // page, which ends whatever the embedded player was doing.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //当webView的scrollY在-5到5之间,将webView存入map
                        if (webView.getScrollY() < 5 && webView.getScrollY() > -5) {
                            webViewPosition = position;
                            webViews.put(position, webView);
                            webViewHtml.put(position, videoData);
                        }

                        return false;
                    }
                });
                break;
        }

        // Requires a non-null user with a non-null head image path; relative paths get the same
        // host prefix as images.
        String headUrl = jokes.get(position).getUser().getHeadimg();
        headUrl = headUrl.startsWith("http") ? headUrl : "http://www.jokes.example" + headUrl;
        Glide.with(context).load(headUrl).into(currentHolder.userIcon);
        currentHolder.nameText.setText(jokes.get(position).getUser().getUsername());

        // Audit mode is fixed at construction. The mark views are only visible in that mode, since
        // the holder hides markLayout otherwise. isaudit 0 means pending, 1 means passed and any
        // other value means rejected; any reward above 0 counts as rewarded.
        if (isAuditMode) {
            int checkStatus = jokes.get(position).getIsaudit();
            if (checkStatus == 0) {
                currentHolder.checkText.setText("审核中");
                currentHolder.checkText.setTextColor(Color.parseColor("#FF9326"));
                currentHolder.checkIcon.setImageResource(R.mipmap.ic_middle);
            } else if (checkStatus == 1) {
                currentHolder.checkText.setText("已通过");
                currentHolder.checkText.setTextColor(Color.parseColor("#59B200"));
                currentHolder.checkIcon.setImageResource(R.mipmap.ic_yes);
            } else {
                currentHolder.checkText.setText("未通过");
                currentHolder.checkText.setTextColor(Color.parseColor("#FF4C4C"));
                currentHolder.checkIcon.setImageResource(R.mipmap.ic_no);
            }

            if (jokes.get(position).getReward() > 0) {
                currentHolder.rewardedText.setText("已受赏");
                currentHolder.rewardedText.setTextColor(Color.parseColor("#59B200"));
                currentHolder.rewardedIcon.setImageResource(R.mipmap.ic_yes);
            } else {
                currentHolder.rewardedText.setText("未受赏");
                currentHolder.rewardedText.setTextColor(Color.parseColor("#FF4C4C"));
                currentHolder.rewardedIcon.setImageResource(R.mipmap.ic_no);
            }
        }

        currentHolder.timeText.setText(jokes.get(position).getCreated_at());
        currentHolder.titleText.setText(jokes.get(position).getTitle());

        // Tag names are collected into tempList in the same order as tagList, so the click index
        // selects matching entries in both lists.
        final List<JokeItem.Tags> tagList = jokes.get(position).getTags();

        if (tagList != null && tagList.size() > 0) {
            final List<String> tempList = new ArrayList<>();
            for (JokeItem.Tags tags : tagList) {
                tempList.add(tags.getName());
            }

            if (currentHolder.tagGroup.getChildCount() > 0) {
                currentHolder.tagGroup.removeAllViews();
            }

            currentHolder.tagGroup.setTextViews(tempList);
            // The listener's position parameter is the tag's index inside the group and shadows
            // the row position.
            currentHolder.tagGroup.setOnMultipleTVItemClickListener(new MultipleTextViewGroup.OnMultipleTVItemClickListener() {
                @Override
                public void onMultipleTVItemClick(View view, int position) {
                    Intent intent = new Intent(context, TagDetailsActivity.class);
                    // Appending "" turns the numeric id into the String extra that is sent.
                    intent.putExtra("tagId", tagList.get(position).getId() + "");
                    intent.putExtra("tagName", tempList.get(position));
                    context.startActivity(intent);

                }
            });
        } else {
            currentHolder.tagGroup.removeAllViews();
        }

        // A local joke_zan record marks the item as liked and disables both vote layouts. A server
        // count below the stored one is raised by exactly 1 per bind: server 7 with stored 8 shows
        // 8, and once equal it stops changing.
        if (dao.hasRecord("joke_zan", jokes.get(position).getId())) {
            currentHolder.likeButton.setSelected(true);
            currentHolder.unlikeLayout.setEnabled(false);
            currentHolder.likeLayout.setEnabled(false);
            if (jokes.get(position).getZan() < dao.getCount("joke_zan", jokes.get(position)
                    .getId())) {
                jokes.get(position).setZan(jokes.get(position).getZan() + 1);
            }
        } else {
            currentHolder.likeButton.setSelected(false);
        }

        // Same reconciliation for dislikes; either record alone locks both vote layouts.
        if (dao.hasRecord("joke_cai", jokes.get(position).getId())) {
            currentHolder.unlikeButton.setSelected(true);
            currentHolder.likeLayout.setEnabled(false);
            currentHolder.unlikeLayout.setEnabled(false);
            if (jokes.get(position).getCai() < dao.getCount("joke_cai", jokes.get(position)
                    .getId())) {
                jokes.get(position).setCai(jokes.get(position).getCai() + 1);
            }
        } else {
            currentHolder.unlikeButton.setSelected(false);
        }

        // Unlike votes, the comment count is set straight to the stored value when the server's is
        // lower, so any gap closes in one bind.
        if (dao.hasRecord("joke_comment", jokes.get(position)
                .getId())) {
            if (jokes.get(position)
                    .getComct() < dao.getCount
                    ("joke_comment", jokes.get(position)
                            .getId())) {
                jokes.get(position)
                        .setComct(dao.getCount
                                ("joke_comment", jokes.get(position)
                                        .getId()));
            }
        }
        // The counts are turned into Strings because setText(int) would treat the number as a
        // resource id.
        currentHolder.likeCountText.setText("" + jokes.get(position)
                .getZan());
        currentHolder.unlikeCountText.setText("" + jokes.get(position)
                .getCai());
        currentHolder.commentCountText.setText("" + jokes.get(position)
                .getComct());

    }

    @Override
    public int getItemCount() {
        return jokes.size();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Remembered before the position check so the system UI listener knows a detach has
        // happened.
        detachedHolder = holder;
        super.onViewDetachedFromWindow(holder);
        // getLayoutPosition can be -1 here, which only matches when webViewPosition is also -1;
        // that never happens, because stored positions come from binds.
        int detachPosition = holder.getLayoutPosition();
        // When the remembered video's row leaves the screen, its page is reloaded from the stored
        // HTML and both maps are emptied, so each remembered video is reset at most once.
        if (webViewPosition == detachPosition) {
            if (webViews.get(webViewPosition) != null && webViewHtml.get(webViewPosition) != null) {
                webViews.get(webViewPosition).loadDataWithBaseURL(null, webViewHtml.get(webViewPosition), "text/html", "utf-8", null);
                webViews.clear();
                webViewHtml.clear();
            }
        }
    }

    /**
     * Performs the same reset on demand, without checking which rows are attached; if nothing is
     * remembered it does nothing.
     */
    public void loadPendingWebView() {
        if (webViews.get(webViewPosition) != null && webViewHtml.get(webViewPosition) != null) {
            webViews.get(webViewPosition).loadDataWithBaseURL(null, webViewHtml.get(webViewPosition),
                    "text" +
                            "/html", "utf-8",
                    null);
            webViews.clear();
            webViewHtml.clear();
        }
    }

    /**
     * Inner class so it can reach the list, the DAO and the WebView bookkeeping. Each holder finds
     * its views once and acts as the click listener for the profile, more, body, like, unlike,
     * share and comment targets. getLayoutPosition picks the item at click time.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView userIcon;
        private TextView nameText, timeText, checkText, rewardedText, titleText, tipsView, commentCountText;
        TextView likeCountText, unlikeCountText;
        TextView rewardText;
        private ImageView moreButton;
        private LinearLayout markLayout, likeLayout, unlikeLayout, shareLayout, commentLayout;
        private ImageView checkIcon, rewardedIcon;
        private FrameLayout contentLayout;
        private ImageButton gifButton, likeButton, unlikeButton, shareButton, commentButton;
        private MultipleTextViewGroup tagGroup;

        public ItemHolder(View itemView) {
            super(itemView);

            // On any system UI visibility change, only the row whose position matches the
            // remembered video reloads it, and only after some detach has been recorded;
            // afterwards the maps are cleared.
            itemView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((getLayoutPosition() == webViewPosition) && detachedHolder != null && webViews.get
                            (webViewPosition) != null && webViewHtml.get(webViewPosition) != null) {
                        webViews.get(webViewPosition).loadDataWithBaseURL(null, webViewHtml
                                        .get(webViewPosition),
                                "text/html", "utf-8", null);

                        webViews.clear();
                        webViewHtml.clear();
                    }
                }
            });

            userIcon = (CircleImageView) itemView.findViewById(R.id.user_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            rewardText = (TextView) itemView.findViewById(R.id.tv_reward);
            moreButton = (ImageView) itemView.findViewById(R.id.iv_more);
            markLayout = (LinearLayout) itemView.findViewById(R.id.ll_mark);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            rewardedIcon = (ImageView) itemView.findViewById(R.id.iv_rewarded);
            checkText = (TextView) itemView.findViewById(R.id.tv_check);
            rewardedText = (TextView) itemView.findViewById(R.id.tv_rewarded);
            // The audit marks and the more button are mutually exclusive, decided once per holder
            // from the adapter's mode.
            if (isAuditMode) {
                markLayout.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.GONE);
            } else {
                markLayout.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
            }

            timeText = (TextView) itemView.findViewById(R.id.tv_update_time);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentLayout = (FrameLayout) itemView.findViewById(R.id.ll_content);
            tipsView = (TextView) itemView.findViewById(R.id.tv_tips);
            gifButton = (ImageButton) itemView.findViewById(R.id.ib_gif);
            tagGroup = (MultipleTextViewGroup) itemView.findViewById(R.id.multiple_text_view);

            likeLayout = (LinearLayout) itemView.findViewById(R.id.rl_like);
            unlikeLayout = (LinearLayout) itemView.findViewById(R.id.rl_unlike);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.rl_share);
            commentLayout = (LinearLayout) itemView.findViewById
                    (R.id.rl_comment);

            likeCountText = (TextView) itemView.findViewById(R.id.tv_like_count);
            unlikeCountText = (TextView) itemView.findViewById(R.id.tv_unlike_count);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);

            likeButton = (ImageButton) itemView.findViewById(R.id.ib_like);
            unlikeButton = (ImageButton) itemView.findViewById(R.id.ib_unlike);
            shareButton = (ImageButton) itemView.findViewById(R.id.ib_share);
            commentButton = (ImageButton) itemView.findViewById(R.id.ib_comment);

            userIcon.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            itemView.findViewById(R.id.ll_body).setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            unlikeLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_icon:
                    Intent personalIntent = new Intent(context, OtherPersonalActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", jokes.get(getLayoutPosition()).getUser());
                    personalIntent.putExtras(bundle);
                    context.startActivity(personalIntent);
                    break;
                case R.id.iv_more:
                    // Reporting and rewarding need a logged-in user: an empty stored user id shows
                    // a toast and opens the login screen instead.
                    if (TextUtils.isEmpty(SpUtils.getUserId(context))) {
                        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        context.startActivity(loginIntent);
                    } else
                        showReportDialog();
                    break;
                case R.id.ll_body:
                    openDetail(false);
                    break;
                case R.id.rl_like:
                    // Votes only if neither choice is selected yet. The selection and disabled
                    // states are set before the request, so repeated taps cannot send a second
                    // vote; the DAO count is only written when a response arrives.
                    if (!likeButton.isSelected() && !unlikeButton.isSelected()) {
                        likeButton.setSelected(true);
                        unlikeLayout.setEnabled(false);
                        likeLayout.setEnabled(false);
                        vote(true);
                    }
                    break;
                case R.id.rl_unlike:
                    if (!unlikeButton.isSelected() && !likeButton.isSelected()) {
                        unlikeButton.setSelected(true);
                        likeLayout.setEnabled(false);
                        unlikeLayout.setEnabled(false);
                        vote(false);
                    }
                    break;
                case R.id.rl_share:
                    share();
                    break;

                case R.id.rl_comment:
                    openDetail(true);
                    break;
            }

        }

        /**
         * The whole JokeItem is passed as the Serializable "joke" extra. The isComment extra is
         * only added when true, so the receiving screen sees it as absent otherwise.
         */
        private void openDetail(boolean isComment) {
            Intent intent = new Intent(context, JokeDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("joke", (Serializable) jokes.get(getLayoutPosition()));
            intent.putExtras(bundle);
            if (isComment)
                intent.putExtra("isComment", true);
            context.startActivity(intent);
        }

        /**
         * Reports the share outcome with a toast; onStart does nothing.
         */
        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
            }
        };

        /**
         * The first ShareAction only opens the board with five platforms. Picking one builds a web
         * card for the item's id, using a cleaned title with a string-resource suffix, the item
         * image as thumbnail and the cleaned text as description. A second ShareAction then shares
         * that card to the chosen platform.
         */
        private void share() {
            SHARE_MEDIA[] shareMedias = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA
                    .SINA, SHARE_MEDIA
                    .QZONE};
            ShareAction action = new ShareAction((Activity) context);
            action.setDisplayList(shareMedias);
            action.setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    JokeItem current = jokes.get(getLayoutPosition());
                    UMImage image = new UMImage(context, current.getImage().startsWith("http") ? current
                            .getImage() : "http://www.jokes.example" + current.getImage());
                    image.setThumb(new UMImage(context, current.getImage().startsWith("http") ? current
                            .getImage() : "http://www.jokes.example" + current.getImage()));
                    UMWeb web = new UMWeb("http://www.jokes.example/image/" + current.getId());
                    web.setTitle(CommonUtil.removeSymbolAndHtmlTags(current.getTitle()) + " - " + context
                            .getString(R.string.body_content));//标题
                    web.setThumb(image);  //缩略图
                    web.setDescription(CommonUtil.removeSymbolAndHtmlTags(current.getText()));//描述

                    new ShareAction((Activity) context)
                            .setPlatform(share_media)//传入平台
                            .withMedia(web)
                            .setCallback(shareListener)//回调监听器
                            .share();
                }
            });
            action.open();
        }

        /**
         * 点赞或踩
         */
        private void vote(final boolean isZan) {
            // Captured before the request so the callback updates the row that was voted on. The
            // data value is a prefix plus the id: liking item 42 sends "z42" and disliking it
            // sends "c42".
            final int position = getLayoutPosition();
            RequestParams params = new RequestParams();
            params.put("data", isZan ? "z" + jokes.get
                    (getLayoutPosition()).getId() : "c" + jokes
                    .get(getLayoutPosition()).getId());
            // Each request carries an hourly token from MD5Utils plus the user token kept in
            // SpUtils, and the audit and reward requests do the same.
            params.put("skey", MD5Utils.generateHourlyToken());
            params.put("token", SpUtils.getToken(context));
            OkHttpUtils.post("http://open.jokes.example/android/dianzc").params(params).execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    if (isZan) {
                        dao.saveCount("joke_zan", jokes.get(position).getId(), jokes.get(position).getZan() + 1);
                    } else {
                        dao.saveCount("joke_cai", jokes.get(position).getId(), jokes.get(position).getCai() + 1);
                    }
                    notifyItemChanged(position);
                }
            });
        }

        /**
         * One field shared by all three dialogs; each show method replaces it, so dismiss acts on
         * the dialog opened last.
         */
        NiftyDialogBuilder dialog;
        /**
         * 打赏/举报选择对话框
         */
        private void showReportDialog() {
            dialog = NiftyDialogBuilder.getInstance(context);
            EffectsType effectsType = EffectsType.SlideBottom;
            dialog.withTitle(null)
                    .isCancelableOnTouchOutside(true)
                    .withDuration(500)
                    .withEffect(effectsType)
                    .setCustomView(R.layout.layout_dialog_pic, context)
                    .show();

            TextView takePhotoText = (TextView) dialog.findViewById(R.id.tv_take_photo);
            takePhotoText.setText("打赏");
            takePhotoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRewardDialog();
                }
            });
            TextView albumText = (TextView) dialog.findViewById(R.id.tv_album);
            albumText.setText("举报");
            albumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarnDialog();
                }
            });
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * 举报对话框
         */
        final void showWarnDialog() {
            dialog = NiftyDialogBuilder.getInstance(context);
            EffectsType effectsType = EffectsType.Fadein;
            dialog.withTitle(null)
                    .isCancelableOnTouchOutside(true)
                    .withDuration(500)
                    .withEffect(effectsType)
                    .setCustomView(R.layout.layout_dialog_warn, context)
                    .show();
            //有作弊\色情\政治\其他这几种选项
            dialog.findViewById(R.id.tv_cheat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    auditJoke();
                }
            });
            dialog.findViewById(R.id.tv_erotic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    auditJoke();
                }
            });
            dialog.findViewById(R.id.tv_reaction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    auditJoke();
                }
            });
            dialog.findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    auditJoke();
                }
            });

        }

        /**
         * Closes the dialog first, then posts the item id, user id, tokens and the fixed type "3".
         * Failures are only printed and a response is only logged, so the user gets no feedback
         * either way.
         */
        final void auditJoke() {
            dialog.dismiss();
            RequestParams params = new RequestParams();
            params.put("id", "" + jokes.get(getLayoutPosition()).getId());
            params.put("uid", SpUtils.getUserId(context));
            params.put("skey", MD5Utils.generateHourlyToken());
            params.put("type", "3");
            params.put("token", SpUtils.getToken(context));
            OkHttpUtils.post("http://open.jokes.example/android/audit").params(params).execute(new StringCallback() {
                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                    if (e != null)
                        e.printStackTrace();
                }

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    Log.d(logTag, "审核成功：" + s);
                }
            });
        }

        /**
         * Views of the reward dialog, looked up again each time it is shown.
         */
        private TextView countText, btnFive, btnTen, btnTwenty, btnThirty, btnForty,
                btnFifty;
        TextView dialogTipsText;
        ImageView sadFace, smileFace;
        LinearLayout optionsLayout;

        /**
         * 赏金对话框
         */
        final void showRewardDialog() {
            final List<View> btnList = new ArrayList<>();
            dialog = NiftyDialogBuilder.getInstance(context);
            EffectsType effectsType = EffectsType.Fadein;
            dialog.withTitle(null)
                    .withDialogColor("#FFFFFF")
                    .isCancelableOnTouchOutside(true)
                    .withDuration(500)
                    .withEffect(effectsType)
                    .setCustomView(R.layout.layout_dialog_reward, context)
                    .show();
            countText = (TextView) dialog.findViewById(R.id.tv_count);
            sadFace = (ImageView) dialog.findViewById(R.id.iv_sad_face);
            smileFace = (ImageView) dialog.findViewById(R.id.iv_smile_face);
            optionsLayout = (LinearLayout) dialog.findViewById(R.id.ll_options);
            dialogTipsText = (TextView) dialog.findViewById(R.id.tv_tips);
            btnFive = (TextView) dialog.findViewById(R.id.btn_five);
            btnTen = (TextView) dialog.findViewById(R.id.btn_ten);
            btnTwenty = (TextView) dialog.findViewById(R.id.btn_twenty);
            btnThirty = (TextView) dialog.findViewById(R.id.btn_thirty);
            btnForty = (TextView) dialog.findViewById(R.id.btn_forty);
            btnFifty = (TextView) dialog.findViewById(R.id.btn_fifty);
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitReward(btnList);
                }
            });
            btnFive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(v, "5");
                }
            });
            btnTen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(v, "10");
                }
            });
            btnTwenty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(v, "20");
                }
            });
            btnThirty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(v, "30");
                }
            });
            btnForty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(v, "40");
                }
            });
            btnFifty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(v, "50");
                }
            });
            btnList.add(btnFive);
            btnList.add(btnTen);
            btnList.add(btnTwenty);
            btnList.add(btnThirty);
            btnList.add(btnForty);
            btnList.add(btnFifty);

        }

        /**
         * Amount chosen in the reward dialog as a String; null until selectRewardAmount first
         * runs, and only assigned there.
         */
        String rewardPoint;

        private void submitReward(List<View> btnList) {
            // With no amount chosen, a toast appears and one of the six buttons, picked by
            // nextInt(6), shakes as a hint. Otherwise the item id, user id, amount and tokens are
            // posted. Failure shows a toast and keeps the dialog open; success shows a toast and
            // dismisses it.
            if (TextUtils.isEmpty(rewardPoint)) {
                Toast.makeText(context, "大爷你到底要赏多少", Toast.LENGTH_SHORT).show();
                int random = new Random().nextInt(6);
                btnList.get(random).startAnimation(shakeAnimation);
            } else {
                RequestParams params = new RequestParams();
                params.put("skey", MD5Utils.generateHourlyToken());
                params.put("jid", "" + jokes.get(getLayoutPosition()).getId());
                params.put("uid", SpUtils.getUserId(context));
                params.put("point", rewardPoint);
                params.put("token", SpUtils.getToken(context));
                OkHttpUtils.post("http://open.jokes.example/android/reward").params(params).execute(new StringCallback() {
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable
                            Exception e) {
                        super.onError(isFromCache, call, response, e);
                        if (e != null)
                            e.printStackTrace();
                        Toast.makeText(context, "打赏失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        Toast.makeText(context, "打赏成功", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

            }
        }

        /**
         * Shows the amount followed by the currency unit. All six buttons are reset to the plain
         * background before the tapped one is highlighted, so only one ever appears selected.
         */
        final void selectRewardAmount(View btn, String value) {
            rewardPoint = value;
            countText.setText(value + "元");
            btnFive.setBackgroundResource(R.drawable.reward_text_bg);
            btnTen.setBackgroundResource(R.drawable.reward_text_bg);
            btnTwenty.setBackgroundResource(R.drawable.reward_text_bg);
            btnThirty.setBackgroundResource(R.drawable.reward_text_bg);
            btnForty.setBackgroundResource(R.drawable.reward_text_bg);
            btnFifty.setBackgroundResource(R.drawable.reward_text_bg);
            btn.setBackgroundResource(R.drawable.reward_btn_bg);
        }


    }
}
