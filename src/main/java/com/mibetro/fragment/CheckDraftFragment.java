/*
 * Review screen that fetches one pending submission at a time for the signed-in user and sends a
 * verdict on it. loadDraft clears the current draft and asks the server for the next one;
 * showDraft fills the views and sets draft. auditDraft posts the verdict for that draft and, when
 * the server reports status "1", loads the next one. The draft field and the isSubmitting flag
 * together gate the buttons, so nothing is sent while no draft is shown or while a verdict is in
 * flight. The host activity reaches this screen through reportDraft and onBackKey.
 */
package com.mibetro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.app.AppUrl;
import com.mibetro.base.BaseFragment;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.JokeCheckBean;
import com.mibetro.model.JokeItem;
import com.mibetro.model.JokeListBean;
import com.mibetro.utils.SpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 审核：取一条待审核的投稿，通过 / 不通过 / 举报
 */
public class CheckDraftFragment extends BaseFragment implements View.OnClickListener {
    private View draftView;
    private View noDataView;
    private TextView noDataText;
    private CircleImageView userIcon;
    private TextView nameText;
    private TextView titleText;
    private TextView contentText;
    private ImageView pictureView;
    private Button passButton;
    private Button failButton;

    /**
     * The submission on screen. It is null while loading or when none is pending, which makes the
     * verdict buttons do nothing.
     */
    private JokeItem draft;
    /**
     * True from sending a verdict until its reply or failure, which blocks duplicate submissions
     * from repeated taps.
     */
    private boolean isSubmitting = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inherited; the views inside it are looked up later, in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_check_draft, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorView = rootView.findViewById(R.id.no_network_view);
        loadingView = rootView.findViewById(R.id.load_progress_bar);
        noDataView = rootView.findViewById(R.id.no_data_view);
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);
        draftView = rootView.findViewById(R.id.sv_draft);
        userIcon = (CircleImageView) rootView.findViewById(R.id.user_icon);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        pictureView = (ImageView) rootView.findViewById(R.id.iv_picture);
        passButton = (Button) rootView.findViewById(R.id.btn_pass);
        failButton = (Button) rootView.findViewById(R.id.btn_fail);

        errorView.setOnClickListener(this);
        noDataView.setOnClickListener(this);
        passButton.setOnClickListener(this);
        failButton.setOnClickListener(this);
        // The views are bound before the first load because its callbacks write to them.
        loadDraft();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the error view and the empty view act as retry buttons.
            case R.id.no_network_view:
            case R.id.no_data_view:
                loadDraft();
                break;
            case R.id.btn_pass:
                auditDraft(1);
                break;
            case R.id.btn_fail:
                auditDraft(2);
                break;
        }
    }

    /**
     * 取一条待审核的段子
     */
    final void loadDraft() {
        // Clearing the draft first means a verdict tap during the fetch is ignored rather than
        // applied to the old submission.
        draft = null;
        draftView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("uid", SpUtils.getUserId(getContext()));
        sendGetRequest(AppUrl.auditJokeUrl, params, new MyJsonCallBack<JokeListBean>() {
            @Override
            public void onSuccess(JokeListBean bean) {
                loadingView.setVisibility(View.GONE);
                List<JokeItem> jokes = bean == null ? null : bean.getJokeData();
                // Only a status of "1" with at least one joke shows a draft, and only the first
                // joke is used. Any other reply shows the empty message.
                if (bean != null && "1".equals(bean.getStatus()) && jokes != null && jokes.size() > 0) {
                    showDraft(jokes.get(0));
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    noDataText.setText("暂时没有待审核的段子，点击刷新");
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                loadingView.setVisibility(View.GONE);
                // The error view is tappable and calls loadDraft again.
                errorView.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDraft(JokeItem joke) {
        draft = joke;
        draftView.setVisibility(View.VISIBLE);
        if (joke.getUser() != null) {
            Glide.with(this).load(fullUrl(joke.getUser().getHeadimg())).placeholder(R.mipmap.headimg_default).into(userIcon);
            nameText.setText(joke.getUser().getUsername());
        }
        titleText.setText(joke.getTitle());
        // Type 2 is shown as a picture and anything else as text. For a picture whose image path
        // ends with ".gif", the oimage path is loaded instead.
        if (joke.getType_id() == 2) {
            contentText.setVisibility(View.GONE);
            pictureView.setVisibility(View.VISIBLE);
            String image = joke.getImage().endsWith(".gif") ? joke.getOimage() : joke.getImage();
            Glide.with(this).load(fullUrl(image)).placeholder(R.mipmap.ic_default).into(pictureView);
        } else {
            pictureView.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            // Html.fromHtml renders the markup; a null text shows as empty.
            contentText.setText(joke.getText() == null ? "" : Html.fromHtml(joke.getText()));
        }
    }

    private static String fullUrl(String path) {
        // Relative paths get AppUrl.siteUrl prefixed, while null and URLs starting with "http"
        // pass through unchanged.
        return path == null || path.startsWith("http") ? path : AppUrl.siteUrl + path;
    }

    /**
     * 审核当前段子：1 通过，2 不通过，3 举报
     */
    private void auditDraft(final int type) {
        // Ignored when no draft is on screen or while a previous verdict is in flight.
        if (draft == null || isSubmitting) {
            return;
        }
        isSubmitting = true;
        RequestParams params = new RequestParams();
        // id, uid and type are sent as strings; for example, id 42 and type 2 become "42" and "2".
        params.put("id", draft.getId() + "");
        params.put("uid", SpUtils.getUserId(getContext()));
        params.put("type", type + "");
        sendPostRequest(AppUrl.auditUrl, params, new MyJsonCallBack<JokeCheckBean>() {
            @Override
            public void onSuccess(JokeCheckBean bean) {
                isSubmitting = false;
                // Success moves on to the next draft; a rejected verdict keeps the current one so
                // the reviewer can try again.
                if (bean != null && "1".equals(bean.getStatus())) {
                    Toast.makeText(getContext(), type == 3 ? "感谢举报，我们会尽快处理" : "审核成功", Toast.LENGTH_SHORT).show();
                    loadDraft();
                } else {
                    Toast.makeText(getContext(), "审核失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                // The flag is reset on failure too, otherwise the buttons would stay dead.
                isSubmitting = false;
                Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 举报当前审核的段子（MainActivity 举报框）
     */
    public void reportDraft(int type) {
        // Uses the same guard and request as the buttons, so a report is also blocked while a
        // verdict is pending and also moves on to the next draft on success.
        auditDraft(type);
    }

    /**
     * 审核页按返回键：回到精华页
     */
    public void onBackKey() {
        if (getActivity() != null) {
            // Simulates a tap on the essence tab button in the host activity's layout, letting
            // that button's own handler do the switch.
            getActivity().findViewById(R.id.ll_btn_essence).performClick();
        }
    }

    @Override
    public void onNoNetwork() {
        // With no network, the error view replaces the spinner.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the screen becomes visible again, a new load starts only if no draft is shown, the
        // view exists and the progress bar is hidden. Otherwise the current draft or pending state
        // is kept.
        if (!hidden && draft == null && rootView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadDraft();
        }
    }
}
