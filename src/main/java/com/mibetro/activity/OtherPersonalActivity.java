/*
 * Shows a read-only profile screen for another user, whose JokeItem.User object arrives as the
 * "user" Intent extra. onCreate reads that extra, inflates the layout, builds the level-icon table
 * and then calls showUserInfo. showUserInfo binds the avatar, name, level, balance and experience
 * views and registers the row click listeners. onClick then opens the delivery, comment or gift
 * list activity, passing the user's id as a string "uid" extra.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.model.JokeItem;

import de.hdodenhof.circleimageview.CircleImageView;

public class OtherPersonalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The user being displayed; set once in onCreate from the Intent and read by every later
     * method.
     */
    private JokeItem.User user;
    private CircleImageView avatar;//头像
    private TextView usernameView;//用户名
    private ImageView levelView;//等级
    private TextView moneyView;//余额
    private TextView expView;//经验值
    private TextView nextExpView;//升级经验值
    /**
     * Drawable ids indexed by level minus one, so index 0 holds the level-1 icon and index 98 the
     * level-99 icon.
     */
    private int[] levelIcons;//等级图标

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast from the serializable extra with no check for a missing value; showUserInfo
        // dereferences it right away.
        user = (JokeItem.User) getIntent().getSerializableExtra("user");//Intent传递的对象

        // Must come before showUserInfo, whose findViewById calls look up views in this layout.
        setContentView(R.layout.activity_other_personal);


        levelIcons = new int[]{
                R.mipmap.icon_lv1, R.mipmap.icon_lv2, R.mipmap.icon_lv3, R.mipmap.icon_lv4,
                R.mipmap.icon_lv5, R.mipmap.icon_lv6, R.mipmap.icon_lv7, R.mipmap.icon_lv8,
                R.mipmap.icon_lv9, R.mipmap.icon_lv10, R.mipmap.icon_lv11, R.mipmap.icon_lv12,
                R.mipmap.icon_lv13, R.mipmap.icon_lv14, R.mipmap.icon_lv15, R.mipmap.icon_lv16,
                R.mipmap.icon_lv17, R.mipmap.icon_lv18, R.mipmap.icon_lv19, R.mipmap.icon_lv20,
                R.mipmap.icon_lv21, R.mipmap.icon_lv22, R.mipmap.icon_lv23, R.mipmap.icon_lv24,
                R.mipmap.icon_lv25, R.mipmap.icon_lv26, R.mipmap.icon_lv27, R.mipmap.icon_lv28,
                R.mipmap.icon_lv29, R.mipmap.icon_lv30, R.mipmap.icon_lv31, R.mipmap.icon_lv32,
                R.mipmap.icon_lv33, R.mipmap.icon_lv34, R.mipmap.icon_lv35, R.mipmap.icon_lv36,
                R.mipmap.icon_lv37, R.mipmap.icon_lv38, R.mipmap.icon_lv39, R.mipmap.icon_lv40,
                R.mipmap.icon_lv41, R.mipmap.icon_lv42, R.mipmap.icon_lv43, R.mipmap.icon_lv44,
                R.mipmap.icon_lv45, R.mipmap.icon_lv46, R.mipmap.icon_lv47, R.mipmap.icon_lv48,
                R.mipmap.icon_lv49, R.mipmap.icon_lv50, R.mipmap.icon_lv51, R.mipmap.icon_lv52,
                R.mipmap.icon_lv53, R.mipmap.icon_lv54, R.mipmap.icon_lv55, R.mipmap.icon_lv56,
                R.mipmap.icon_lv57, R.mipmap.icon_lv58, R.mipmap.icon_lv59, R.mipmap.icon_lv60,
                R.mipmap.icon_lv61, R.mipmap.icon_lv62, R.mipmap.icon_lv63, R.mipmap.icon_lv64,
                R.mipmap.icon_lv65, R.mipmap.icon_lv66, R.mipmap.icon_lv67, R.mipmap.icon_lv68,
                R.mipmap.icon_lv69, R.mipmap.icon_lv70, R.mipmap.icon_lv71, R.mipmap.icon_lv72,
                R.mipmap.icon_lv73, R.mipmap.icon_lv74, R.mipmap.icon_lv75, R.mipmap.icon_lv76,
                R.mipmap.icon_lv77, R.mipmap.icon_lv78, R.mipmap.icon_lv79, R.mipmap.icon_lv80,
                R.mipmap.icon_lv81, R.mipmap.icon_lv82, R.mipmap.icon_lv83, R.mipmap.icon_lv84,
                R.mipmap.icon_lv85, R.mipmap.icon_lv86, R.mipmap.icon_lv87, R.mipmap.icon_lv88,
                R.mipmap.icon_lv89, R.mipmap.icon_lv90, R.mipmap.icon_lv91, R.mipmap.icon_lv92,
                R.mipmap.icon_lv93, R.mipmap.icon_lv94, R.mipmap.icon_lv95, R.mipmap.icon_lv96,
                R.mipmap.icon_lv97, R.mipmap.icon_lv98, R.mipmap.icon_lv99
        };
        // Runs last because it needs both the user and the levelIcons table to be set.
        showUserInfo();
    }
    /**
     * 基本个人信息
     */
    private void showUserInfo() {
        // The title is the user's name followed by a fixed suffix.
        initTitleBar(user.getUsername() + "的饭局");
        avatar = (CircleImageView) findViewById(R.id.civ_icon);
        usernameView = (TextView) findViewById(R.id.tv_username);
        levelView = (ImageView) findViewById(R.id.iv_level);
        moneyView = (TextView) findViewById(R.id.tv_money);
        expView = (TextView) findViewById(R.id.tv_exp);
        nextExpView = (TextView) findViewById(R.id.tv_next_exp);

        String headImg = user.getHeadimg();
        // A path not starting with "http" is treated as relative and gets a site prefix, so Glide
        // receives an absolute URL; a path already starting with "http" loads as given.
        Glide.with(this)
                .load(!headImg.startsWith("http") ? "http://www.jokesite.example" + headImg : headImg)
                .into(avatar);

        usernameView.setText(user.getUsername());
        // Maps level to icon by subtracting one: level 1 reads index 0 and level 7 reads index 6.
        // A level outside 1..99 falls outside the array and throws an
        // ArrayIndexOutOfBoundsException.
        levelView.setImageResource(levelIcons[user.getLv() - 1]);
        // The point value is shown as the balance with a currency suffix appended.
        moneyView.setText(user.getPoint() + "元");
        // Concatenating with "" converts the value to a String, so setText receives text.
        expView.setText(user.getExp() + "");
        nextExpView.setText(user.getNextexppoint() + "");

        findViewById(R.id.rl_other_message).setOnClickListener(this);
        findViewById(R.id.rl_other_deliver).setOnClickListener(this);
        findViewById(R.id.rl_other_comment).setOnClickListener(this);
        findViewById(R.id.rl_other_gift).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        // Each handled row starts its list activity with the displayed user's id, converted to a
        // string, under the "uid" key. Any other view id falls to the default branch, and nothing
        // happens.
        switch (v.getId()) {
            case R.id.rl_other_deliver:
            {
                intent = new Intent(this, MyDeliverActivity.class);
                intent.putExtra("uid", user.getId()+"");
                startActivity(intent);
                break;
            }
            case R.id.rl_other_comment:
            {
                intent = new Intent(this, MyCommentActivity.class);
                intent.putExtra("uid", user.getId()+"");
                startActivity(intent);
                break;
            }
            case R.id.rl_other_gift:
            {
                intent = new Intent(this, MyGiftActivity.class);
                intent.putExtra("uid", user.getId()+"");
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
