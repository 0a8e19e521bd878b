/*
 * Shows a list of joke items in a RecyclerView, building each row's content by type: HTML text, a
 * Glide image that downloads itself when tapped, or an embedded iframe video in a WebView resized
 * to the screen width. Binding also fills the author, reward, time, title and tags, and reconciles
 * the vote and comment counts with the records kept in MibeTroDao. The inner ItemHolder handles
 * row clicks: votes, sharing, the comment screen, and a menu whose reward and report dialogs post
 * to the server. Successful posts update the shared jokes list and call notifyItemChanged. The
 * webViews and webHtmlCache maps, keyed by activePosition, track the one video last touched so
 * that detaching it or pauseWebViews can stop it. The context must be a DynamicDetailActivity, and
 * setTopButton must be called before the first bind.
 */
package com.mibetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.mibetro.activity.DynamicDetailActivity;
import com.mibetro.activity.JokesCommentActivity;
import com.mibetro.activity.TagDetailsActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Every row uses ItemHolder, so holders received by the overridden methods are cast to it without
 * a type check.
 */
public class MyJokesDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds at most one entry: the WebView the user last pressed, keyed by its adapter position.
     * Both maps are cleared before each put.
     */
    final Map<Integer, WebView> webViews;
    private DynamicDetailActivity activity;
    List<JokeItem> jokes = new ArrayList<>();
    Context context;
    private int zanCount;
    private int caiCount;
    /**
     * Parallel to webViews: holds the exact markup loaded into that WebView, so the page can be
     * reloaded from the same HTML.
     */
    final Map<Integer, String> webHtmlCache;
    private RecyclerView.ViewHolder detachedHolder;
    WindowManager windowManager;
    View scanView;
    private final Animation shakeAnimation;
    private static final String BODY_OPEN_TAG = "<body style='margin:0;padding:0;'>";
    private static final String BODY_CLOSE_TAG = "</body>";
    /**
     * Adapter position of the video last touched; set only on ACTION_DOWN and compared against
     * positions on detach.
     */
    int activePosition;

    /**
     * Scratch list reused by every video bind for the numbers found in an iframe style attribute;
     * it is cleared before each parse.
     */
    private List<String> numberValues = new ArrayList<>();
    /**
     * Falls back to a fixed path when external storage is not in the mounted state.
     */
    private static final String sdcardPath = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ?
            Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
    private static final String savePath = sdcardPath + "/KaiXinDuanZi/";
    /**
     * Overwritten on every bind, so it refers to the row being bound only while onBindViewHolder
     * runs.
     */
    private ItemHolder currentHolder;
    private int currentType;
    private NiftyDialogBuilder dialogBuilder;
    private EffectsType effectType;
    private ImageView cacheImageView;
    private TextView rewardCountView;
    private TextView headerText;
    private LinearLayout placeholderLayout;
    private ImageView placeholderImageView;
    private TextView placeholderText;
    private ImageButton topButton;
    final MibeTroDao dao;

    public MyJokesDetailAdapter(Context context) {
        this.context = context;
        dao = new MibeTroDao(context);
        webViews = new HashMap<>();
        webHtmlCache = new HashMap<>();
        // The shake animation is loaded once and shared by every reward dialog the holders open.
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
    }

    /**
     * Copies the items into the adapter's own list, so the caller's list can change afterwards
     * without affecting the rows. Null or empty input leaves the adapter empty, and the whole list
     * is always redrawn.
     */
    public void setJokes(List<JokeItem> jokes) {
        this.jokes.clear();
        if (jokes != null && jokes.size() > 0) {
            this.jokes.addAll(jokes);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Must be called before any row is bound, because onBindViewHolder sets this button's
     * visibility without a null check.
     */
    public void setTopButton(ImageButton topButton) {
        this.topButton = topButton;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves all joke types; the type-specific view is added to its content frame
        // during binding.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tagdetail_recycleviewitem, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Shown while rows past index 10 are being bound. For example, binding position 11 shows
        // it and binding position 10 hides it again, so the state follows whichever row was bound
        // last.
        if (position > 10) {
            topButton.setVisibility(View.VISIBLE);
        } else {
            topButton.setVisibility(View.GONE);
        }
        // Throws ClassCastException if the adapter was built with any other context.
        activity = (DynamicDetailActivity) context;
        currentHolder = (ItemHolder) holder;
        // A recycled holder still carries the previous item's text, image or WebView, so the frame
        // is emptied before new content is added.
        if (currentHolder.contentFrame.getChildCount() > 0) {
            currentHolder.contentFrame.removeAllViews();
        }
        // 默认状态
        currentHolder.likeLayout.setEnabled(true);
        // A recycled holder may come from an item already voted on, with both layouts disabled;
        // they are re-enabled here and disabled again below only if the dao holds a vote record.
        currentHolder.unlikeLayout.setEnabled(true);
        currentHolder.tipsText.setVisibility(View.GONE);

        // type_id 1 is text, 2 is an image and 3 is a video; any other value leaves the content
        // frame empty.
        currentType = jokes.get(position).getType_id();
        switch (currentType) {
            case 1:
                TextView textView = new TextView(context);
                textView.setLineSpacing(3, 1.2f);
                // The joke text is parsed as HTML, so tags in it render as formatting rather than
                // appearing as literal text.
                textView.setText(Html.fromHtml(jokes.get(position).getText()));
                currentHolder.contentFrame.addView(textView);


                break;
            case 2:
                Log.d("xyz", Build.VERSION.RELEASE + "手机系统的版本");
                final ImageView imageView = new ImageView(context);
                // Full width with wrap_content height plus adjustViewBounds lets the image keep
                // its aspect ratio.
                LinearLayout.LayoutParams imageParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(imageParams);
                imageParams.gravity = Gravity.CENTER;
                imageView.setAdjustViewBounds(true);

                // The FrameLayout stacks this layout over the image, so the centred GIF badge sits
                // in the middle of the picture.
                RelativeLayout layout = new RelativeLayout(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                layout.setLayoutParams(layoutParams);

                ImageView gifImageView = new ImageView(context);
                RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                gifImageView.setLayoutParams(gifParams);
                gifParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                gifImageView.setImageResource(R.mipmap.ic_gif);
                gifImageView.setVisibility(View.GONE);
                layout.addView(gifImageView);

                final String imageUrl = jokes.get(position).getImage();
                String oImage = jokes.get(position).getOimage();
                // A URL containing ".gif" shows the badge and loads the oimage URL instead of
                // image. The tap-to-save below still downloads the image URL.
                if (imageUrl.contains(".gif")) {
                    gifImageView.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(oImage)
                            .placeholder(R.mipmap.ic_default)
                            .fitCenter()
                            .into(imageView);
                    gifImageView.setClickable(false);
                } else {
                    // The height string must be an integer, or parseInt throws. For example,
                    // "1500" gets CENTER_CROP with no fitCenter, while "800" gets fitCenter.
                    if (Integer.parseInt(jokes.get(position).getHeight()) > 1000) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Glide.with(context)
                                .load(imageUrl)
                                .placeholder(R.mipmap.ic_default)
                                .into(imageView);
                    } else {

                        Glide.with(context)
                                .load(imageUrl)
                                .placeholder(R.mipmap.ic_default)
                                .fitCenter()
                                .into(imageView);
                    }
                }

                currentHolder.contentFrame.addView(imageView);
                currentHolder.contentFrame.addView(layout);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 保存图片到本地
                        String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                        // The download and its toast and media-scan broadcast are handled by
                        // SaveImageCallBack.
                        OkHttpUtils.get(imageUrl).execute(new SaveImageCallBack(MyJokesDetailAdapter.this, fileName));
                    }
                });

                break;
            case 3:
                // Wrapping the markup in a zero-margin body removes the WebView's default page
                // margin around the iframe.
                String content = BODY_OPEN_TAG + jokes.get(position).getMvideo() + BODY_CLOSE_TAG;
                // 取视频的宽度，高度
                Document document = Jsoup.parse(content);
                // The mvideo markup must contain an iframe, because the result of first() is used
                // without a null check.
                Element element = document.select("iframe").first();
                String style = element.attr("style");
                String width;
                String height;
                // With no style attribute, the size comes from the width and height attributes.
                // Otherwise every number in the style is collected in order of appearance.
                if (TextUtils.isEmpty(style)) {
                    width = element.attr("width");
                    height = element.attr("height");
                } else {
                    Pattern pattern = Pattern.compile("[0-9\\.]+");
                    Matcher matcher = pattern.matcher(style);
                    numberValues.clear();
                    while (matcher.find()) {
                        String group = matcher.group();
                        numberValues.add(group);

                    }
                    // The style needs at least two numbers. For example,
                    // "width:560px;height:315px" gives width 560 and height 315, and
                    // "height:315px;width:560px" gives the same pair the other way round.
                    if (style.startsWith("width")) {
                        width = numberValues.get(0);
                        height = numberValues.get(1);
                    } else {
                        width = numberValues.get(1);
                        height = numberValues.get(0);
                    }
                }
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                final float screenWidth = dm.widthPixels;

                // The target width is the screen width converted by CommonUtil.px2dp, less 30. For
                // example, if that conversion gives 360, the video is 330 wide.
                final float videoWidth = CommonUtil.px2dp(context, screenWidth) - 30;
                // Both values must look like plain decimals, such as "560" or "56.5". A value like
                // "100%" fails, which makes the ratio 0, the computed height 0 and skips the
                // rewrite below.
                boolean sized = width.matches("\\d*\\.?\\d+") && height.matches("\\d*\\.?\\d+");
                float hwProportion = sized ? Float.parseFloat(height) / Float.parseFloat(width) : 0;
                // For example, 560x315 gives a ratio of 0.5625, and a 330 width then gives a
                // height of 185.625.
                final float videoHeight = videoWidth * hwProportion;

                final WebView webView = new WebView(context);
                webView.setBackgroundResource(R.mipmap.ic_default);
                if (sized) {
                    // Only the original value that follows "width=" or "width:" after whitespace,
                    // a semicolon or a quote is replaced, so "max-width" is left alone. The
                    // lookahead stops "56" from matching the start of "560". The float is written
                    // in Java's form, such as "330.0".
                    content = content.replaceAll("([\\s;\"']width\\s*[=:]\\s*[\"']?)" + Pattern.quote(width) + "(?![0-9.])", "$1" + videoWidth);
                    // Same replacement for height, so attribute-style and CSS-style sizes are both
                    // rewritten while keeping the original ratio.
                    content = content.replaceAll("([\\s;\"']height\\s*[=:]\\s*[\"']?)" + Pattern.quote(height) + "(?![0-9.])", "$1" + videoHeight);
                }
                // Stores the resized markup back on the item. A later bind of the same item parses
                // these new numbers, which give the same ratio.
                jokes.get(position).setMvideo(content);
                // Captured as a final copy so the touch listener can cache exactly what was
                // loaded.
                final String newContent = content;
                webView.loadDataWithBaseURL(null, newContent, "text/html", "utf-8", null);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.setWebChromeClient(new WebChromeClient());
                currentHolder.contentFrame.addView(webView);

                webView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On ACTION_DOWN this video becomes the only tracked one. Returning false
                        // leaves the touch to the WebView, so the player still receives it.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            activePosition = position;
                            webViews.clear();
                            webHtmlCache.clear();
                            webViews.put(activePosition, webView);
                            webHtmlCache.put(activePosition, newContent);
                        }
                        return false;
                    }
                });

                break;
        }
        // The avatar URL is the server host followed by the user's headimg path.
        Glide.with(context)
                .load("http://www.app.example" + jokes.get(position).getUser().getHeadimg())
                .into(currentHolder.userIcon);
        currentHolder.userNameText.setText(jokes.get(position).getUser().getUsername());
        currentHolder.rewardText.setText("打赏" + "(" + jokes.get(position).getReward() + ")");
        currentHolder.updateTimeText.setText(jokes.get(position).getCreated_at());

        currentHolder.titleText.getPaint().setFakeBoldText(true);
        currentHolder.titleText.setText(jokes.get(position).getTitle());

        // Made final for the click listener. Inside it, position is the index of the tapped tag,
        // which shadows the row position, so tags.get(position) picks that tag.
        final List<JokeItem.Tags> tags = jokes.get(position).getTags();
        if (tags != null && tags.size() > 0) {
            ArrayList<String> tagNames = new ArrayList<>();
            for (JokeItem.Tags t : tags) {
                tagNames.add(t.getName());
            }
            // The group is emptied first so a recycled holder does not keep the previous item's
            // tags alongside the new ones.
            if (currentHolder.tagGroup.getChildCount() > 0) {
                currentHolder.tagGroup.removeAllViews();
            }
            currentHolder.tagGroup.setTextViews(tagNames);
            currentHolder.tagGroup.setOnMultipleTVItemClickListener(new MultipleTextViewGroup.OnMultipleTVItemClickListener() {
                @Override
                public void onMultipleTVItemClick(View view, int position) {
                    Intent intent = new Intent(context, TagDetailsActivity.class);
                    intent.putExtra("tagId", tags.get(position).getId() + "");
                    intent.putExtra("tagName", tags.get(position).getName());
                    context.startActivity(intent);
                }
            });
        } else {
            // Items with no tags leave the tag area empty, even on a recycled holder.
            currentHolder.tagGroup.removeAllViews();
        }
        zanCount = jokes.get(position).getZan();
        caiCount = jokes.get(position).getCai();

        // A stored joke_zan record means this device has already voted, so both layouts are
        // locked. For example, if the server says 7 while the stored count is 8, the shown count
        // rises by one to 8.
        if (dao.hasRecord("joke_zan", jokes.get(position).getId())) {
            currentHolder.likeButton.setSelected(true);
            //已经点过不能再点
            currentHolder.unlikeLayout.setEnabled(false);
            currentHolder.likeLayout.setEnabled(false);

            if (jokes.get(position).getZan() < dao.getCount("joke_zan", jokes.get(position).getId())) {
                jokes.get(position).setZan(jokes.get(position).getZan() + 1);
            }
        } else {
            currentHolder.likeButton.setSelected(false);
        }
        if (dao.hasRecord("joke_cai", jokes.get(position).getId())) {
            currentHolder.unlikeButton.setSelected(true);
            //已经点过不能再点
            currentHolder.likeLayout.setEnabled(false);
            currentHolder.unlikeLayout.setEnabled(false);
            // The unlike count is raised to the stored value. For example, a server count of 3
            // with a stored 5 shows 5.
            if (jokes.get(position).getCai() < dao.getCount("joke_cai", jokes.get(position).getId())) {
                jokes.get(position).setCai(dao.getCount("joke_cai", jokes.get(position).getId()));
            }
        } else {
            currentHolder.unlikeButton.setSelected(false);
        }
        // The comment count shown is the larger of the server count and the stored count. For
        // example, 2 from the server and 4 stored shows 4.
        if (dao.hasRecord("joke_comment", jokes.get(position).getId())) {
            int comment_sql = dao.getCount("joke_comment", jokes.get(position).getId());
            if (jokes.get(position).getComct() < comment_sql) {
                jokes.get(position).setComct(comment_sql);
            }
        }


        // The counts are written after reconciliation, so the text reflects any values raised
        // above.
        currentHolder.likeCountText.setText(jokes.get(position).getZan() + "");
        currentHolder.unlikeCountText.setText(jokes.get(position).getCai() + "");
        currentHolder.commentCountText.setText(jokes.get(position).getComct() + "");
    }

    @Override
    public int getItemCount() {
        return jokes.size();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Records the last detached holder.
        detachedHolder = holder;

        super.onViewDetachedFromWindow(holder);
        int layoutPosition = holder.getLayoutPosition();
        // Only the tracked video reacts. Reloading its own cached markup replaces the page, so a
        // playing iframe stops once it scrolls off, and the tracking is then cleared.
        if (activePosition == layoutPosition) {
            if (webViews.get(activePosition) != null && webHtmlCache.get(activePosition) != null) {
                webViews.get(activePosition).loadDataWithBaseURL(null, webHtmlCache.get(activePosition), "text/html", "utf-8", null);
                webViews.clear();
                webHtmlCache.clear();
            }
        }
    }

    /**
     * Calls onPause on the tracked WebView and forgets it. It does nothing if no video has been
     * touched since the maps were last cleared.
     */
    public void pauseWebViews() {
        if (webViews.get(activePosition) != null && webHtmlCache.get(activePosition) != null) {
            webViews.get(activePosition).onPause();
            webViews.clear();
            webHtmlCache.clear();
        }
    }

    //自定义的ViewHolder，持有每个Item的的所有界面元素
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tipsText;
        private CircleImageView userIcon;
        private TextView userNameText;
        TextView rewardText;
        private TextView updateTimeText;
        private TextView titleText;
        private FrameLayout contentFrame;
        private MultipleTextViewGroup tagGroup;
        private LinearLayout likeLayout;
        private LinearLayout unlikeLayout;
        private LinearLayout shareLayout;
        private LinearLayout commentLayout;
        TextView likeCountText;
        TextView unlikeCountText;
        private TextView commentCountText;
        /**
         * Opens the menu with the reward and report entries for this row.
         */
        private final ImageView moreButton;
        private ImageButton likeButton;
        private ImageButton unlikeButton;
        private ImageButton shareButton;
        private ImageButton commentButton;

        /**
         * The listeners read getLayoutPosition when clicked, so they act on whatever item the
         * recycled holder shows at that moment, not the item shown when the holder was created.
         */
        public ItemHolder(View itemView) {
            super(itemView);

            tipsText = (TextView) itemView.findViewById(R.id.tv_tips);
            userIcon = (CircleImageView) itemView.findViewById(R.id.user_icon);
            userNameText = (TextView) itemView.findViewById(R.id.tv_name);
            rewardText = (TextView) itemView.findViewById(R.id.tv_reward);
            updateTimeText = (TextView) itemView.findViewById(R.id.tv_update_time);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentFrame = (FrameLayout) itemView.findViewById(R.id.ll_content);
            tagGroup = (MultipleTextViewGroup) itemView.findViewById(R.id.multiple_text_view);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.rl_like);
            unlikeLayout = (LinearLayout) itemView.findViewById(R.id.rl_unlike);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.rl_share);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.rl_comment);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_like_count);
            unlikeCountText = (TextView) itemView.findViewById(R.id.tv_unlike_count);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);
            moreButton = (ImageView) itemView.findViewById(R.id.iv_more);

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActionDialog();

                }
            });

            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OtherPersonalActivity.class);
                    intent.putExtra("user", jokes.get(getLayoutPosition()).getUser());
                    context.startActivity(intent);
                }
            });

            // Tapping the body opens the comment screen without the isComment extra.
            itemView.findViewById(R.id.ll_body).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentActivity(false);
                }
            });

            likeLayout.setOnClickListener(this);
            unlikeLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);

            commentLayout.setOnClickListener(this);
            // The buttons are looked up after the listeners are attached. That is fine, because
            // onClick reads them only when a click arrives, after the constructor has finished.
            likeButton = (ImageButton) itemView.findViewById(R.id.ib_like);

            unlikeButton = (ImageButton) itemView.findViewById(R.id.ib_unlike);
            shareButton = (ImageButton) itemView.findViewById(R.id.ib_share);
            commentButton = (ImageButton) itemView.findViewById(R.id.ib_comment);
        }

        /**
         * The whole JokeItem travels as a Serializable under "joke". The isComment extra is added
         * only when the flag is true.
         */
        private void openCommentActivity(boolean comment) {
            Intent intent = new Intent(context, JokesCommentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("joke", jokes.get(getLayoutPosition()));
            intent.putExtras(bundle);
            if (comment) {
                intent.putExtra("isComment", true);
            }
            context.startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_like://喜欢
                    // A vote is sent only when neither button is selected, so repeat taps do
                    // nothing. Both layouts stay disabled after sending and are enabled again only
                    // by a bind that finds no dao record.
                    unlikeLayout.setEnabled(false);
                    if (!likeButton.isSelected() && !unlikeButton.isSelected()) {
                        likeButton.setSelected(true);
                        unlikeLayout.setEnabled(false);
                        likeLayout.setEnabled(false);
                        //发送点赞请求
                        sendVote(true);

                    }
                    break;

                case R.id.rl_unlike://踩
                    likeLayout.setEnabled(false);
                    if (!unlikeButton.isSelected() && !likeButton.isSelected()) {
                        unlikeButton.setSelected(true);
                        likeLayout.setEnabled(false);
                        unlikeLayout.setEnabled(false);
                        //发送请求
                        sendVote(false);
                    }

                    break;

                case R.id.rl_comment://进入详情页
                    // Clicks the comment button programmatically, then opens the comment screen
                    // with isComment set to true.
                    commentButton.performClick();
                    openCommentActivity(true);
                    break;

                case R.id.rl_share://分享

                    // The share board offers these five platforms in this order.
                    SHARE_MEDIA[] shareMedia = new SHARE_MEDIA[]{
                            SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.QQ,
                            SHARE_MEDIA.SINA,
                            SHARE_MEDIA.QZONE,};
                    ShareAction shareAction = new ShareAction((Activity) context);
                    shareAction.setDisplayList(shareMedia);
                    shareAction.setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            // The shared link is built from the joke id. An empty title cancels
                            // the share.
                            String url = "http://www.app.example/" + "joke/" + jokes.get(getLayoutPosition()).getId();
                            String title = jokes.get(getLayoutPosition()).getTitle();
                            String description = "这里是开心段子，这个短子非你莫属！";

                            if (url.isEmpty() || title.isEmpty()) {
                                return;
                            }
                            // A fresh ShareAction is built for the platform the user picked,
                            // carrying a web link with the title, description and the app logo as
                            // thumbnail.
                            ShareAction shareAction = new ShareAction((Activity) context);
                            UMWeb umWeb = new UMWeb(url);
                            umWeb.setTitle(title);
                            if (TextUtils.isEmpty(description)) {
                                description = url;
                            }
                            umWeb.setDescription(description);
                            umWeb.setThumb(new UMImage(context, R.mipmap.logo));

                            shareAction.setPlatform(share_media);
                            shareAction.setCallback(shareListener);
                            //share_media为枚举，是各分享的平台媒体
                            shareAction.withMedia(umWeb).share();
                        }
                    });
                    shareAction.open();
                    break;
            }
        }


        /**
         * Share results, errors and cancellations are ignored.
         */
        UMShareListener shareListener = new UMShareListener() {

            @Override
            public void onResult(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };


        /**
         * 请求喜欢或者不喜欢接口
         *
         * @param isZan true 赞 false 踩
         */
        private void sendVote(final boolean isZan) {
            RequestParams params = new RequestParams();
            String data;
            if (isZan) {
                // The vote payload is a one-letter prefix plus the joke id. For example, a like on
                // id 42 sends "z42", and an unlike sends "c42".
                data = "z" + jokes.get(getLayoutPosition()).getId();
            } else {
                data = "c" + jokes.get(getLayoutPosition()).getId();
            }
            params.put("data", data);
            String skey = MD5Utils.generateHourlyToken();
            params.put("skey", skey);
            // The position is captured before the request, so the callback updates the item that
            // was voted on.
            final int position = getLayoutPosition();

            OkHttpUtils.post("http://open.app.example/android/dianzc")
                    .params(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject object = new JSONObject(s);
                                // On success the count rises by one and is saved to the dao.
                                // notifyItemChanged then rebinds the row, which finds the record
                                // and keeps the layouts locked. Non-JSON input or a missing
                                // "success" key is only logged.
                                if (object.getInt("success") == 1) {
                                    if (isZan) {
                                        jokes.get(position).setZan(jokes.get(position).getZan() + 1);
                                        dao.saveCount("joke_zan", jokes.get(position).getId(), jokes.get(position).getZan());
                                    } else {
                                        jokes.get(position).setCai(jokes.get(position).getCai() + 1);
                                        dao.saveCount("joke_cai", jokes.get(position).getId(), jokes.get(position).getCai());
                                    }

                                    MyJokesDetailAdapter.this.notifyItemChanged(position);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * 主界面Dialog
         */
        final void showActionDialog() {
            // All three dialogs share the holder's dialog field, so each open replaces the
            // reference, and later dismiss calls act on the dialog built most recently.
            dialog = NiftyDialogBuilder.getInstance(context);
            effectType = EffectsType.SlideBottom;
            dialog.withTitle(null)
                    .isCancelableOnTouchOutside(true)
                    .withDuration(500)
                    .withEffect(effectType)
                    .setCustomView(R.layout.layout_dialog_pic, context)
                    .show();

            // 点击打赏
            TextView takePhotoView = (TextView) dialog.findViewById(R.id.tv_take_photo);
            // The picture dialog layout is reused, with its two entries relabelled as reward and
            // report.
            takePhotoView.setText("打赏");
            takePhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRewardDialog();
                }
            });

            // 点击举报
            TextView albumView = (TextView) dialog.findViewById(R.id.tv_album);
            albumView.setText("举报");
            albumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReportDialog();
                }
            });

            dialog.findViewById(R.id.tv_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
        }

        /**
         * 举报dialog
         */
        final void showReportDialog() {
            dialog = NiftyDialogBuilder.getInstance(context);
            effectType = EffectsType.Fadein;
            dialog.withTitle(null)
                    .isCancelableOnTouchOutside(true)
                    .withDuration(500)
                    .withEffect(effectType)
                    .setCustomView(R.layout.layout_dialog_warn, context)
                    .show();

            // All four report reasons run the same submitReport, so the request is identical
            // whichever is chosen.
            dialog.findViewById(R.id.tv_cheat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitReport();
                }
            });

            dialog.findViewById(R.id.tv_erotic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitReport();
                }
            });

            dialog.findViewById(R.id.tv_reaction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitReport();
                }
            });

            dialog.findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitReport();
                }
            });

        }

        /**
         * 提交举报信息
         */
        final void submitReport() {
            // The report dialog closes before posting. The post sends the joke id, user id, skey,
            // type "3" and token. A successful reply is ignored, and only a failure shows a toast.
            dialog.dismiss();
            RequestParams reportParams = new RequestParams();
            reportParams.put("id", jokes.get(getLayoutPosition()).getId() + "");
            reportParams.put("uid", SpUtils.getUserId(context));
            reportParams.put("skey", MD5Utils.generateHourlyToken());
            reportParams.put("type", "3");
            reportParams.put("token", SpUtils.getToken(context));
            OkHttpUtils.post("http://open.app.example/android/audit")
                    .params(reportParams)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(context, "举报失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        /**
         * 打赏Dialog
         */
        final void showRewardDialog() {
            // Collects the six amount buttons so that sendReward can shake one of them when no
            // amount has been picked. It is filled before any click can arrive.
            final List<View> rewards = new ArrayList<>();
            dialog = NiftyDialogBuilder.getInstance(context);
            effectType = EffectsType.Fadein;
            dialog.withTitle(null)
                    .withDialogColor("#FFFFFF")
                    .isCancelableOnTouchOutside(true)
                    .withDuration(500)
                    .withEffect(effectType)
                    .setCustomView(R.layout.layout_dialog_reward, context)
                    .show();

            // These dialog views are kept in holder fields so that selectRewardAmount and the
            // reward callback can update them later.
            rewardCountView = (TextView) dialog.findViewById(R.id.tv_count);
            sadFace = (ImageView) dialog.findViewById(R.id.iv_sad_face);
            smileFace = (ImageView) dialog.findViewById(R.id.iv_smile_face);
            optionsLayout = (LinearLayout) dialog.findViewById(R.id.ll_options);
            rewardTipsView = (TextView) dialog.findViewById(R.id.tv_tips);

            fiveButton = (TextView) dialog.findViewById(R.id.btn_five);
            tenButton = (TextView) dialog.findViewById(R.id.btn_ten);
            twentyButton = (TextView) dialog.findViewById(R.id.btn_twenty);
            thirtyButton = (TextView) dialog.findViewById(R.id.btn_thirty);
            fortyButton = (TextView) dialog.findViewById(R.id.btn_forty);
            fiftyButton = (TextView) dialog.findViewById(R.id.btn_fifty);

            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendReward(rewards);
                }
            });
            fiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(fiveButton, "5");
                }
            });
            tenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(tenButton, "10");
                }
            });
            twentyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(twentyButton, "20");
                }
            });
            thirtyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(thirtyButton, "30");
                }
            });
            fortyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(fortyButton, "40");
                }
            });
            fiftyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRewardAmount(fiftyButton, "50");
                }
            });

            rewards.add(fiveButton);
            rewards.add(tenButton);
            rewards.add(twentyButton);
            rewards.add(thirtyButton);
            rewards.add(fortyButton);
            rewards.add(fiftyButton);
        }

        /**
         * Null until an amount is picked. It lives on the holder, so a later reward dialog opened
         * from the same holder keeps the previous choice.
         */
        String rewardAmount;

        /**
         * Resets all six backgrounds, then highlights the tapped button. For example, tapping
         * twenty stores "20" and shows "20元".
         */
        final void selectRewardAmount(View view, String rewardCount) {
            rewardAmount = rewardCount;
            rewardCountView.setText(rewardCount + "元");
            fiveButton.setBackgroundResource(R.drawable.reward_text_bg);
            tenButton.setBackgroundResource(R.drawable.reward_text_bg);
            twentyButton.setBackgroundResource(R.drawable.reward_text_bg);
            thirtyButton.setBackgroundResource(R.drawable.reward_text_bg);
            fortyButton.setBackgroundResource(R.drawable.reward_text_bg);
            fiftyButton.setBackgroundResource(R.drawable.reward_text_bg);
            view.setBackgroundResource(R.drawable.reward_btn_bg);
        }

        private TextView fiveButton;
        private TextView tenButton;
        private TextView twentyButton;
        private TextView thirtyButton;
        private TextView fortyButton;
        private TextView fiftyButton;

        private void sendReward(List<View> buttons) {
            if (TextUtils.isEmpty(rewardAmount)) {
                Toast.makeText(context, "大爷你到底要赏多少", Toast.LENGTH_SHORT).show();
                // nextInt(6) returns 0 to 5, which matches the six buttons added to the list, so a
                // random one shakes.
                buttons.get(new Random().nextInt(6)).startAnimation(shakeAnimation);
            } else {
                RequestParams params = new RequestParams();
                String skey = MD5Utils.generateHourlyToken();
                params.put("skey", skey);
                params.put("jid", jokes.get(getLayoutPosition()).getId() + "");
                params.put("uid", SpUtils.getUserId(context));
                params.put("point", rewardAmount);
                params.put("token", SpUtils.getToken(context));
                // Captured before posting so the callback updates the rewarded item.
                final int position = getLayoutPosition();

                OkHttpUtils.post("http://open.app.example/android/reward")
                        .params(params)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    JSONObject object = new JSONObject(s);
                                    if (object.getInt("success") == 1) {
                                        // The reward count rises by one per reward, whatever
                                        // amount was sent. For example, 3 becomes 4 whether the
                                        // amount was 5 or 50.
                                        jokes.get(position).setReward(jokes.get(position).getReward() + 1);

                                        MyJokesDetailAdapter.this.notifyItemChanged(position);

                                        // Switches the open dialog to its success state by hiding
                                        // the options and the sad face and showing an animated
                                        // smile.
                                        optionsLayout.setVisibility(View.GONE);
                                        sadFace.setVisibility(View.GONE);
                                        smileFace.setVisibility(View.VISIBLE);
                                        rewardTipsView.setText("打赏成功");
                                        rewardCountView.setVisibility(View.GONE);
                                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
                                        smileFace.startAnimation(animation);
                                        // Restores the default views when the dialog closes, so
                                        // the next reward dialog opens in its normal state.
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                sadFace.setVisibility(View.VISIBLE);
                                                smileFace.setVisibility(View.GONE);
                                                rewardCountView.setVisibility(View.VISIBLE);
                                                optionsLayout.setVisibility(View.VISIBLE);
                                            }
                                        });

                                    } else {
                                        // Any value of "success" other than 1 shows the server's
                                        // msg text.
                                        Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }


        ImageView smileFace;
        ImageView sadFace;
        TextView rewardTipsView;
        LinearLayout optionsLayout;
        NiftyDialogBuilder dialog;
    }
}
