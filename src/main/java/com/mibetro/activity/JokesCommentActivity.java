/*
 * Shows one joke with its comments. onCreate reads the serialized JokeItem from the intent,
 * requests its detail and comment count, and builds a ListView. The list header shows the author,
 * the body as text, picture or embedded video, vote, share and comment counts, and tags; comments
 * are paged below it. Header taps and the submit button all reach onClick, which sends comments
 * and votes, opens the author's profile or the share board, or opens a reward and report menu.
 * Network replies and dialog button taps go to separate JokesComment* callback and listener
 * classes that receive this activity. Many fields and methods here are package-visible, so those
 * classes in the same package can reach them.
 */
package com.mibetro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.adapter.SubmitContentAdapter;
import com.mibetro.base.BaseActivity;
import com.mibetro.dao.MibeTroDao;
import com.mibetro.dialog.EffectsType;
import com.mibetro.dialog.NiftyDialogBuilder;
import com.mibetro.model.JokeCommentBean;
import com.mibetro.model.JokeItem;
import com.mibetro.utils.CommonUtil;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.NetworkUtils;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.MultipleTextViewGroup;
import com.mibetro.view.SwipeRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JokesCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Wraps the video markup in a body with no margin or padding before it goes to the WebView, so
     * the resized iframe sits flush with the view's edges.
     */
    private static final String BODY_STYLE_OPEN = "<body style='margin:0;padding:0;'>";
    private static final String BODY_STYLE_CLOSE = "</body>";

    /**
     * Zero-based page number that loadComments sends as pageindex; each page asks for 10 comments.
     */
    int pageIndex = 0;
    /**
     * Copied from joke in onCreate before loadJokeDetail runs, because every request builds its id
     * parameter from this field.
     */
    int jokeId;

    JokeItem joke;
    /**
     * Chooses the header body in bindJokeData: 1 shows HTML text, 2 shows a picture, and any other
     * value shows an embedded video.
     */
    private int jokeType;

    /**
     * Tag names copied from the joke's tag objects. It stays null when the joke has no tags, and
     * that null is what bindJokeData passes to tagGroup.
     */
    private List<String> tags;

    /**
     * Created empty in onCreate, before initViews starts the first comment load.
     */
    List<JokeCommentBean.CommentDataBean> comments;
    List<JokeCommentBean.CommentDataBean> moreComments;
    private View headView;
    View footerView;

    ListView commentListView;

    SubmitContentAdapter commentAdapter;

    // header view
    private CircleImageView userIcon;
    private TextView nameText;
    private ImageView moreButton;
    private TextView updateTimeText;
    private TextView titleText;

    private TextView contentText;
    TextView rewardText;

    ImageView picView;
    private ImageButton gifButton;
    private WebView webView;
    private MultipleTextViewGroup tagGroup;
    private LinearLayout likeLayout;
    private LinearLayout unlikeLayout;
    private LinearLayout shareLayout;
    private LinearLayout commentLayout;

    private ImageButton likeButton;
    private ImageButton unlikeButton;
    private ImageButton shareButton;
    private ImageButton commentButton;

    TextView likeCountText;
    TextView unlikeCountText;
    TextView commentCountText;

    AppCompatEditText commentEditText;
    private Button submitButton;
    private String commentContent;

    NiftyDialogBuilder dialogBuilder;
    private EffectsType effectsType;

    // reward dialog
    private TextView fiveButton;
    private TextView tenButton;
    private TextView twentyButton;
    private TextView thirtyButton;
    private TextView fortyButton;
    private TextView fiftyButton;
    private TextView countText;
    ImageView smileFace;
    ImageView sadFace;
    TextView tipsText;
    LinearLayout optionsLayout;

    /**
     * Last amount picked through selectReward, the same text shown before the 元 unit in countText.
     */
    String rewardAmount;

    /**
     * Numbers pulled from the iframe style in bindJokeData, in the order they appear in the style
     * text.
     */
    private List<String> sizeList = new ArrayList<>();
    /**
     * Set from joke.getImage() for picture jokes; its extension decides whether the GIF path or
     * the bitmap path loads it.
     */
    String imagePath;

    MibeTroDao dao;
    /**
     * This class only reads it: loadCommentCount returns whatever it holds at the moment of the
     * call.
     */
    int commentCount;

    Animation shakeAnimation;
    /**
     * While it is visible, onBackPressed removes it through windowManager instead of leaving the
     * screen.
     */
    View overlayView;
    WindowManager windowManager;

    UMShareListener shareListener = new JokesCommentShareListener(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jokescomment);
        dao = new MibeTroDao(this);
        // 接收数据
        Intent intent = getIntent();
        // Requires a serializable JokeItem under the "joke" extra. Without one, joke is null and
        // getId throws a NullPointerException.
        joke = (JokeItem) intent.getSerializableExtra("joke");
        jokeId = joke.getId();
        // The detail request only needs jokeId, so it can start before jokeType and tags are read.
        loadJokeDetail();
        jokeType = joke.getType_id();
        comments = new ArrayList<>();

        // 为Tag解析添加文本
        List<JokeItem.Tags> tags = joke.getTags();
        // Only a non-empty tag list allocates this.tags, so a joke without tags leaves the field
        // null.
        if (tags != null && tags.size() > 0) {
            this.tags = new ArrayList<>();
            for (JokeItem.Tags tag : tags) {
                this.tags.add(tag.getName());
            }
        }
        // Must come after jokeType, tags and comments are set, because it binds the header and
        // starts the comment load that use them.
        initViews();
        // 弹出键盘
        toggleKeyboard();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
    }

    /**
     * The request carries the joke id, the saved token and a key from MD5Utils, and its reply goes
     * to JokesCommentDetailCallback. When the network check fails, it only shows a toast and sends
     * nothing.
     */
    final void loadJokeDetail() {
        // 判断网络状态
        if (NetworkUtils.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            params.put("id", jokeId + "");
            params.put("token", SpUtils.getToken(this));
            params.put("skey", MD5Utils.generateHourlyToken());
            OkHttpUtils.get("http://open.jokesite.example/android/jokedetail").params(params).execute(new JokesCommentDetailCallback(this));
        } else {
            Toast.makeText(this, "网络暂时不可用，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the same detail request as loadJokeDetail, but with JokesCommentCountCallback, and
     * returns commentCount as it stands at return time. With no network it shows a toast and still
     * returns the field.
     */
    final int loadCommentCount() {
        // 判断网络状态
        if (NetworkUtils.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            params.put("id", jokeId + "");
            params.put("token", SpUtils.getToken(this));
            params.put("skey", MD5Utils.generateHourlyToken());
            OkHttpUtils.get("http://open.jokesite.example/android/jokedetail").params(params).execute(new JokesCommentCountCallback(this));
        } else {
            Toast.makeText(this, "网络暂时不可用，请检查网络", Toast.LENGTH_SHORT).show();
        }
        return commentCount;
    }

    /**
     * Looks up the title bar, the refresh, error and loading views, and the list. It then inflates
     * the header and footer, fills the header from joke, attaches the comment adapter and requests
     * the first comment page.
     */
    private void initViews() {
        initTitleBar("评论");

        // refreshLayout, errorView and loadingView are not declared in this class, so they are
        // fields inherited from BaseActivity.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new JokesCommentRefreshListener(this));

        errorView = findViewById(R.id.no_network_view);
        // Tapping the no-network view hands control to JokesCommentRetryListener.
        errorView.setOnClickListener(new JokesCommentRetryListener(this));
        loadingView = findViewById(R.id.load_progress_bar);
        loadingView.setBackgroundColor(Color.WHITE);

        commentListView = (ListView) findViewById(R.id.list_comment);

        //==  加載Header布局 ==
        headView = View.inflate(this, R.layout.layout_headview, null);
        // The footer is inflated here but is not attached to the list anywhere in this class.
        footerView = View.inflate(this, R.layout.layout_footerview, null);
        userIcon = (CircleImageView) headView.findViewById(R.id.user_icon);
        userIcon.setOnClickListener(this);
        nameText = (TextView) headView.findViewById(R.id.tv_name);
        rewardText = (TextView) headView.findViewById(R.id.tv_reward);
        moreButton = (ImageView) headView.findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);

        updateTimeText = (TextView) headView.findViewById(R.id.tv_update_time);
        titleText = (TextView) headView.findViewById(R.id.tv_title);
        contentText = (TextView) headView.findViewById(R.id.tv_text);
        picView = (ImageView) headView.findViewById(R.id.iv_pic);
        gifButton = (ImageButton) headView.findViewById(R.id.ib_gif);
        webView = (WebView) headView.findViewById(R.id.web_view);
        tagGroup = (MultipleTextViewGroup) headView.findViewById(R.id.multiple_text_view);

        likeLayout = (LinearLayout) headView.findViewById(R.id.rl_like);
        unlikeLayout = (LinearLayout) headView.findViewById(R.id.rl_unlike);
        shareLayout = (LinearLayout) headView.findViewById(R.id.rl_share);
        commentLayout = (LinearLayout) headView.findViewById(R.id.rl_comment);

        likeCountText = (TextView) headView.findViewById(R.id.tv_like_count);
        unlikeCountText = (TextView) headView.findViewById(R.id.tv_unlike_count);

        likeLayout.setOnClickListener(this);
        unlikeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        commentCountText = (TextView) headView.findViewById(R.id.tv_comment_count);

        likeButton = (ImageButton) headView.findViewById(R.id.ib_like);
        unlikeButton = (ImageButton) headView.findViewById(R.id.ib_unlike);
        shareButton = (ImageButton) headView.findViewById(R.id.ib_share);
        commentButton = (ImageButton) headView.findViewById(R.id.ib_comment);

        // Every header view above must be looked up first, because bindJokeData writes into all of
        // them.
        bindJokeData();
        // 添加headview
        commentListView.addHeaderView(headView, null, false);
        // 设置评论适配器
        commentAdapter = new SubmitContentAdapter(this, jokeId);
        // The header was added before setAdapter, since ListView before Android 4.4 rejects
        // addHeaderView once an adapter is set. It was added as not selectable, so list clicks on
        // it are ignored.
        commentListView.setAdapter(commentAdapter);
        // 设置评论EditText
        commentEditText = (AppCompatEditText) findViewById(R.id.et_comment);
        submitButton = (Button) findViewById(R.id.btn_comment);
        submitButton.setOnClickListener(this);

        // The first call uses pageIndex 0.
        loadComments();
    }

    private void bindJokeData() {
        // The avatar path from the joke's user is relative, so it is appended to the site's base
        // address.
        Glide.with(this).load("http://www.jokesite.example" + joke.getUser().getHeadimg()).into(userIcon);
        nameText.setText(joke.getUser().getUsername());
        // Shows the reward count in parentheses, so a reward of 3 reads 打赏(3).
        rewardText.setText("打赏(" + joke.getReward() + ")");
        updateTimeText.setText(joke.getCreated_at());

        // Fake bold draws the title heavier without needing a bold typeface.
        titleText.getPaint().setFakeBoldText(true);
        titleText.setText(joke.getTitle());
        if (jokeType == 1) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(Html.fromHtml(joke.getText()));
        } else if (jokeType == 2) {
            picView.setVisibility(View.VISIBLE);
            imagePath = joke.getImage();
            String oimagePath = joke.getOimage();
            // A GIF thumbnail path loads the original image (getOimage) through Glide's default
            // path, which keeps it animated. The GIF badge is shown only as a marker and does not
            // take clicks itself.
            if (imagePath.endsWith(".gif")) {
                Glide.with(this).load(oimagePath).placeholder(R.mipmap.ic_default).into(picView);
                gifButton.setVisibility(View.VISIBLE);
                gifButton.setClickable(false);
            } else {
                // Other pictures load as a still bitmap into JokesCommentPictureTarget, which gets
                // the joke's stated width and height. Both must be integer strings, or
                // Integer.parseInt throws NumberFormatException.
                Glide.with(getApplicationContext())
                        .load(imagePath)
                        .asBitmap()
                        .placeholder(R.mipmap.ic_default)
                        .into(new JokesCommentPictureTarget(this, Integer.parseInt(joke.getWidth()), Integer.parseInt(joke.getHeight())));
            }
            // Both picture paths share this one click listener.
            picView.setOnClickListener(new JokesCommentPictureListener(this));
        } else {
            webView.setVisibility(View.VISIBLE);
            String mvideo = joke.getMvideo();
            System.out.println(mvideo);
            // The size comes from the first iframe in the video markup. When that iframe has no
            // style attribute, its width and height attributes are used instead.
            Elements iframes = Jsoup.parse(mvideo).select("iframe");
            Element iframe = iframes.first();
            String style = iframe.attr("style");
            String videoWidth, videoHeight;
            if (TextUtils.isEmpty(style)) {
                videoWidth = iframe.attr("width");
                videoHeight = iframe.attr("height");
            } else {
                // Scans the style for runs of digits and dots. "width:500px;height:300px" gives
                // 500 then 300, so width is 500. "height:300px;width:500px" gives 300 then 500,
                // and the else branch still picks 500 as width.
                Pattern pattern = Pattern.compile("[0-9\\.]+");
                Matcher matcher = pattern.matcher(style);
                while (matcher.find()) {
                    String s = matcher.group();
                    sizeList.add(s);
                }
                if (style.startsWith("width")) {
                    videoWidth = sizeList.get(0);
                    videoHeight = sizeList.get(1);
                } else {
                    videoWidth = sizeList.get(1);
                    videoHeight = sizeList.get(0);
                }
            }
            // The new width is the screen width in dp minus 30, and the height keeps the original
            // ratio. A 360 dp screen and a 500 by 300 iframe give 330.0 and 198.0.
            int screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            float width = CommonUtil.px2dp(JokesCommentActivity.this, screenWidth) - 30;
            // String.replace changes every occurrence of the old number text anywhere in the
            // markup. The height is replaced second, so it is matched in text that already holds
            // the new width.
            String mvideo2 = mvideo.replace(videoWidth, width + "");
            mvideo2 = mvideo2.replace(videoHeight, (width * (Float.parseFloat(videoHeight) / Float.parseFloat(videoWidth)) + ""));
            webView.loadDataWithBaseURL(null, BODY_STYLE_OPEN + mvideo2 + BODY_STYLE_CLOSE, "text/html", "utf-8", null);
            // JavaScript is turned on for the embedded player page.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
        }

        // A stored like record marks the button selected and disables both vote layouts. When the
        // server count is below the count stored locally, the shown number is raised by one:
        // getZan 4 with a stored count of 5 shows 5.
        if (dao.hasRecord("joke_zan", jokeId)) {
            likeButton.setSelected(true);
            unlikeLayout.setEnabled(false);
            likeLayout.setEnabled(false);
            if (joke.getZan() >= dao.getCount("joke_zan", jokeId)) {
                likeCountText.setText(joke.getZan() + "");
            } else {
                likeCountText.setText((joke.getZan() + 1) + "");
            }
        } else {
            likeCountText.setText(joke.getZan() + "");
        }
        // Same rule for unlike records; both layouts are disabled again, so no second vote of
        // either kind can be sent.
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
        // Shows whatever loadCommentCount returns at this moment.
        commentCountText.setText(loadCommentCount() + "");
        // tags is null here when the joke has no tags.
        tagGroup.setTextViews(tags);
        tagGroup.setOnMultipleTVItemClickListener(new JokesCommentTagListener(this));
    }

    /**
     * Requests page pageIndex of 10 comments through BaseActivity's sendGetRequest, and the reply
     * goes to JokesCommentListCallback. This method makes no network check of its own.
     */
    final void loadComments() {
        RequestParams params = new RequestParams();
        params.put("id", jokeId + "");
        params.put("pagelength", "10");
        params.put("pageindex", pageIndex + "");
        sendGetRequest("http://open.jokesite.example/android/jokecomment", params, new JokesCommentListCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_comment:
                // 弹出评论框并获取焦点
                commentButton.performClick();
                // Focus moves to the edit text before the keyboard is toggled, so typing lands in
                // the comment box.
                commentEditText.requestFocus();
                toggleKeyboard();
                break;
            case R.id.btn_comment:
                // The keyboard is hidden first, so it closes even when the input is rejected
                // below.
                hideKeyboard();
                // The text is trimmed, so input that is only whitespace counts as empty and is
                // turned away with a toast.
                commentContent = commentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(commentContent)) {
                    Toast.makeText(this, "您还没有输入内容呢？", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // A non-empty saved user id posts the comment as that user. Otherwise it posts
                    // with uid "-1" and is handled by JokesCommentGuestSubmitCallback.
                    if (!TextUtils.isEmpty(SpUtils.getUserId(this))) {
                        RequestParams params = new RequestParams();
                        params.put("skey", MD5Utils.generateHourlyToken());
                        params.put("uid", SpUtils.getUserId(this));
                        params.put("jid", joke.getId() + "");
                        params.put("content", commentContent);
                        OkHttpUtils.post("http://open.jokesite.example/android/comment").params(params).execute(new JokesCommentSubmitCallback(this));
                    } else {
                        RequestParams params = new RequestParams();
                        params.put("skey", MD5Utils.generateHourlyToken());
                        params.put("uid", "-1");
                        params.put("jid", joke.getId() + "");
                        params.put("content", commentContent);
                        OkHttpUtils.post("http://open.jokesite.example/android/comment").params(params).execute(new JokesCommentGuestSubmitCallback(this));
                    }
                }
                break;
            // == 浏览用户个人信息 ==
            case R.id.user_icon:
                // Opens OtherPersonalActivity with the joke's author under the "user" extra.
                Intent intent = new Intent(this, OtherPersonalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", joke.getUser());
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.iv_more:
                // The reward and report menu needs a saved user id; without one the login screen
                // opens instead.
                if (TextUtils.isEmpty(SpUtils.getUserId(this))) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    showActionDialog();
                }
                break;
            case R.id.rl_like:
                // 禁用点踩
                unlikeLayout.setEnabled(false);
                if (!likeButton.isSelected()) {
                    likeButton.setSelected(true);
                    vote(true);
                }

                break;
            case R.id.rl_unlike:
                // 禁用点赞
                likeLayout.setEnabled(false);
                // Mirrors the like case: likes are disabled, and the selected state stops a repeat
                // unlike request.
                if (!unlikeButton.isSelected()) {
                    unlikeButton.setSelected(true);
                    vote(false);
                }
                break;

            case R.id.rl_share:

                // The share board lists these five targets in this order, and the pick is handled
                // by JokesCommentShareBoardListener.
                SHARE_MEDIA[] share_media = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE};
                ShareAction shareAction = new ShareAction(this);
                shareAction.setDisplayList(share_media);
                shareAction.setShareboardclickCallback(new JokesCommentShareBoardListener(this));
                shareAction.open();
                break;
            default:
        }
    }

    /**
     * Reuses layout_dialog_pic, relabelling its tv_take_photo row as reward (打赏) and its tv_album
     * row as report (举报), each with its own listener. The instance is kept in dialogBuilder so
     * later steps can dismiss it.
     */
    private void showActionDialog() {
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        effectsType = EffectsType.SlideBottom;
        dialogBuilder.withTitle(null).isCancelableOnTouchOutside(true).withDuration(500).withEffect(effectsType).setCustomView(R.layout.layout_dialog_pic, this).show();
        ((TextView) dialogBuilder.findViewById(R.id.tv_take_photo)).setText("打赏");
        ((TextView) dialogBuilder.findViewById(R.id.tv_take_photo)).setOnClickListener(new JokesCommentRewardActionListener(this));

        ((TextView) dialogBuilder.findViewById(R.id.tv_album)).setText("举报");
        ((TextView) dialogBuilder.findViewById(R.id.tv_album)).setOnClickListener(new JokesCommentReportActionListener(this));
        dialogBuilder.findViewById(R.id.tv_cancel).setOnClickListener(new JokesCommentCancelActionListener(this));
    }

    /**
     * Replaces dialogBuilder with a fading dialog of four report reasons, each handled by its own
     * listener class.
     */
    final void showReportDialog() {
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        effectsType = EffectsType.Fadein;
        dialogBuilder.withTitle(null).isCancelableOnTouchOutside(true).withDuration(500)
                .withEffect(effectsType).setCustomView(R.layout.layout_dialog_warn, this).show();
        dialogBuilder.findViewById(R.id.tv_cheat).setOnClickListener(new JokesCommentCheatReportListener(this));
        dialogBuilder.findViewById(R.id.tv_erotic).setOnClickListener(new JokesCommentEroticReportListener(this));
        dialogBuilder.findViewById(R.id.tv_reaction).setOnClickListener(new JokesCommentReactionReportListener(this));
        dialogBuilder.findViewById(R.id.tv_other).setOnClickListener(new JokesCommentOtherReportListener(this));
    }

    /**
     * Dismisses whichever dialog dialogBuilder last showed. It then posts the joke id, saved user
     * id, key, token and type "3", and the reply goes to JokesCommentReportCallback.
     */
    final void submitAudit() {
        dialogBuilder.dismiss();
        RequestParams params = new RequestParams();
        params.put("id", joke.getId() + "");
        params.put("uid", SpUtils.getUserId(JokesCommentActivity.this));
        params.put("skey", MD5Utils.generateHourlyToken());
        params.put("type", "3");
        params.put("token", SpUtils.getToken(JokesCommentActivity.this));
        OkHttpUtils.post("http://open.jokesite.example/android/audit").params(params).execute(new JokesCommentReportCallback(this));
    }

    /**
     * The confirm listener gets rewardButtons while the list is still empty. The six buttons are
     * added at the end of this method, and because the listener holds the same list, it sees all
     * six by the time confirm can be tapped.
     */
    final void showRewardDialog() {
        List<TextView> rewardButtons = new ArrayList<>();
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        effectsType = EffectsType.Fadein;
        dialogBuilder.withTitle(null).withDialogColor("#FFFFFF").isCancelableOnTouchOutside(true).withDuration(500)
                .withEffect(effectsType).setCustomView(R.layout.layout_dialog_reward, this).show();

        // The dialog view fields are rebound each time the dialog opens, so selectReward acts on
        // the dialog shown most recently.
        countText = (TextView) dialogBuilder.findViewById(R.id.tv_count);
        sadFace = (ImageView) dialogBuilder.findViewById(R.id.iv_sad_face);
        smileFace = (ImageView) dialogBuilder.findViewById(R.id.iv_smile_face);
        optionsLayout = (LinearLayout) dialogBuilder.findViewById(R.id.ll_options);
        tipsText = (TextView) dialogBuilder.findViewById(R.id.tv_tips);
        fiveButton = (TextView) dialogBuilder.findViewById(R.id.btn_five);
        tenButton = (TextView) dialogBuilder.findViewById(R.id.btn_ten);
        twentyButton = (TextView) dialogBuilder.findViewById(R.id.btn_twenty);
        thirtyButton = (TextView) dialogBuilder.findViewById(R.id.btn_thirty);
        fortyButton = (TextView) dialogBuilder.findViewById(R.id.btn_forty);
        fiftyButton = (TextView) dialogBuilder.findViewById(R.id.btn_fifty);

        dialogBuilder.findViewById(R.id.btn_cancel).setOnClickListener(new JokesCommentRewardCancelListener(this));
        dialogBuilder.findViewById(R.id.btn_confirm).setOnClickListener(new JokesCommentRewardConfirmListener(this, rewardButtons));
        fiveButton.setOnClickListener(new JokesCommentRewardFiveListener(this));
        tenButton.setOnClickListener(new JokesCommentRewardTenListener(this));
        twentyButton.setOnClickListener(new JokesCommentRewardTwentyListener(this));
        thirtyButton.setOnClickListener(new JokesCommentRewardThirtyListener(this));
        fortyButton.setOnClickListener(new JokesCommentRewardFortyListener(this));
        fiftyButton.setOnClickListener(new JokesCommentRewardFiftyListener(this));
        rewardButtons.add(fiveButton);
        rewardButtons.add(tenButton);
        rewardButtons.add(twentyButton);
        rewardButtons.add(thirtyButton);
        rewardButtons.add(fortyButton);
        rewardButtons.add(fiftyButton);
    }

    /**
     * The data value is z for a like or c for an unlike, followed by the joke id: id 42 gives
     * "z42" or "c42". The reply goes to JokesCommentVoteCallback with the same flag.
     */
    private void vote(boolean isZan) {
        RequestParams params = new RequestParams();
        params.put("data", isZan ? ("z" + joke.getId()) : ("c" + joke.getId()));
        sendPostRequest("http://open.jokesite.example/android/dianzc", params, new JokesCommentVoteCallback(this, isZan));
    }

    /**
     * Stores the amount and shows it with the 元 unit, so "20" displays as 20元. All six buttons are
     * reset and only the tapped view is highlighted. showRewardDialog must have run first, or the
     * button fields are null.
     */
    final void selectReward(View view, String amount) {
        rewardAmount = amount;
        countText.setText(amount + "元");
        fiveButton.setBackgroundResource(R.drawable.reward_text_bg);
        tenButton.setBackgroundResource(R.drawable.reward_text_bg);
        twentyButton.setBackgroundResource(R.drawable.reward_text_bg);
        thirtyButton.setBackgroundResource(R.drawable.reward_text_bg);
        fortyButton.setBackgroundResource(R.drawable.reward_text_bg);
        fiftyButton.setBackgroundResource(R.drawable.reward_text_bg);
        view.setBackgroundResource(R.drawable.reward_btn_bg);
    }

    /**
     * The first back press closes a visible overlay and clears the field, so a later press leaves
     * the activity. windowManager must be set whenever overlayView is shown.
     */
    @Override
    public void onBackPressed() {
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            windowManager.removeView(overlayView);
            overlayView = null;
        } else {
            super.onBackPressed();
        }
    }
}
