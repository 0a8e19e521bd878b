/*
 * Shows one joke in full with its comment list below it, and lets the user comment, vote, share,
 * report, reward the author and open pictures full size. onCreate reads the JokeItem from the
 * intent and collects its tag names. initViews then inflates the list header, fills it through
 * bindArticle, attaches the comment adapter and calls loadComments. Pulling to refresh or tapping
 * the error view resets pageIndex to 0 and reloads. Votes are stored in MibeTroDao under
 * "joke_zan" and "joke_cai", so a recorded vote disables both buttons when the page is reopened.
 * The dialog field is shared by the more, report and reward dialogs, and overlayView with
 * windowManager hold the full-size picture window that the static nested listeners open and close.
 */
package com.mibetro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallBack;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.adapter.JokeCommentListAdapter;
import com.mibetro.app.App;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.dao.MibeTroDao;
import com.mibetro.dialog.EffectsType;
import com.mibetro.dialog.NiftyDialogBuilder;
import com.mibetro.model.JokeCheckBean;
import com.mibetro.model.JokeCommentBean;
import com.mibetro.model.JokeItem;
import com.mibetro.utils.CommonUtil;
import com.mibetro.utils.NetworkUtils;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.MultipleTextViewGroup;
import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own click listener for the header and send button, its own tag-click listener and
 * its own share listener, although the share board reports to shareListener instead.
 */
public class JokeDetailsActivity extends BaseActivity implements View.OnClickListener, MultipleTextViewGroup.OnMultipleTVItemClickListener, UMShareListener {
    ListView commentListView;
    private View headerView;
    View footerView;
    private CircleImageView userIcon;
    private TextView userNameText;
    TextView rewardText;
    private ImageView moreImage;
    private TextView updateTimeText;
    private TextView titleText;
    private LinearLayout contentLayout;
    private TextView contentText;
    ImageView picImage;
    private ImageView gifImage;
    private WebView webView;
    private MultipleTextViewGroup tagGroup;
    private LinearLayout likeLayout;
    private LinearLayout unlikeLayout;
    private LinearLayout shareLayout;
    private LinearLayout commentLayout;
    TextView likeCountText;
    TextView unlikeCountText;
    private TextView shareCountText;
    TextView commentCountText;
    private ImageButton unlikeButton;
    private ImageButton likeButton;
    private ImageButton shareButton;
    private ImageButton commentButton;
    JokeCommentListAdapter adapter;
    List<JokeCommentBean.CommentDataBean> comments;
    /**
     * Comments currently shown. It is cleared when a page-0 response arrives, prepended to by
     * CommentCallback, and indexed by list position minus one in the item click handler.
     */
    List<JokeCommentBean.CommentDataBean> commentItems;
    /**
     * Page sent by loadComments. Every refresh path resets it to 0, and a page-0 response replaces
     * commentItems rather than adding to it.
     */
    int pageIndex = 0;
    AppCompatEditText commentInput;
    private Button sendButton;
    private ImageView loadingImage;
    /**
     * Taken from the "isComment" extra. When true, the input gets focus as soon as the views
     * exist.
     */
    boolean isCommentMode;
    /**
     * Shared by showMoreDialog, showReportDialog and showRewardDialog. Each one reassigns it from
     * NiftyDialogBuilder.getInstance, and the click handlers dismiss whatever it holds at that
     * moment.
     */
    NiftyDialogBuilder dialog;
    private EffectsType effectType;
    ImageView sadFaceImage;
    ImageView smileFaceImage;
    LinearLayout optionsLayout;
    TextView tipsText;
    JokeItem joke;
    private TextView fiveButton;
    private TextView tenButton;
    private TextView twentyButton;
    private TextView thirtyButton;
    private TextView fortyButton;
    private TextView fiftyButton;
    /**
     * Label of the last reward button pressed, such as "20". Empty or null means nothing is
     * chosen, and confirm then refuses to send.
     */
    String rewardAmount;
    Animation shakeAnimation;
    private TextView countText;
    MibeTroDao dao;
    /**
     * Either ".gif" or ".jpg". bindArticle sets it for picture jokes, and it becomes the suffix of
     * the saved file's name.
     */
    String imageExtension;
    WindowManager windowManager;
    /**
     * The full-size picture window. It is non-null while attached to windowManager and is set back
     * to null whenever it is removed.
     */
    View overlayView;
    private String mediaContent;
    private boolean loadingFlag;
    /**
     * Tag names in the same order as joke.getTags(). It stays null when the joke has no tags.
     */
    private ArrayList<String> tagNames;
    int jokeId;
    private int jokeType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joke_details);
        dao = new MibeTroDao(this);
        // The "joke" extra must be present, because every later step reads from it.
        joke = (JokeItem) getIntent().getSerializableExtra("joke");
        isCommentMode = getIntent().getBooleanExtra("isComment", false);
        jokeId = joke.getId();
        jokeType = joke.getType_id();
        // For jokes that are neither text nor picture, this HTML is what the web view shows.
        mediaContent = joke.getMvideo();
        //获取Tag标签
        List<JokeItem.Tags> tags = joke.getTags();
        // Built before initViews, because bindArticle hands tagNames to the tag group.
        if (tags != null && tags.size() > 0) {
            tagNames = new ArrayList<>();
            for (JokeItem.Tags tag : tags) {
                tagNames.add(tag.getName());
            }
        }
        // Loaded before the views exist, so the reward dialog can shake a button at any time.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        // Must exist before initViews, because initViews calls loadComments and its callback adds
        // to this list.
        commentItems = new ArrayList<>();
        initViews();
        // Runs after initViews, because commentInput is only looked up there.
        if (isCommentMode) {
            commentInput.requestFocus();
            toggleKeyboard();
        }
    }


    private void initViews() {
        initTitleBar("评论");
        // refreshLayout, errorView and loadingView are not declared in this class; they come from
        // BaseActivity.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                // A pull in either direction restarts from page 0, so the list is replaced rather
                // than extended.
                pageIndex = 0;
                loadComments();
            }
        });

        // no network view
        errorView = findViewById(R.id.no_network_view);
        loadingView = findViewById(R.id.load_progress_bar);
        loadingView.setBackgroundColor(Color.WHITE);
        // Tapping the no-network view retries the first page.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 0;
                loadComments();
            }
        });

        commentListView = (ListView) findViewById(R.id.list_comment);

        // Header and footer are inflated without a parent; only the header is added to the list
        // here.
        headerView = View.inflate(this, R.layout.list_joke_comment_header, null);
        footerView = View.inflate(this, R.layout.list_joke_comment_footer, null);

        headerView.findViewById(R.id.rl_head).setOnClickListener(this);
        userIcon = (CircleImageView) headerView.findViewById(R.id.user_icon);
        userIcon.setOnClickListener(this);
        userNameText = (TextView) headerView.findViewById(R.id.tv_name);
        rewardText = (TextView) headerView.findViewById(R.id.tv_reward);
        moreImage = (ImageView) headerView.findViewById(R.id.iv_more);
        moreImage.setOnClickListener(this);
        updateTimeText = (TextView) headerView.findViewById(R.id.tv_update_time);
        titleText = (TextView) headerView.findViewById(R.id.tv_title);
        contentText = (TextView) headerView.findViewById(R.id.tv_text);
        picImage = (ImageView) headerView.findViewById(R.id.iv_pic);
        gifImage = (ImageView) headerView.findViewById(R.id.ib_gif);
        webView = (WebView) headerView.findViewById(R.id.web_view);
        tagGroup = (MultipleTextViewGroup) headerView.findViewById(R.id.multiple_text_view);

        likeLayout = (LinearLayout) headerView.findViewById(R.id.rl_like);
        unlikeLayout = (LinearLayout) headerView.findViewById(R.id.rl_unlike);
        shareLayout = (LinearLayout) headerView.findViewById(R.id.rl_share);
        commentLayout = (LinearLayout) headerView.findViewById(R.id.rl_comment);
        likeLayout.setOnClickListener(this);
        unlikeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        likeCountText = (TextView) headerView.findViewById(R.id.tv_like_count);
        unlikeCountText = (TextView) headerView.findViewById(R.id.tv_unlike_count);
        shareCountText = (TextView) headerView.findViewById(R.id.tv_share_count);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment_count);

        likeButton = (ImageButton) headerView.findViewById(R.id.ib_like);
        unlikeButton = (ImageButton) headerView.findViewById(R.id.ib_unlike);
        shareButton = (ImageButton) headerView.findViewById(R.id.ib_share);
        commentButton = (ImageButton) headerView.findViewById(R.id.ib_comment);

        //接收参数渲染数据
        bindArticle();
        // The header is filled by bindArticle before it is added. It is added before setAdapter
        // because older ListView versions reject header views added after an adapter is set.
        // Passing false makes the header unselectable.
        commentListView.addHeaderView(headerView, null, false);
        adapter = new JokeCommentListAdapter(this);
        commentListView.setAdapter(adapter);

        // Looked up after the header is bound. Both onCreate and the item click handler rely on it
        // being set once initViews returns.
        commentInput = (AppCompatEditText) findViewById(R.id.et_comment);
        sendButton = (Button) findViewById(R.id.btn_comment);
        sendButton.setOnClickListener(this);
        // The first page is requested as soon as the adapter exists.
        loadComments();
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0 && position - 1 < commentItems.size()) {
                    // List position 3, for example, maps to commentItems index 2. The size check
                    // skips positions beyond the comments.
                    JokeCommentBean.CommentDataBean bean = commentItems.get(position - 1);
                    // Pre-fills the input with "@name" and moves the cursor to its end, so the
                    // reply text follows the mention.
                    String userName = "@" + bean.getUsername();
                    commentInput.setText(userName);
                    commentInput.setSelection(userName.length());
                    commentInput.requestFocus();
                    toggleKeyboard();
                }

            }
        });

    }

    /**
     * 加载评论列表
     */
    final void loadComments() {
        // Both values go out as strings; joke 42 on the first page sends "42" and "0".
        RequestParams params = new RequestParams();
        params.put("id", jokeId + "");
        params.put("pageindex", pageIndex + "");
        sendGetRequest("http://open.jokesite.example/android/jokecomment", params, new MyJsonCallBack<JokeCommentBean>() {

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                // On failure the toast shows and the spinner stops, but commentItems and the
                // loading view are left unchanged.
                super.onError(call, response, e);
                Toast.makeText(JokeDetailsActivity.this, "网络无法连接，请查看网络是否正常", Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(final JokeCommentBean cmt) {
                // Page 0 replaces the list; any other page adds to its end.
                if (pageIndex == 0) {
                    commentItems.clear();
                }
                // A null response or null data still pushes the current list to the adapter and
                // hides the loading view.
                if (cmt != null && cmt.getData() != null) {
                    commentItems.addAll(cmt.getData());
                }
                // The adapter receives the same list instance every time.
                adapter.setComments(commentItems);
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void bindArticle() {
        // Avatar paths that do not start with "http" are treated as relative to the site host and
        // prefixed with it.
        String headimg = joke.getUser().getHeadimg();
        Glide.with(this).load(headimg.startsWith("http") ? headimg : "http://www.jokesite.example" + headimg).placeholder(R.mipmap.ic_default).into(userIcon);
        userNameText.setText(joke.getUser().getUsername());
        rewardText.setText("打赏(" + joke.getReward() + ")");
        updateTimeText.setText(joke.getCreated_at());
        titleText.setText(joke.getTitle());
        //笑话内容
        if (jokeType == 1) {
            // Type 1 is text, and getText is parsed as HTML.
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(Html.fromHtml(joke.getText()));
        } else if (jokeType == 2) {
            // Type 2 is a picture. The image view is shown, and the branch below decides how it is
            // filled.
            picImage.setVisibility(View.VISIBLE);
            final String image = joke.getImage();
            String oimage = joke.getOimage();
            // A GIF sets the ".gif" extension used when saving and loads getOimage rather than
            // getImage into picImage. The full-size listener still receives getImage.
            if (image.endsWith(".gif")) {
                imageExtension = ".gif";
                gifImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(oimage.startsWith("http") ? oimage : "http://www.jokesite.example" + oimage).placeholder(R.mipmap.ic_default).into(picImage);
            } else {
                imageExtension = ".jpg";
                // Other images decode to a bitmap at the joke's stated width and height, so both
                // strings must be plain integers or parseInt throws. The application context ties
                // this load to the app's lifecycle rather than this activity's.
                Glide.with(getApplicationContext()).load(image.startsWith("http") ? image : "http://www.jokesite.example" + image).asBitmap().placeholder(R.mipmap.ic_default).into(new SimpleTarget<Bitmap>(Integer.parseInt(joke.getWidth()), Integer.parseInt(joke.getHeight())) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        picImage.setImageBitmap(resource);
                    }
                });
            }
            // Tapping the picture opens the full-size window for getImage's path.
            picImage.setOnClickListener(new PictureClickListener(this, image));
        } else {
            // Any other type shows mediaContent in the web view, with the default image as
            // background until it loads.
            webView.setVisibility(View.VISIBLE);
            webView.setBackgroundResource(R.mipmap.ic_default);
            webView.loadDataWithBaseURL(null, mediaContent, "text/html",
                    "utf-8", null);
            // From API 18 onward the background becomes fully transparent, replacing the
            // placeholder drawable set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.setBackgroundColor(Color.parseColor("#00000000"));
            }
            // JavaScript and plugins are enabled so scripts in mediaContent can run.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setWebChromeClient(new WebChromeClient());
        }

        //判断是否已经赞 或踩
        //数据库判断是否点赞
        if (dao.hasRecord("joke_zan", jokeId)) {
            // A stored like selects the like button and disables both layouts, so no second vote
            // can be cast after reopening.
            likeButton.setSelected(true);
            unlikeLayout.setEnabled(false);
            likeLayout.setEnabled(false);
            // The stored value is the total saved right after voting; if the joke's own count is
            // at least that, it already includes the vote. Example: a like cast at zan 10 saved
            // 11. A joke later arriving with zan 10 shows 11, and one with zan 12 shows 12.
            if (joke.getZan() >= dao.getCount("joke_zan", jokeId)) {
                likeCountText.setText(joke.getZan() + "");
            } else {
                likeCountText.setText((joke.getZan() + 1) + "");
            }
        } else {
            likeCountText.setText(joke.getZan() + "");
        }
        // Dislikes follow the same rule, stored under "joke_cai".
        if (dao.hasRecord("joke_cai", jokeId)) {
            unlikeButton.setSelected(true);
            likeLayout.setEnabled(false);
            unlikeLayout.setEnabled(false);
            if (joke.getCai() >= dao.getCount("joke_cai", jokeId)) {
                unlikeCountText.setText(joke.getCai() + "");
            } else {
                unlikeCountText.setText((joke.getCai() + 1) + "");
            }

        } else {
            unlikeCountText.setText(joke.getCai() + "");
        }

        // The comment count is shown as delivered; CommentCallback raises it after a successful
        // post.
        commentCountText.setText(joke.getComct() + "");
        // tagNames is null here when the joke has no tags.
        tagGroup.setTextViews(tagNames);
        tagGroup.setOnMultipleTVItemClickListener(this);
    }

    @Override
    public void onMultipleTVItemClick(View view, int position) {
        // position indexes joke.getTags(), which lines up with tagNames because both share the
        // same order. The tag id is sent as a string.
        Intent intent = new Intent(JokeDetailsActivity.this, TagDetailsActivity.class);
        intent.putExtra("tagId", joke.getTags().get(position).getId() + "");
        intent.putExtra("tagName", joke.getTags().get(position).getName());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the header, send button and avatar by view id; ids not listed are
        // ignored.
        switch (v.getId()) {
            case R.id.rl_comment:
                //弹出软键盘
                commentInput.requestFocus();
                toggleKeyboard();
                break;
            case R.id.btn_comment:
                //发送评论
                hideKeyboard();
                // The content is trimmed, so input made only of whitespace counts as empty and is
                // refused.
                String content = commentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "为嘛空..你无语了吗？", Toast.LENGTH_SHORT).show();
                } else {
                    RequestParams params = new RequestParams();
                    // When no user id is stored, "-1" is sent as the uid.
                    params.put("uid", TextUtils.isEmpty(SpUtils.getUserId(this)) ? "-1" : SpUtils.getUserId(this));
                    params.put("jid", jokeId + "");
                    params.put("content", content);

                    // On success, CommentCallback updates the count and inserts the new comment at
                    // the top of the list.
                    sendPostRequest("http://open.jokesite.example/android/comment", params, new CommentCallback(this));
                }
                break;
            case R.id.user_icon:
                // Opens the author's page, passing the JokeItem's user object.
                Intent intent = new Intent(this, OtherPersonalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", joke.getUser());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_more:
                // The more menu needs a logged-in user; without one, the login screen opens
                // instead.
                if (TextUtils.isEmpty(SpUtils.getUserId(this))) {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    //选择打赏 或者 举报
                    showMoreDialog();
                }
                break;
            case R.id.rl_like:
                // The check stops a second tap from sending another vote. The UI switches to voted
                // before the request, and vote rolls it back only on code -4.
                if (!likeButton.isSelected()) {
                    // Both App flags are raised when a vote is cast, as CommentCallback does for a
                    // new comment.
                    App.dataChanged = true;
                    App.needsRefresh = true;
                    likeButton.setSelected(true);
                    unlikeLayout.setEnabled(false);
                    likeLayout.setEnabled(false);
                    vote(true);
                }
                break;
            case R.id.rl_unlike:
                // Same sequence as the like case, but for the dislike button.
                if (!unlikeButton.isSelected()) {
                    App.dataChanged = true;
                    App.needsRefresh = true;
                    unlikeButton.setSelected(true);
                    likeLayout.setEnabled(false);
                    unlikeLayout.setEnabled(false);
                    vote(false);
                }
                break;
            case R.id.rl_share:
                share();
                break;
        }
    }

    /**
     * 弹出选择举报或打赏
     */
    private void showMoreDialog() {
        // Reassigns the shared dialog field, so any later dialog replaces this reference.
        dialog = NiftyDialogBuilder.getInstance(this);
        effectType = EffectsType.SlideBottom;
        dialog.withTitle(null)
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(effectType)
                .setCustomView(R.layout.layout_dialog_pic, this)
                .show();
        // The picture-choice layout is reused: its photo item is relabelled as the reward entry
        // and its album item as the report entry.
        TextView rewardItem = (TextView) dialog.findViewById(R.id.tv_take_photo);
        rewardItem.setText("打赏");
        rewardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Login is checked again here before the reward dialog opens.
                if(TextUtils.isEmpty(SpUtils.getUserId(JokeDetailsActivity.this))) {

                    Toast.makeText(JokeDetailsActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(JokeDetailsActivity.this, LoginActivity.class));
                } else {
                    showRewardDialog();
                }
            }
        });
        TextView reportItem = (TextView) dialog.findViewById(R.id.tv_album);
        reportItem.setText("举报");
        reportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The report dialog opens only while a network is available.
                if (NetworkUtils.isNetworkAvailable(JokeDetailsActivity.this)) {
                    showReportDialog();
                } else {
                    Toast.makeText(JokeDetailsActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
                }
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
     * 选择举报类型
     */
    final void showReportDialog() {
        // All four report reasons call reportContent, which sends the same request whichever
        // reason was tapped.
        dialog = NiftyDialogBuilder.getInstance(this);
        effectType = EffectsType.Fadein;
        dialog.withTitle(null)
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(effectType)
                .setCustomView(R.layout.layout_dialog_warn, this)
                .show();
        dialog.findViewById(R.id.tv_cheat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportContent();
            }
        });
        dialog.findViewById(R.id.tv_erotic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportContent();
            }
        });
        dialog.findViewById(R.id.tv_reaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportContent();
            }
        });
        dialog.findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportContent();
            }
        });
    }

    /**
     * 举报内容
     */
    final void reportContent() {
        // Dismisses the report dialog first. The request sends the joke id, the stored uid and
        // type "3".
        dialog.dismiss();
        RequestParams params = new RequestParams();
        params.put("id", joke.getId() + "");
        params.put("uid", SpUtils.getUserId(this));
        params.put("type", 3 + "");
        sendPostRequest("http://open.jokesite.example/android/audit", params, new MyJsonCallBack<JokeCheckBean>() {

            @Override
            public void onSuccess(JokeCheckBean jokeCheckBean) {
                // Only status "1" shows the thank-you toast; any other status produces no message.
                if (jokeCheckBean != null) {
                    if ("1".equals(jokeCheckBean.getStatus())) {
                        Toast.makeText(JokeDetailsActivity.this, "感谢举报，我们会尽快处理", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                Toast.makeText(JokeDetailsActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The board lists five platforms. Picking one builds a second ShareAction for that platform,
     * with the joke title as text.
     */
    private void share() {
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QZONE
        };
        new ShareAction(this).setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        ShareAction shareAction = new ShareAction(JokeDetailsActivity.this)
                                .setPlatform(share_media)
                                .setCallback(shareListener)
                                .withText(joke.getTitle());
                        // Only picture jokes attach an image, with relative paths prefixed by the
                        // site host.
                        if (jokeType == 2) {
                            String image = joke.getImage();
                            shareAction.withMedia(new UMImage(JokeDetailsActivity.this, image.startsWith("http") ? image : "http://www.jokesite.example" + image));
                        }
                        shareAction.share();
                    }
                })
                .open();
    }

    /**
     * Share results from the board go to this listener, which shows the same toasts as the
     * activity's own UMShareListener methods.
     */
    UMShareListener shareListener = new ShareResultListener(this);

    private void vote(final boolean isZan) {
        RequestParams params = new RequestParams();
        // Joke 42 sends "z42" for a like and "c42" for a dislike.
        params.put("data", isZan ? "z" + joke.getId() : "c" + joke.getId());
        sendPostRequest("http://open.jokesite.example/android/dianzc", params, new MyJsonCallBack<Object>() {

            @Override
            public void onSuccess(Object response) {
                // The reply is treated as a map of strings, and its "data" value must be an
                // integer string for parseInt.
                Map<String, String> maps = (Map<String, String>) response;
                if (maps != null) {
                    final String data = maps.get("data");
                    if (!TextUtils.isEmpty(data)) {
                        switch (Integer.parseInt(data)) {
                            // Code -4 shows an error and restores the button and both layouts, so
                            // the user can vote again.
                            case -4:
                                Toast.makeText(JokeDetailsActivity.this, "系统错误", Toast.LENGTH_SHORT).show();
                                if (isZan) {
                                    likeButton.setSelected(false);
                                    unlikeLayout.setEnabled(true);
                                    likeLayout.setEnabled(true);
                                } else {
                                    unlikeButton.setSelected(false);
                                    likeLayout.setEnabled(true);
                                    unlikeLayout.setEnabled(true);
                                }
                                break;
                            // Codes -1 and -2 leave the voted state in place, with no count change
                            // and no message.
                            case -1:
                                break;
                            case -2:
                                break;
                            // Any other code counts as success: the count shows zan + 1 and that
                            // total is stored for bindArticle to compare later. Example: zan 10
                            // shows and saves 11.
                            default:
                                if (isZan) {
                                    likeCountText.setText((joke.getZan() + 1) + "");
                                    dao.saveCount("joke_zan", jokeId, joke.getZan() + 1);
                                } else {
                                    unlikeCountText.setText((joke.getCai() + 1) + "");
                                    dao.saveCount("joke_cai", jokeId, joke.getCai() + 1);
                                }
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示打赏对话框
     */
    final void showRewardDialog() {
        // Holds the six amount buttons, so confirm can shake one at random.
        final List<View> buttons = new ArrayList<>();
        dialog = NiftyDialogBuilder.getInstance(this);
        effectType = EffectsType.Fadein;
        dialog.withTitle(null).withDialogColor("#FFFFFF")
                .isCancelableOnTouchOutside(true).withDuration(500).withEffect(effectType)
                .setCustomView(R.layout.layout_dialog_reward, JokeDetailsActivity.this).show();
        // Views are looked up on the dialog after show(), because the custom view is attached in
        // the builder chain above.
        countText = (TextView) dialog.findViewById(R.id.tv_count);
        sadFaceImage = (ImageView) dialog.findViewById(R.id.iv_sad_face);
        smileFaceImage = (ImageView) dialog.findViewById(R.id.iv_smile_face);
        optionsLayout = (LinearLayout) dialog.findViewById(R.id.ll_options);
        tipsText = (TextView) dialog.findViewById(R.id.tv_tips);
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
                // With no amount chosen, nextInt(6) picks an index from 0 to 5 and that button
                // shakes.
                if (TextUtils.isEmpty(rewardAmount)) {
                    Toast.makeText(JokeDetailsActivity.this, "大爷你到底要赏多少", Toast.LENGTH_SHORT).show();
                    buttons.get(new Random().nextInt(buttons.size())).startAnimation(shakeAnimation);
                } else {
                    sendReward();
                }
            }
        });
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label is the amount, so the value shown is the value sent.
                selectReward(v, ((TextView) v).getText().toString());
            }
        });
        tenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReward(v, ((TextView) v).getText().toString());
            }
        });
        twentyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReward(v, ((TextView) v).getText().toString());
            }
        });
        thirtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReward(v, ((TextView) v).getText().toString());
            }
        });
        fortyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReward(v, ((TextView) v).getText().toString());
            }
        });
        fiftyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReward(v, ((TextView) v).getText().toString());

            }
        });
        // The list is filled after the listeners are attached. Clicks can only come later, so
        // confirm always sees all six buttons.
        buttons.add(fiveButton);
        buttons.add(tenButton);
        buttons.add(twentyButton);
        buttons.add(thirtyButton);
        buttons.add(fortyButton);
        buttons.add(fiftyButton);
    }

    /**
     * 打赏，饭票不足等拒绝时显示服务器的消息并保留对话框
     */
    private void sendReward() {
        // Sends the joke id, the stored uid and the chosen amount as "point".
        RequestParams params = new RequestParams();
        params.put("jid", jokeId + "");
        params.put("uid", SpUtils.getUserId(this));
        params.put("point", rewardAmount);
        sendPostRequest("http://open.jokesite.example/android/reward", params, new MyJsonCallBack<Object>() {
            @Override
            public void onSuccess(Object reply) {
                Map<String, String> map = (Map<String, String>) reply;
                if (map == null || !"1".equals(map.get("success"))) {
                    // A null reply shows the generic failure text; otherwise the server's "msg" is
                    // shown.
                    Toast.makeText(JokeDetailsActivity.this, map == null ? "打赏失败，请稍后重试" : map.get("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(JokeDetailsActivity.this, "打赏成功", Toast.LENGTH_SHORT).show();
                // Only a successful reward closes the dialog.
                dialog.dismiss();
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                // Network errors also leave the dialog open, so the user can retry.
                Toast.makeText(JokeDetailsActivity.this, "打赏失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void selectReward(View v, String price) {
        // For example, "20" makes the count read "20元".
        rewardAmount = price;
        countText.setText(rewardAmount + "元");
        //恢复未选中
        fiveButton.setBackgroundResource(R.drawable.reward_text_bg);
        tenButton.setBackgroundResource(R.drawable.reward_text_bg);
        twentyButton.setBackgroundResource(R.drawable.reward_text_bg);
        thirtyButton.setBackgroundResource(R.drawable.reward_text_bg);
        fortyButton.setBackgroundResource(R.drawable.reward_text_bg);
        fiftyButton.setBackgroundResource(R.drawable.reward_text_bg);
        //选中
        v.setBackgroundResource(R.drawable.reward_btn_bg);
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // These activity-level share callbacks show the same toasts as ShareResultListener.
        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to UMShareAPI, so the share SDK can finish flows that returned through
        // another activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after super.onDestroy has run.
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        //判断窗口是否存在在显示在悬浮窗中的dialog，执行删除
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            // The window is not focusable, so back presses reach the activity. The first back
            // closes the picture window, and a second one leaves the screen.
            windowManager.removeView(overlayView);
            overlayView = null;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Holds the activity only as the toast context; it reports the same three outcomes as the
     * activity's own methods.
     */
    static class ShareResultListener implements UMShareListener {
        final JokeDetailsActivity activity;

        ShareResultListener(final JokeDetailsActivity jokedetailsactivity) {
            this.activity = jokedetailsactivity;
        }

        @Override
        public void onResult(final SHARE_MEDIA share_media) {
            Toast.makeText(this.activity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(final SHARE_MEDIA share_media, final Throwable t) {
            Toast.makeText(this.activity, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(final SHARE_MEDIA share_media) {
            Toast.makeText(this.activity, "分享取消", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created for each picture in bindArticle. On a tap it chooses a layout, adds the window
     * through the window manager and starts loading the image into it.
     */
    static class PictureClickListener implements View.OnClickListener {
        final JokeDetailsActivity activity;
        final String imagePath;

        PictureClickListener(JokeDetailsActivity jokeDetailsActivity, String imagePath) {
            this.activity = jokeDetailsActivity;
            this.imagePath = imagePath;
        }

        @Override
        public void onClick(View v) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Example: a 1080-pixel-wide screen and a 540×960 image give a scaled height of 960 ×
            // 2 = 1920. If App.screenHeight is also 1920, the test fails and the scrolling layout
            // is used.
            float screenWidth = metrics.widthPixels;
            // parseInt throws NumberFormatException unless height and width are plain decimal
            // integers.
            int imageHeight = Integer.parseInt(activity.joke.getHeight());
            int imageWidth = Integer.parseInt(activity.joke.getWidth());
            // Images whose scaled height fits use the plain layout, taller ones the scrolling one
            if (App.screenHeight > imageHeight * (screenWidth / imageWidth)) {
                activity.overlayView = View.inflate(activity, R.layout.layout_image, null);
            } else {
                activity.overlayView = View.inflate(activity, R.layout.layout_scroll_image, null);
            }
            // Looked up after inflation, so these views belong to whichever layout was chosen.
            View progressView = activity.overlayView.findViewById(R.id.rl_progress);
            ImageView largeImage = (ImageView) activity.overlayView.findViewById(R.id.large_image);
            activity.overlayView.findViewById(R.id.tv_save).setOnClickListener(new SaveClickListener(this));
            // Stored on the activity, so CloseClickListener and onBackPressed remove the view
            // through the same manager.
            activity.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Not focusable and not touch-modal: key events and touches outside the view go to the
            // activity window behind it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.windowAnimations = android.R.style.Animation_Dialog;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // The layout is fully built and its save listener attached before it is shown.
            activity.windowManager.addView(activity.overlayView, layoutParams);
            // GIFs load as animations with the source cached on disk. Other images decode to a
            // bitmap at the joke's dimensions, and LargePictureTarget hides the progress view when
            // it arrives.
            if (imagePath.endsWith(".gif")) {
                // Paths not starting with "http" are appended to the site host, so relative paths need
                // a leading slash.
                Glide.with(activity).load(imagePath.startsWith("http") ? imagePath : "http://www.jokes.example" + imagePath).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(largeImage);
            } else {
                Glide.with(activity.getApplicationContext()).load(imagePath.startsWith("http") ? imagePath : "http://www.jokes.example" + imagePath).asBitmap().placeholder(R.mipmap.ic_default).into(new LargePictureTarget(this, imageWidth, imageHeight, progressView, largeImage));
            }
            // Tapping either the image or the progress area closes the window.
            largeImage.setOnClickListener(new CloseClickListener(this));
            progressView.setOnClickListener(new ProgressClickListener(this));
        }
    }

    /**
     * Save button of the full-size image window: downloads the image, then lets the gallery index it.
     */
    static class SaveClickListener implements View.OnClickListener {
        final PictureClickListener pictureListener;

        SaveClickListener(PictureClickListener listener) {
            this.pictureListener = listener;
        }

        @Override
        public void onClick(View v) {
            // The saved file is named with the current timestamp plus the extension bindArticle
            // chose, for example a timestamp followed by ".jpg".
            final JokeDetailsActivity activity = pictureListener.activity;
            String imagePath = pictureListener.imagePath;
            String url = imagePath.startsWith("http") ? imagePath : "http://www.jokes.example" + imagePath;
            OkHttpUtils.get(url).tag(this).execute(new FileCallBack(CommonUtil.getCurrentTimestamp() + activity.imageExtension) {
                @Override
                public void onResponse(File file) {
                    Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    activity.sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Shows the decoded full-size bitmap and hides the progress view.
     */
    static class LargePictureTarget extends SimpleTarget<Bitmap> {
        final PictureClickListener pictureListener;
        final View progressView;
        final ImageView largeImage;

        LargePictureTarget(PictureClickListener listener, int width, int height, View progressView, ImageView largeImage) {
            // Passes the joke's dimensions to SimpleTarget, so Glide decodes the bitmap at that
            // size.
            super(width, height);
            this.pictureListener = listener;
            this.progressView = progressView;
            this.largeImage = largeImage;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            largeImage.setImageBitmap(bitmap);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the full-size image closes its window.
     */
    static class CloseClickListener implements View.OnClickListener {
        final PictureClickListener pictureListener;

        CloseClickListener(PictureClickListener listener) {
            this.pictureListener = listener;
        }

        @Override
        public void onClick(View v) {
            JokeDetailsActivity activity = pictureListener.activity;
            // The null check makes a second tap harmless once the window is gone. Clearing
            // overlayView also lets onBackPressed fall through to a normal back.
            if (activity.overlayView != null) {
                activity.windowManager.removeView(activity.overlayView);
                activity.overlayView = null;
            }
        }
    }

    /**
     * Tapping the progress area closes the image window, as a tap on the image does.
     */
    static class ProgressClickListener extends CloseClickListener {

        /**
         * Inherits onClick unchanged, so it closes the window exactly as CloseClickListener does.
         */
        ProgressClickListener(PictureClickListener listener) {
            super(listener);
        }
    }

    /**
     * Receives the reply to a posted comment. On status "1" it clears the input, raises and saves
     * the count, and inserts the returned comment; otherwise it maps known errors to toasts.
     */
    static class CommentCallback extends MyJsonCallBack<JokeCommentBean> {
        final JokeDetailsActivity activity;

        CommentCallback(JokeDetailsActivity jokeDetailsActivity) {
            this.activity = jokeDetailsActivity;
        }

        @Override
        public void onSuccess(JokeCommentBean jokeCommentBean) {
            if ("1".equals(jokeCommentBean.getStatus())) {
                int comct;
                App.needsRefresh = true;
                App.dataChanged = true;
                activity.commentInput.setText(null);
                Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
                // Example: a comment count of 7 becomes 8, which is shown and saved under
                // "joke_comment".
                comct = activity.joke.getComct();
                activity.joke.setComct(comct + 1);
                activity.commentCountText.setText(activity.joke.getComct() + "");
                activity.dao.saveCount("joke_comment", activity.jokeId, activity.joke.getComct());
                // A success response must carry at least one comment; an empty data list throws here.
                JokeCommentBean.CommentDataBean bean = jokeCommentBean.getData().get(0);
                // The new comment goes to the top of the list.
                activity.commentItems.add(0, bean);
                activity.adapter.setComments(activity.commentItems);
                // Any footer is dropped once the list holds a comment.
                if (activity.commentListView.getFooterViewsCount() > 0) {
                    activity.commentListView.removeFooterView(activity.footerView);
                }
                return;
            }
            // These checks are independent: both toasts can show, or neither when no known error
            // matches.
            if ("skey error".equals(jokeCommentBean.getMsg())) {
                Toast.makeText(activity, "评论失败", Toast.LENGTH_SHORT).show();
            }
            if ("2".equals(jokeCommentBean.getError())) {
                Toast.makeText(activity, "禁止敏感字", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
            // The parent's handling runs first, then the generic network toast.
            super.onError(call, response, e);
            Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    static class RewardClickListener implements View.OnClickListener {
        final JokeDetailsActivity activity;

        /**
         * Keeps the activity whose dialog field and showRewardDialog it uses.
         */
        RewardClickListener(JokeDetailsActivity jokeDetailsActivity) {
            this.activity = jokeDetailsActivity;
        }

        @Override
        public void onClick(View v) {
            // The action dialog closes first, so the reward dialog is not stacked on it.
            activity.dialog.dismiss();
            activity.showRewardDialog();
        }
    }
}
