/*
 * Collects a feedback message and a contact string, checks them, and posts them to the feedback
 * endpoint. A shared TextWatcher hides the check-mark icons as the user types. Focusing the
 * contact field validates the message. The submit button checks connectivity first, then calls
 * validateForm, which fills the content and contact fields that submit sends. While the request
 * runs, a full-screen progress layout swallows touches. A status of "1" opens MainActivity and
 * finishes; any other status or a network error shows a toast.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.roundview.RoundTextView;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.NavBean;
import com.mibetro.utils.NetworkUtils;

import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

public class FeedBackActivity extends BaseActivity {

    AppCompatEditText messageInput;
    private AutoCompleteTextView contactInput;
    ImageView messageAccess;
    ImageView contactAccess;
    private RoundTextView submitButton;

    /**
     * Both are reset on every validateForm call; focusTarget holds the first field that failed so
     * it can take focus once the checks end.
     */
    private boolean valid;
    private View focusTarget;

    LinearLayout progressLayout;

    /**
     * Trimmed values captured by validateForm (content also by validateMessage) and read by
     * submit; they match the screen only right after a validation call.
     */
    private String content;
    private String contact;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        initTitleBar(getString(R.string.feedback));
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress_in);
        // Returning true consumes every touch on the progress overlay, so taps cannot reach the
        // form beneath it while a request runs.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        messageInput = (AppCompatEditText) findViewById(R.id.text_input_message);
        contactInput = (AutoCompleteTextView) findViewById(R.id.text_input_contact);
        messageAccess = (ImageView) findViewById(R.id.iv_message_access);
        contactAccess = (ImageView) findViewById(R.id.iv_contact_access);

        // Entering the contact field counts as leaving the message field, so the message is
        // checked and its check-mark can appear as soon as the user moves on.
        contactInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    validateMessage();
                }
            }
        });

        submitButton = (RoundTextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (NetworkUtils.isNetworkAvailable(FeedBackActivity.this)) {
                    submit();
                } else {
                    Toast.makeText(FeedBackActivity.this, "无网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
        addTextWatcher(messageInput);
        addTextWatcher(contactInput);
    }

    /**
     * 提交反馈
     */
    final void submit() {
        // When validation fails, submit sends nothing and leaves the error text and focus that
        // validateForm set.
        if (validateForm()) {
            progressLayout.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            // The contact value goes to the server under the key "connect".
            params.put("content", content);
            params.put("connect", contact);
            sendPostRequest("http://open.app.example/android/feedback", params, new MyJsonCallBack<NavBean>() {
                @Override
                public void onSuccess(NavBean navBean) {
                    if (navBean != null) {
                        progressLayout.setVisibility(View.GONE);
                        // The status is compared as a string, so only "1" counts as success; "0",
                        // null or any other value falls to the failure toast.
                        if ("1".equals(navBean.getStatus())) {
                            Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            // MainActivity is started and this screen finished, so Back does not
                            // return to the filled form.
                            Intent intent = new Intent(FeedBackActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(call, response, e);
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(FeedBackActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 校验意见内容和联系方式，给出提示信息
     */
    private boolean validateForm() {

        // Both fields are re-read and trimmed, and old errors are cleared, so each call reflects
        // only the current text.
        content = messageInput.getText().toString().trim();
        contact = contactInput.getText().toString().trim();
        messageInput.setError(null);
        contactInput.setError(null);
        focusTarget = null;
        valid = false;
        // Checks run in order and stop at the first failure. A message shorter than 10 characters
        // after trimming fails before the contact is looked at; for example "  hi  " becomes "hi",
        // length 2.
        if (content.length() < 10) {
            if (TextUtils.isEmpty(content)) {
                messageInput.setError("意见内容不能为空！");
            } else {
                messageInput.setError("内容不得少于10个字！");
            }
            focusTarget = messageInput;
        } else if (!Pattern.compile("^[a-zA-Z\\d_]{5,}$").matcher(contact).matches()) {
            if (TextUtils.isEmpty(contact)) {
                contactInput.setError("联系方式不能为空！");
            } else {
                contactInput.setError("请输入正确的联系方式！");
            }
            focusTarget = contactInput;
        } else {
            valid = true;
        }
        // On success no field takes focus and the contact check-mark is shown; on failure the
        // check-mark is left as it was.
        if (focusTarget != null) {
            focusTarget.requestFocus();
        } else {
            contactAccess.setVisibility(View.VISIBLE);
        }
        return valid;
    }

    /**
     * 校验信息
     */
    final void validateMessage() {
        // Updates content but never hides the check-mark; it only sets an error or shows the icon,
        // and hiding is left to the TextWatcher.
        content = messageInput.getText().toString().trim();
        if (content.length() < 10) {
            if (TextUtils.isEmpty(content)) {
                messageInput.setError("意见内容不能为空！");
            } else {
                messageInput.setError("内容不得少于10个字！");
            }
        } else {
            messageAccess.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One watcher per field. The field is identified by comparing the reference with messageInput;
     * any other field is treated as the contact field.
     */
    private void addTextWatcher(final TextView input) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (input == messageInput) {
                    // Icons are only hidden here, never shown; only validateMessage or a passing
                    // validateForm shows them again.
                    if (s.toString().trim().length() < 10) {
                        messageAccess.setVisibility(View.GONE);
                    }
                } else {
                    // The contact icon hides whenever the trimmed text is under 11 characters,
                    // separate from the 5-character minimum validateForm applies.
                    if (s.toString().trim().length() < 11) {
                        contactAccess.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
