/*
 * Lets the user pick labels from a fixed list of eight names shown in a MultipleTextViewGroup, and
 * returns the picks to the caller. Each tap adds the tapped name to selectedLabels and to the
 * running text in the edit field. A click on the operate area puts selectedLabels into the result
 * under the "labels" key and finishes the screen.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.view.MultipleTextViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AddLabelActivity extends BaseActivity implements View.OnClickListener, MultipleTextViewGroup.OnMultipleTVItemClickListener {
    private RelativeLayout operateLayout;
    private ImageButton operateButton;
    private TextView warnText;
    private List<String> labelNames;
    /**
     * Kept in tap order and not de-duplicated, so tapping the same label twice returns it twice.
     */
    private ArrayList<String> selectedLabels;
    private MultipleTextViewGroup labelGroup;
    private AppCompatEditText contentEdit;
    /**
     * Running display text; each tap appends the name followed by a comma and a space.
     */
    private String selectedText = "";
    /**
     * The result is sent with this code instead of RESULT_OK, so the caller must compare against
     * this value.
     */
    public static final int LABEL_RESULT_CODE = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_label);

        labelNames = new ArrayList<>();
        selectedLabels = new ArrayList<>();

        labelNames.add("糗事");
        labelNames.add("爆笑");
        labelNames.add("幽默");
        labelNames.add("内涵");
        labelNames.add("微视频");
        labelNames.add("男女");
        labelNames.add("吃货");
        labelNames.add("冷笑话");

        initViews();
    }

    private void initViews() {
        initTitleBar(getString(R.string.add_label));
        operateLayout = (RelativeLayout) findViewById(R.id.rl_btn_operate);
        operateLayout.setClickable(true);
        operateLayout.setOnClickListener(this);

        operateButton = (ImageButton) findViewById(R.id.ib_operate);
        warnText = (TextView) findViewById(R.id.tv_warn);
        // The operate icon is hidden and the warn text is reused as a confirm label; clicks are
        // handled on operateLayout.
        operateButton.setVisibility(View.GONE);
        warnText.setText("确定");
        warnText.setVisibility(View.VISIBLE);

        contentEdit = (AppCompatEditText) findViewById(R.id.et_content);
        labelGroup = (MultipleTextViewGroup) findViewById(R.id.multiple_text_view);
        labelGroup.setOnMultipleTVItemClickListener(this);
        labelGroup.setTextViews(labelNames);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_btn_operate:
                hideKeyboard();
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("labels", selectedLabels);
                data.putExtras(bundle);
                this.setResult(LABEL_RESULT_CODE, data);
                finish();
                break;
        }
    }

    @Override
    public void onMultipleTVItemClick(View view, int position) {
        // The keyboard is hidden only when the window's soft-input mode is exactly unspecified.
        if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            hideKeyboard();
        }
        selectedLabels.add(labelNames.get(position));
        selectedText += labelNames.get(position) + ", ";
        // trim removes only the trailing space, so after tapping labels A and B the field shows
        // "A, B," with the last comma kept; the cursor then moves to the end.
        contentEdit.setText(selectedText.trim());
        contentEdit.setSelection(contentEdit.getText().length());
    }
}
