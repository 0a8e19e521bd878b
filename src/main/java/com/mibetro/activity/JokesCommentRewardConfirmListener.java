/*
 * Checks that a reward amount was chosen, then posts the reward and reacts to the server's answer.
 * The post carries the joke id, the user id, the token and an skey from MD5Utils. The amount is
 * read from the activity's rewardAmount, which the amount buttons set through selectReward.
 * rewardButtons is used only to pick a button to shake.
 */
package com.mibetro.activity;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.SpUtils;

import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reward dialog "确定": without a chosen amount one amount button shakes; otherwise the reward is
 * sent.
 */
class JokesCommentRewardConfirmListener implements View.OnClickListener {

    final JokesCommentActivity activity;
    /**
     * The amount buttons of the reward dialog, used only as targets for the shake animation.
     */
    final List<TextView> rewardButtons;

    JokesCommentRewardConfirmListener(JokesCommentActivity activity, List<TextView> rewardButtons) {
        this.activity = activity;
        this.rewardButtons = rewardButtons;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(activity.rewardAmount)) {
            Toast.makeText(activity, "大爷你到底要赏多少", Toast.LENGTH_SHORT).show();
            // A button is picked at random on each empty confirm; with six buttons, nextInt(6)
            // gives an index from 0 to 5. An empty list would make nextInt throw.
            rewardButtons.get(new Random().nextInt(rewardButtons.size())).startAnimation(activity.shakeAnimation);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("skey", MD5Utils.generateHourlyToken());
        params.put("jid", activity.jokeId + "");
        params.put("uid", SpUtils.getUserId(activity));
        // The amount is sent as the same string that selectReward received, such as "20".
        params.put("point", activity.rewardAmount);
        params.put("token", SpUtils.getToken(activity));
        OkHttpUtils.post("http://open.jokesite.example/android/reward").params(params).execute(new MyJsonCallBack<Object>() {
            @Override
            public void onSuccess(Object reply) {
                // a refusal (too few points, not signed in) shows the server's message and keeps the dialog
                Map<String, String> map = (Map<String, String>) reply;
                // success must be the string "1". Any other value, a missing key or a null answer
                // keeps the dialog open and shows a toast.
                if (map == null || !"1".equals(map.get("success"))) {
                    Toast.makeText(activity, map == null ? "打赏失败，请稍后重试" : map.get("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(activity, "打赏成功", Toast.LENGTH_SHORT).show();
                // Only a confirmed reward closes the dialog; refusals and network errors leave it
                // open so the user can try again.
                activity.dialogBuilder.dismiss();
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                Toast.makeText(activity, "打赏失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
