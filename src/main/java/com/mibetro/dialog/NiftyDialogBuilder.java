/*
 * A dialog whose whole layout is built in code: a rounded card with an optional title and divider,
 * a message, a custom content panel and up to two buttons. The card sits centred in a transparent
 * full-width window. Chained setters change views and fields on this object and return it. The
 * show listener plays the chosen EffectsType on the card each time the dialog appears, reading
 * effect and duration at that moment. getInstance keeps one shared dialog per context object, so
 * settings stay until overwritten, except the buttons, which are hidden again when an idle
 * instance is handed out.
 */
package com.mibetro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带出场动画的对话框：标题、分隔线、消息、自定义内容和两个按钮，界面在代码中构建。
 * 用法：getInstance(context).withTitle(..).withEffect(..).setCustomView(..).show()
 */
public class NiftyDialogBuilder extends Dialog {

    /**
     * Length of the entrance animation in milliseconds when withDuration is not called.
     */
    private static final int DEFAULT_DURATION = 700;

    private final LinearLayout mainLayout;
    /**
     * Kept so withDialogColor can recolour the card without losing its rounded corners.
     */
    private final GradientDrawable mainBackground;
    private final TextView titleText;
    private final View divider;
    private final TextView messageText;
    /**
     * Holds what setCustomView inflates; it stays in the layout even when empty.
     */
    private final FrameLayout customPanel;
    private final LinearLayout buttonBar;
    private final Button button1;
    private final Button button2;

    private EffectsType effect = EffectsType.Fadein;
    private int duration = DEFAULT_DURATION;

    public NiftyDialogBuilder(Context context) {
        super(context);
        // Must come before setContentView, because window features have to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mainBackground = new GradientDrawable();
        mainBackground.setColor(Color.parseColor("#FF333333"));
        mainBackground.setCornerRadius(dp(4));

        mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackground(mainBackground);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(Color.WHITE);
        titleText.setPadding(dp(16), dp(12), dp(16), dp(12));
        // The title, divider, message and button bar start hidden and appear only once a setter
        // gives them content.
        titleText.setVisibility(View.GONE);
        mainLayout.addView(titleText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#11000000"));
        divider.setVisibility(View.GONE);
        mainLayout.addView(divider, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(2)));

        messageText = new TextView(context);
        messageText.setTextColor(Color.WHITE);
        messageText.setPadding(dp(16), dp(8), dp(16), dp(8));
        messageText.setVisibility(View.GONE);
        mainLayout.addView(messageText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        customPanel = new FrameLayout(context);
        mainLayout.addView(customPanel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER);
        buttonBar.setVisibility(View.GONE);
        // buttonBar is created first because addButton adds each button into it; both buttons
        // start hidden.
        button1 = addButton(context);
        button2 = addButton(context);
        mainLayout.addView(buttonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout root = new FrameLayout(context);
        // The 16 dp side padding keeps the card off the screen edges in the full-width window.
        root.setPadding(dp(16), 0, dp(16), 0);
        root.addView(mainLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded card visible, not the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Runs on every show, so a reused instance animates again with its latest effect
                // and duration.
                effect.start(mainLayout, duration);
            }
        });
    }

    /**
     * Shared by every caller of getInstance; instanceContext is compared by identity, not
     * equality.
     */
    private static NiftyDialogBuilder instance;
    private static Context instanceContext;

    /** 同一个 context 得到同一个对话框，换了 context 才新建 */
    public static NiftyDialogBuilder getInstance(Context context) {
        // A different context object, such as a recreated activity, always gets a new dialog.
        if (instance == null || instanceContext != context) {
            instance = new NiftyDialogBuilder(context);
            instanceContext = context;
        } else if (!instance.isShowing()) {
            // 再次使用时不带上一次的按钮
            instance.buttonBar.setVisibility(View.GONE);
            instance.button1.setVisibility(View.GONE);
            instance.button2.setVisibility(View.GONE);
        }
        // A dialog that is already showing is returned as it is, and new setters change it in
        // place.
        return instance;
    }

    /** 标题，传 null 时不显示标题和分隔线 */
    public NiftyDialogBuilder withTitle(CharSequence title) {
        titleText.setText(title);
        // Null hides the title and divider together; an empty string still shows them.
        int visibility = title == null ? View.GONE : View.VISIBLE;
        titleText.setVisibility(visibility);
        divider.setVisibility(visibility);
        return this;
    }

    public NiftyDialogBuilder withTitleColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // "#GG0000"; the same holds for the other colour setters.
        titleText.setTextColor(Color.parseColor(color));
        return this;
    }

    public NiftyDialogBuilder withDividerColor(String color) {
        divider.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public NiftyDialogBuilder withMessageColor(String color) {
        messageText.setTextColor(Color.parseColor(color));
        return this;
    }

    /** 对话框的背景色 */
    public NiftyDialogBuilder withDialogColor(String color) {
        mainBackground.setColor(Color.parseColor(color));
        return this;
    }

    /** 点击对话框外部时是否关闭 */
    public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /** 出场动画的时长（毫秒） */
    public NiftyDialogBuilder withDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public NiftyDialogBuilder withEffect(EffectsType effect) {
        this.effect = effect;
        return this;
    }

    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        button1.setText(text);
        // Showing either button also shows the bar. Each visible button takes an equal share of
        // the width.
        button1.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withButton2Text(CharSequence text) {
        button2.setText(text);
        button2.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder setButton1Click(View.OnClickListener listener) {
        button1.setOnClickListener(listener);
        return this;
    }

    public NiftyDialogBuilder setButton2Click(View.OnClickListener listener) {
        button2.setOnClickListener(listener);
        return this;
    }

    /** 把布局填入对话框的内容区，之后可用 findViewById 找到其中的控件 */
    public NiftyDialogBuilder setCustomView(int layoutRes, Context context) {
        // Old content is removed first, so reusing the shared instance never stacks layouts.
        customPanel.removeAllViews();
        LayoutInflater.from(context).inflate(layoutRes, customPanel, true);
        return this;
    }

    private Button addButton(Context context) {
        Button button = new Button(context);
        button.setVisibility(View.GONE);
        // With width 0 and weight 1, visible buttons split the bar equally and a GONE one takes no
        // space, so a single button fills the row.
        buttonBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 4 dp at density 1.5 is 6.0 + 0.5, giving 6 px; 16 dp at
        // density 2.75 is 44.5, giving 44 px.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
