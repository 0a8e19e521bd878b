/*
 * Shows the profile passed in the "user" extra and lets the user change the avatar, sex, phone and
 * email. Sex changes stay local through SpUtils. Phone, email and avatar changes go through
 * uploadProfile, which always posts all three and fills any gap from userInfo. A background thread
 * started in onCreate downloads the current avatar to a local file and sets headImageCopied, so an
 * upload made before a new picture is chosen can still carry a file. The avatar path runs from
 * camera or album to the system crop activity, then handleCroppedImage, then uploadProfile.
 * Server-returned values go back to the caller with result code 100 when the screen is left.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.dialog.EffectsType;
import com.mibetro.dialog.NiftyDialogBuilder;
import com.mibetro.model.EditProfileBean;
import com.mibetro.model.UserInfoBean;
import com.mibetro.utils.CommonUtil;
import com.mibetro.utils.SpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 调用照相机的请求码
     */
    private static final int REQUEST_CAMERA = 0x00a1;
    /**
     * 调用相册的请求码
     */
    private static final int REQUEST_ALBUM = 0x00a0;
    /**
     * 裁剪图片的请求码
     */
    private static final int REQUEST_CROP = 0x00a2;
    /**
     * 保存到sd上的图片名称
     */
    private static final String HEAD_IMAGE_FILE_NAME = "temp_head_image.jpg";
    /**
     * "修改头像"
     */
    private RelativeLayout modifyIconLayout;
    /**
     * 用户头像
     */
    private CircleImageView iconImage;
    /**
     * 箭头
     */
    private ImageView arrowImage;
    /**
     * "修改姓名"
     */
    private RelativeLayout modifyNameLayout;
    /**
     * 用户姓名
     */
    private TextView nameText;
    /**
     * "修改性别"
     */
    private RelativeLayout modifySexLayout;
    /**
     * 用户性别
     */
    TextView sexText;
    /**
     * "手机号"
     */
    private RelativeLayout modifyPhoneLayout;
    /**
     * 用户手机号码
     */
    TextView phoneText;
    /**
     * 手机号码认证
     */
    TextView authenticationText;
    /**
     * "修改邮箱"
     */
    private RelativeLayout modifyMailLayout;
    /**
     * 用户邮箱
     */
    TextView mailText;
    /**
     * 选择照片对话框布局
     */
    private LinearLayout picChooserLayout;
    /**
     * 对话框的"拍照"
     */
    private TextView takePhotoText;
    /**
     * 对话框的"从相册选取"
     */
    private TextView albumText;
    /**
     * 对话框的"取消"
     */
    private TextView cancelText;
    private Animation animation;
    /**
     * Replaced by every showEditDialog and showPhotoDialog call. The save listeners and the photo
     * buttons read and dismiss whichever dialog was shown last.
     */
    NiftyDialogBuilder dialogBuilder;
    /**
     * Bound to the general text field each time the phone dialog opens. The mail dialog uses the
     * same field id but binds mailInput instead.
     */
    AutoCompleteTextView phoneInput;
    AutoCompleteTextView mailInput;
    private AutoCompleteTextView unusedInput;
    private EffectsType effectsType;
    /**
     * The sex save listener reads isSelected, not isChecked, so the click listeners keep the
     * selected flags in step with the checked button.
     */
    AppCompatRadioButton manRadio;
    AppCompatRadioButton womanRadio;
    /**
     * Used as a fallback in uploadProfile for any phone or email not entered. Error replies also
     * restore the shown text from it.
     */
    UserInfoBean.DataBean userInfo;
    /**
     * Written by the download thread; copyStreamToFile closes it when the copy ends.
     */
    InputStream headImageStream = null;
    /**
     * 服务器返回的新头像URl
     */
    String resultHeadImage;
    /**
     * 新邮箱
     */
    String newEmail;
    /**
     * 服务器返回的新邮箱
     */
    String resultEmail;
    /**
     * 新手机号
     */
    String newPhone;
    /**
     * 服务器返回的新手机号
     */
    String resultPhone;
    /**
     * Set when a valid phone is submitted and cleared by the server reply. It decides which
     * success branch runs in uploadProfile.
     */
    Boolean phoneModified = false;
    /**
     * 用户是否验证手机
     */
    int verifiedFlag;
    /**
     * 进度条布局
     */
    LinearLayout progressLayout;
    /**
     * 新头像够file路径
     */
    private String newHeadImagePath;
    /**
     * 旧头像已下载完
     */
    volatile boolean headImageCopied;

    //判断sdcard是否被挂载
    public static boolean isSdCardMounted() {
        // Only the exact MEDIA_MOUNTED state counts. A read-only mount reports a different state
        // and gives false.
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // initViews reads this object without a null check, so the extra must be present.
        userInfo = (UserInfoBean.DataBean) getIntent().getSerializableExtra("user");
        // Views are bound first because loadUserInfo writes into them.
        initViews();
        loadUserInfo();
        // Network access on the main thread is refused by Android, so the current avatar is
        // fetched here. The file it writes is what uploadProfile sends when no new picture has
        // been cropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://www.app-host.example" + userInfo.getHeadimg());
                    headImageStream = url.openStream();
                    // copyStreamToFile catches its own errors and deletes the file if the copy
                    // fails. It doesn't throw, so the code below still runs.
                    copyStreamToFile(headImageStream, new File("/data/data/com.mibetro/new_headimg.jpg"));
                    File headImage = new File("/data/data/com.mibetro/new_headimg.jpg");
                    if (!headImage.exists()) {
                        headImage.createNewFile();
                    }
                    // Set only from the file's existence, after the create step above. It is
                    // volatile because uploadProfile reads it on the main thread.
                    headImageCopied = headImage.exists();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initViews() {
        initTitleBar(getString(R.string.my_info));
        modifyIconLayout = (RelativeLayout) findViewById(R.id.rl_modify_icon);
        iconImage = (CircleImageView) findViewById(R.id.civ_icon);
        arrowImage = (ImageView) findViewById(R.id.iv_arrows);
        modifyNameLayout = (RelativeLayout) findViewById(R.id.rl_modify_name);
        nameText = (TextView) findViewById(R.id.tv_name);
        modifySexLayout = (RelativeLayout) findViewById(R.id.rl_modify_sex);
        sexText = (TextView) findViewById(R.id.tv_sex);
        modifyPhoneLayout = (RelativeLayout) findViewById(R.id.rl_modify_phone);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        authenticationText = (TextView) findViewById(R.id.tv_authentication);
        modifyMailLayout = (RelativeLayout) findViewById(R.id.rl_modify_mail);
        mailText = (TextView) findViewById(R.id.tv_mail);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress_in);
        // Returning true consumes every touch while the progress overlay is visible, so the
        // controls under it can't be used during an upload.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.ll_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the server-returned values with result code 100. Each value stays null
                // if no save succeeded. Unlike onKeyDown, this path does not add "isver".
                Intent intent = new Intent(MyInfoActivity.this, PersonalCenterActivity.class);
                intent.putExtra("new_headimg", resultHeadImage);
                intent.putExtra("new_email", resultEmail);
                intent.putExtra("new_phone", resultPhone);
                setResult(100, intent);
                finish();
            }
        });
        // All rows and links share one handler, onClick, which dispatches by view id.
        authenticationText.setOnClickListener(this);
        modifyIconLayout.setOnClickListener(this);
        modifyNameLayout.setOnClickListener(this);
        modifySexLayout.setOnClickListener(this);
        modifyPhoneLayout.setOnClickListener(this);
        modifyMailLayout.setOnClickListener(this);
        picChooserLayout = (LinearLayout) findViewById(R.id.ll_choose_pic);
        takePhotoText = (TextView) findViewById(R.id.tv_take_photo);
        albumText = (TextView) findViewById(R.id.tv_album);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        takePhotoText.setOnClickListener(this);
        albumText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // An empty phone shows an input prompt. Otherwise the stored flag picks the text: 0 shows
        // the number with a prompt to verify, and 1 shows it as verified and disables the verify
        // link. Any other flag leaves both texts as the layout set them.
        if (TextUtils.isEmpty(userInfo.getPhone().toString().trim())) {
            phoneText.setText("点击输入手机号码");
        } else if (SpUtils.getIsVerified(this) == 0 && !phoneModified) {
            phoneText.setText(userInfo.getPhone());
            authenticationText.setText("请认证手机号");
        } else if (SpUtils.getIsVerified(this) == 1) {
            phoneText.setText(userInfo.getPhone());
            authenticationText.setText("手机已认证");
            authenticationText.setClickable(false);
        }

    }

    private void loadUserInfo() {
        // Reads the same extra again. The avatar loads asynchronously through Glide.
        userInfo = (UserInfoBean.DataBean) getIntent().getSerializableExtra("user");
        if (userInfo != null) {
            Glide.with(this).load("http://www.app-host.example" + userInfo.getHeadimg()).into(iconImage);
            nameText.setText(userInfo.getUsername());
            // Sex comes from SpUtils, not from the profile, and falls back to 男 when nothing is
            // stored.
            sexText.setText(SpUtils.getSex(this));
            if ("".equals(sexText.getText().toString().trim())) {
                sexText.setText("男");
            }
            mailText.setText(userInfo.getEmail());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_modify_icon:
                showPhotoDialog();
                break;
            case R.id.rl_modify_name:
                // The name is read-only here; the row only shows a toast.
                Toast.makeText(this, "不能修改", Toast.LENGTH_LONG).show();
                break;
            case R.id.rl_modify_sex:
                // The radio buttons are looked up after showEditDialog has set the custom view,
                // because they live inside the dialog.
                showEditDialog("修改性别", R.layout.layout_dialog_male, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any state other than man selected saves 女.
                        if (manRadio.isSelected()) {
                            sexText.setText("男");
                            SpUtils.setSex(MyInfoActivity.this, "男");
                        } else {
                            sexText.setText("女");
                            SpUtils.setSex(MyInfoActivity.this, "女");
                        }
                        dialogBuilder.dismiss();
                    }
                });
                manRadio = (AppCompatRadioButton) dialogBuilder.findViewById(R.id.rb_man);
                womanRadio = (AppCompatRadioButton) dialogBuilder.findViewById(R.id.rb_woman);
                // the save listener reads the selected state, so it starts out matching the checked one
                if ("男".equals(sexText.getText())) {
                    manRadio.setChecked(true);
                    manRadio.setSelected(true);
                } else {
                    womanRadio.setChecked(true);
                    womanRadio.setSelected(true);
                }
                manRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manRadio.setSelected(true);
                        womanRadio.setSelected(false);
                    }
                });
                womanRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        womanRadio.setSelected(true);
                        manRadio.setSelected(false);
                    }
                });
                break;
            case R.id.rl_modify_phone:
                // A valid number closes the dialog and uploads it. Invalid input leaves the dialog
                // open for another try.
                showEditDialog("修改手机号", R.layout.layout_dialog_general, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newPhone = phoneInput.getText().toString().trim();
                        if (isValidPhone(newPhone)) {
                            // Must be set before uploadProfile so that onSuccess takes the phone
                            // branch.
                            phoneModified = true;
                            dialogBuilder.dismiss();
                            uploadProfile();
                        } else {
                            Toast.makeText(MyInfoActivity.this, "手机格式不对", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Bound after the dialog is shown, because the field exists only in the dialog's
                // custom view.
                phoneInput = (AutoCompleteTextView) dialogBuilder.findViewById(R.id.text_general);
                phoneInput.setHint("请输入新的手机号");
                break;
            case R.id.tv_authentication:
                // onActivityResult matches request code 1 and expects result code 101 with an
                // "isver" extra.
                Intent intent = new Intent(this, PhoneAuthenticateActivity.class);
                intent.putExtra("phone", phoneText.getText().toString());
                intent.putExtra("uid", userInfo.getId());
                startActivityForResult(intent, 1);
                break;

            case R.id.rl_modify_mail:
                showEditDialog("修改邮箱", R.layout.layout_dialog_general, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // phoneModified is not set here, so a successful reply takes the mail
                        // branch unless a phone change is still pending.
                        newEmail = mailInput.getText().toString().trim();
                        if (isValidEmail(newEmail)) {
                            dialogBuilder.dismiss();
                            uploadProfile();
                        } else {
                            Toast.makeText(MyInfoActivity.this, "邮箱格式不对", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                mailInput = (AutoCompleteTextView) dialogBuilder.findViewById(R.id.text_general);
                mailInput.setHint("请输入新的邮箱");
                break;
            case R.id.tv_take_photo:
                // When storage is mounted, the camera writes to a fixed file on external storage,
                // which the REQUEST_CAMERA result reads back. Without storage no output is set,
                // and the result handler shows a toast instead of cropping.
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (isSdCardMounted()) {
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            HEAD_IMAGE_FILE_NAME)));
                }
                startActivityForResult(intent1, REQUEST_CAMERA);
                dialogBuilder.dismiss();
                break;
            case R.id.tv_album:
                // Any image type may be picked. The returned Uri goes straight to cropImage.
                Intent intent2 = new Intent();
                intent2.setType("image/*");
                intent2.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent2, REQUEST_ALBUM);
                dialogBuilder.dismiss();
                break;
            case R.id.tv_cancel:
                dialogBuilder.dismiss();
                break;
        }
    }

    /**
     * 自定义编辑对话框
     *
     * @param title       标题
     * @param contentView 布局界面id
     * @param listener    保存按钮的点击监听事件
     */
    private void showEditDialog(String title, int contentView, View.OnClickListener listener) {
        // The save listener is passed in and decides for itself whether to dismiss, so invalid
        // input keeps the dialog open. Cancel always dismisses.
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        effectsType = EffectsType.SlideBottom;
        dialogBuilder.withTitle(title)
                .withTitleColor("#ffffff")
                .withDividerColor("#ff8000")
                .withMessageColor("#ffffff")
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(effectsType)
                .withButton1Text("保存")
                .withButton2Text("取消")
                .setCustomView(contentView, MyInfoActivity.this)
                .setButton1Click(listener)
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }

    /**
     * 拍照或从相册选取头像的对话框
     */
    private void showPhotoDialog() {
        // Click handlers are attached after show, to views in the dialog's custom layout. They
        // route to onClick, which dismisses dialogBuilder for each choice.
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        effectsType = EffectsType.SlideBottom;
        dialogBuilder.withTitle(null)
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(effectsType)
                .setCustomView(R.layout.layout_dialog_pic, MyInfoActivity.this)
                .show();
        dialogBuilder.findViewById(R.id.tv_take_photo).setOnClickListener(this);
        dialogBuilder.findViewById(R.id.tv_album).setOnClickListener(this);
        dialogBuilder.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    /**
     * 更新资料
     */
    final void uploadProfile() {
        // Shows the blocking overlay first; both onSuccess and onError hide it again.
        progressLayout.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // Every request carries uid, phone, email and possibly a file, so a one-field edit still
        // resends the others. For example, changing only the email sends the new email, userInfo's
        // phone, and an avatar file if one is available.
        params.put("uid", SpUtils.getUserId(this));
        if (TextUtils.isEmpty(newPhone)) {
            params.put("phone", userInfo.getPhone());
        } else {
            params.put("phone", newPhone);
        }
        if (TextUtils.isEmpty(newEmail)) {
            params.put("email", userInfo.getEmail());
        } else {
            params.put("email", newEmail);
        }
        // A cropped picture wins. Otherwise the downloaded old avatar is sent only if
        // headImageCopied is true. If neither applies, no file part is sent.
        if (newHeadImagePath == null) {
            if (headImageCopied) {
                params.put("file", new File("/data/data/com.mibetro/new_headimg.jpg"));
            }
        } else {
            params.put("file", new File(newHeadImagePath));
        }
        sendPostRequest("http://open.app-host.example/android/editprofile", params, new MyJsonCallBack<EditProfileBean>() {
            @Override
            public void onSuccess(EditProfileBean editProfileBean) {
                progressLayout.setVisibility(View.GONE);
                // Status "1" with a pending phone change stores the returned values and shows the
                // returned phone. It saves the returned verification flag and resets the link text
                // to the verify prompt whatever that flag is.
                if (editProfileBean.getStatus().equals("1") && phoneModified) {
                    resultHeadImage = editProfileBean.getData().getHeadimg();
                    resultEmail = editProfileBean.getData().getEmail();
                    resultPhone = editProfileBean.getData().getPhone();
                    verifiedFlag = editProfileBean.getData().getIsver();
                    phoneText.setText(resultPhone);
                    SpUtils.setIsVer(MyInfoActivity.this, verifiedFlag);
                    authenticationText.setText("请认证手机号");
                    phoneModified = false;
                    Toast.makeText(MyInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                } else if (editProfileBean.getStatus().equals("1")) {
                    resultHeadImage = editProfileBean.getData().getHeadimg();
                    resultEmail = editProfileBean.getData().getEmail();
                    resultPhone = editProfileBean.getData().getPhone();
                    mailText.setText(resultEmail);
                    Toast.makeText(MyInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                } else if (editProfileBean.getStatus().equals("0") && editProfileBean.getError().equals("2")) {
                    Toast.makeText(MyInfoActivity.this, "用户名已存在", Toast.LENGTH_LONG).show();
                } else if (editProfileBean.getStatus().equals("0") && editProfileBean.getError().equals("3")) {
                    Toast.makeText(MyInfoActivity.this, "phone已存在", Toast.LENGTH_LONG).show();
                    // Clearing newPhone makes the next upload fall back to userInfo's phone
                    // instead of resending the rejected number.
                    newPhone = null;
                    phoneModified = false;
                    if (TextUtils.isEmpty(userInfo.getPhone().toString().trim())) {
                        phoneText.setText("点击输入手机号码");
                    } else {
                        phoneText.setText(userInfo.getPhone());
                    }
                } else if (editProfileBean.getStatus().equals("0") && editProfileBean.getError().equals("4")) {
                    Toast.makeText(MyInfoActivity.this, "email已存在", Toast.LENGTH_LONG).show();
                    // Same fallback for email: the next upload sends userInfo's email again.
                    newEmail = null;
                    mailText.setText(userInfo.getEmail());
                } else if (editProfileBean.getStatus().equals("0") && editProfileBean.getError().equals("5")) {
                    Toast.makeText(MyInfoActivity.this, "更新失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(MyInfoActivity.this, "网络是个渣渣", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result returns early with a toast, so super.onActivityResult is skipped
        // for it.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
            return;
        }

        switch (requestCode) {
            /**
             * 从相册获取
             */
            case REQUEST_ALBUM:

                // The album result's Uri is cropped directly.
                cropImage(data.getData());
                break;
            /**
             * 从相机获取
             */
            case REQUEST_CAMERA:
                // Reads the fixed file the camera was told to write. Without mounted storage there
                // is nothing to crop.
                if (isSdCardMounted()) {
                    File tempFile = new File(Environment.getExternalStorageDirectory(),
                            HEAD_IMAGE_FILE_NAME);
                    cropImage(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(getApplication(), "没有SDCard!", Toast.LENGTH_LONG).show();
                }
                break;
            /**
             * 从裁剪处理的图片或页面返回结果
             */
            case REQUEST_CROP:
                // The crop activity may return no data; then nothing changes and no upload starts.
                if (data != null) {
                    handleCroppedImage(data);
                }
                break;

            case 1:
                // Only result code 101 carries the new flag. Any other result leaves the link as
                // it is.
                if (resultCode == 101) {
                    Bundle extras = data.getExtras();
                    verifiedFlag = extras.getInt("isver");
                    if (verifiedFlag == 1) {
                        authenticationText.setText("手机已认证");
                        authenticationText.setClickable(false);
                        // Kept in userInfo so the profile object matches the verified state.
                        userInfo.setIsver(verifiedFlag);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void cropImage(Uri uri) {

        // Asks the system crop activity for a square 1:1 crop scaled to 200 by 200. With
        // return-data set, the result comes back as a bitmap in the "data" extra, which
        // handleCroppedImage reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void handleCroppedImage(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap mBitmap = bundle.getParcelable("data");
            // The bitmap is inserted into the media store so it has a Uri, and from that a path.
            // uploadProfile needs a File, not a Bitmap.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(MyInfoActivity.this.getContentResolver(), mBitmap, null, null));
            // Must be set before uploadProfile so that the new picture, not the downloaded old
            // one, is posted.
            newHeadImagePath = CommonUtil.getPathFromUri(this, uri);
            iconImage.setImageBitmap(mBitmap);
            uploadProfile();
        }
    }

    /**
     * 点击返回键传回修改的资料
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back press, returns the server values plus the verification flag with result code
        // 100, then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(MyInfoActivity.this, PersonalCenterActivity.class);
            intent.putExtra("new_headimg", resultHeadImage);
            intent.putExtra("new_email", resultEmail);
            intent.putExtra("new_phone", resultPhone);
            intent.putExtra("isver", verifiedFlag);
            setResult(100, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void copyStreamToFile(InputStream inputStream, File outputFile){
        // Try-with-resources closes both the given stream and the output file, on success and on
        // error.
        try (InputStream in = inputStream; OutputStream outputStream = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[8192];
            int length = 0;
            // Reads up to 8192 bytes per pass and writes only the count just read, since the last
            // read is usually short. For example, a 20000-byte image is copied as 8192, 8192 and
            // 3616 bytes, then read returns -1.
            while ((length = inputStream.read(buffer,0,8192)) != -1) {
                outputStream.write(buffer,0,length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy deletes the partial file. Nothing is returned, so callers must check
            // the file to learn the outcome.
            outputFile.delete();
        }

    }
}
