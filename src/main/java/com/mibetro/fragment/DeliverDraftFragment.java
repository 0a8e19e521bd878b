/*
 * Fragment screen for composing a joke submission, either as text (typeFlag "1") or as a picture
 * (typeFlag "2"). On creation it loads the text categories and then the image categories from the
 * server, and shows them as tags in tagGroup; tapping a tag sets typeId. A photo from the camera
 * or the album is decoded and scaled on a worker thread. The handler then switches the form into
 * picture mode on the thread that owns it. publish validates the form and posts either the content
 * or the image file. resetForm returns to text mode after a successful post or when the fragment
 * is hidden.
 */
package com.mibetro.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.activity.AddLabelActivity;
import com.mibetro.activity.MyDeliverActivity;
import com.mibetro.base.BaseFragment;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.dialog.EffectsType;
import com.mibetro.dialog.NiftyDialogBuilder;
import com.mibetro.model.NavBean;
import com.mibetro.model.Type;
import com.mibetro.utils.CommonUtil;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.MultipleTextViewGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 投稿草稿界面
 */
public class DeliverDraftFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used only as the log tag for upload progress.
     */
    private static final String TAG = "DeliverDraftFragment";

    /**
     * onActivityResult uses these codes to tell results apart; REQUEST_LABEL is matched against
     * AddLabelActivity's own result code rather than RESULT_OK.
     */
    private static final int REQUEST_LABEL = 0;
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_VIDEO = 200;
    /**
     * REQUEST_ALBUM is never compared directly: any RESULT_OK result that is neither camera nor
     * video falls into the album branch.
     */
    private static final int REQUEST_ALBUM = 300;

    //保存拍照时图片名字
    String photoFileName;
    //拍照时调用相机保存图片的路径
    final static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/DCIM";
    /**
     * Id of the selected category as a string; null or empty means none is chosen, and
     * validateInput rejects that.
     */
    String typeId;
    /**
     * "1" means a text post and "2" a picture post; it is sent as type_id and decides which
     * category list tag positions index into.
     */
    String typeFlag = "1";
    private String title;
    private String content;
    //标签
    private ArrayList<String> labels;

    LinearLayout labelsLayout;
    RelativeLayout textLayout;
    RelativeLayout contentLayout;
    LinearLayout progressLayout;

    AppCompatEditText titleEditText;
    AppCompatEditText contentEditText;
    ImageView selectImageView;
    ImageView pictureView;
    private ImageView addLabelView;
    private TextView typeView;
    MultipleTextViewGroup tagGroup;
    Button submitButton;
    //权限请求时返回的结果
    private boolean hasStoragePermission = true;
    /**
     * Local path of the chosen or captured image; it is uploaded as "file" in picture mode.
     */
    private String filePath;
    /**
     * Full decoded image, written by the worker threads in onActivityResult and read by the
     * handler after message 0.
     */
    Bitmap bitmap;
    //缩放后的图片
    Bitmap scaledBitmap;
    ContentResolver contentResolver;
    Uri imageUri;

    /**
     * Parallel lists: the name at index i belongs to the item at index i, so a tag position maps
     * directly to a category id.
     */
    List<String> textTypeNames;
    List<Type.TypeItem> textTypeItems;
    List<String> imageTypeNames;
    List<Type.TypeItem> imageTypeItems;

    private NiftyDialogBuilder dialog;
    private EffectsType effectsType;

    private Animation shakeAnimation;
    /**
     * Receives message 0 from the compression threads and applies the picture-mode UI changes
     * outside the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                // The category is cleared because image categories are a different list from the
                // text ones.
                typeFlag = "2";
                typeId = "";
                // scaledBitmap is non-null only when compressPicture shrank the image; otherwise
                // the original bitmap is shown.
                if (scaledBitmap != null) {
                    pictureView.setImageBitmap(scaledBitmap);
                } else {
                    pictureView.setImageBitmap(bitmap);
                }
                contentLayout.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.GONE);
                // Picture mode needs no body text, so a non-blank title alone enables submit.
                if (!TextUtils.isEmpty(titleEditText.getText().toString().trim())) {
                    submitButton.setBackgroundResource(R.drawable.btn_bg);
                    submitButton.setEnabled(true);
                }
                // The text category tags are swapped for image categories only when tags are
                // already shown, which also drops any label tags.
                if (tagGroup.getChildCount() > 0) {
                    tagGroup.removeAllViews();
                    tagGroup.setTextViews(imageTypeNames);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created before loadTextTypes runs so its callbacks can clear and fill them.
        textTypeNames = new ArrayList<>();
        imageTypeNames = new ArrayList<>();
        // Played on a random category tag when the user submits without choosing a category.
        shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        rootView = inflater.inflate(R.layout.fragment_deliver, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here from the rootView inflated in onCreateView.
        titleEditText = (AppCompatEditText) rootView.findViewById(R.id.et_title);
        textLayout = (RelativeLayout) rootView.findViewById(R.id.rl_text);
        contentEditText = (AppCompatEditText) rootView.findViewById(R.id.et_text);
        selectImageView = (ImageView) rootView.findViewById(R.id.iv_select);
        selectImageView.setOnClickListener(this);
        //内容布局
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content);
        pictureView = (ImageView) rootView.findViewById(R.id.iv_picture);
        ImageView deleteImg = (ImageView) rootView.findViewById(R.id.iv_delete);
        deleteImg.setOnClickListener(this);

        addLabelView = (ImageView) rootView.findViewById(R.id.iv_add);
        addLabelView.setOnClickListener(this);
        typeView = (TextView) rootView.findViewById(R.id.tv_type);
        labelsLayout = (LinearLayout) rootView.findViewById(R.id.ll_labels);
        tagGroup = (MultipleTextViewGroup) rootView.findViewById(R.id.multiple_text_view);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit_joke);
        submitButton.setOnClickListener(this);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.ll_progress_in);
        //点击事件拦截其他view
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch on the progress overlay keeps the form from being edited
                // during an upload.
                return true;
            }
        });

        // Starts the chained load: text categories first, then image categories, and the tags
        // appear only after both succeed.
        loadTextTypes();
        tagGroup.setOnMultipleTVItemClickListener(new MultipleTextViewGroup.OnMultipleTVItemClickListener() {
            @Override
            public void onMultipleTVItemClick(View v, int position) {
                //遍历重置全部标签的背景
                int length = "1".equals(typeFlag) ? textTypeNames.size() : imageTypeNames.size();
                if (position >= length) {
                    return;
                }
                // Only the category children are reset before the tapped one is highlighted, so
                // exactly one category looks selected.
                for (int i = 0; i < length; i++) {
                    View textView = tagGroup.getChildAt(i);
                    textView.setBackgroundResource(R.drawable.shape_tag_grey_with_border);
                    ((TextView) textView).setTextColor(Color.parseColor("#666666"));
                }
                //设置点击标签的样式
                v.setBackgroundResource(R.drawable.btn_bg);
                ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                // The id is taken from the current mode's item list at the tapped position.
                typeId = "1".equals(typeFlag) ? textTypeItems.get(position).getId() + "" : imageTypeItems.get(position).getId() + "";
            }
        });
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled in text mode only when title and content are both non-blank,
                // and in picture mode whenever the title is non-blank.
                if (s.toString().trim().length() == 0) {
                    submitButton.setBackgroundResource(R.drawable.reward_text_bg);
                    submitButton.setEnabled(false);
                }
                if (!TextUtils.isEmpty(contentEditText.getText().toString().trim()) && s.toString().trim().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.btn_bg);
                    submitButton.setEnabled(true);
                }
                if ("2".equals(typeFlag) && s.toString().trim().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.btn_bg);
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Content and picture exclude each other: any content disables the image picker,
                // and clearing the content enables it again and disables submit.
                if (!TextUtils.isEmpty(titleEditText.getText().toString().trim()) && s.toString().trim().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.btn_bg);
                    submitButton.setEnabled(true);
                    selectImageView.setEnabled(false);
                }
                if (s.toString().trim().length() == 0) {
                    submitButton.setBackgroundResource(R.drawable.reward_text_bg);
                    submitButton.setEnabled(false);
                    selectImageView.setEnabled(true);
                } else {
                    selectImageView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fetches text categories; only a non-null response with status "1" fills textTypeNames and
     * goes on to load image categories, and a network error shows a toast.
     */
    private void loadTextTypes() {
        sendGetRequestSilently("http://open.jokes.example/android/typetxtlist", null, new MyJsonCallBack<Type>() {
            @Override
            public void onSuccess(Type typeBean) {
                if (typeBean != null && "1".equals(typeBean.getStatus())) {
                    textTypeItems = typeBean.getData();
                    textTypeNames.clear();
                    for (int i = 0; i < textTypeItems.size(); i++) {
                        textTypeNames.add(textTypeItems.get(i).getName());
                    }
                    loadImageTypes();
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    final void loadImageTypes() {
        sendGetRequestSilently("http://open.jokes.example/android/typeimglist", null, new MyJsonCallBack<Type>() {
            @Override
            public void onSuccess(Type type) {
                // As with text types, anything other than status "1" leaves the tags hidden
                // without a message.
                if (type != null && "1".equals(type.getStatus())) {
                    imageTypeItems = type.getData();
                    imageTypeNames.clear();
                    for (int i = 0; i < imageTypeItems.size(); i++) {
                        imageTypeNames.add(imageTypeItems.get(i).getName());
                    }
                    // The tags start with text categories because typeFlag is "1" until a picture
                    // is chosen.
                    tagGroup.setTextViews(textTypeNames);
                    labelsLayout.setVisibility(View.VISIBLE);
                }
            }

            //加载图片类型失败时提示网络异常
            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //添加标签
            case R.id.iv_add:
                // The chosen labels come back through onActivityResult under REQUEST_LABEL.
                Intent intent = new Intent(getContext(), AddLabelActivity.class);
                startActivityForResult(intent, REQUEST_LABEL);
                break;
            //选择背景图片
            case R.id.iv_select:
                showPicDialog();
                break;
            //删除已选择图片
            case R.id.iv_delete:
                // The image view is cleared before the bitmaps are recycled, so it does not keep
                // drawing a recycled bitmap.
                pictureView.setImageBitmap(null);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }
                contentLayout.setVisibility(View.GONE);
                textLayout.setVisibility(View.VISIBLE);
                if (tagGroup.getChildCount() > 0) {
                    tagGroup.removeAllViews();
                    tagGroup.setTextViews(textTypeNames);
                }
                // Back to text mode with no category; submit stays disabled until the text
                // watchers enable it again.
                typeFlag = "1";
                typeId = "";
                submitButton.setBackgroundResource(R.drawable.reward_text_bg);
                submitButton.setEnabled(false);
                break;
            case R.id.btn_submit_joke:
                publish();
                break;
            // The photo, album, video and cancel ids belong to the dialog built in showPicDialog,
            // whose items send their clicks here.
            case R.id.tv_take_photo:
                dialog.dismiss();
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                DateFormat dateFormat = new DateFormat();
                // Name built from the "yyyyMMdd_hhmmss" pattern plus ".jpg" (hh is the 12-hour
                // field). It must persist because the camera branch of onActivityResult decodes
                // PHOTO_DIR/photoFileName.
                photoFileName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                Uri imageUri = Uri.fromFile(new File(PHOTO_DIR, photoFileName));
                filePath = CommonUtil.getPathFromUri(getContext(), imageUri);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePhotoIntent, REQUEST_CAMERA);
                break;
            //选取本地存储照片
            case R.id.tv_album:
                dialog.dismiss();
                // Lets any image provider return a content uri, which the album branch of
                // onActivityResult reads with data.getData().
                Intent selectFromAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                selectFromAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                selectFromAlbumIntent.setType("image/*");
                selectFromAlbumIntent.putExtra("return-data", true);
                startActivityForResult(selectFromAlbumIntent, REQUEST_ALBUM);
                break;
            case R.id.tv_take_video:
                dialog.dismiss();
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(takeVideoIntent, REQUEST_VIDEO);
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Posts uid, title, type_id (the mode flag) and tid (the category). Labels are joined with
     * commas, so ["a","b"] becomes "a,b". Text mode adds uecontent, picture mode adds the file at
     * filePath, and the progress overlay is hidden again on every outcome.
     */
    private void publish() {
        if (validateInput()) {
            progressLayout.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.put("uid", SpUtils.getUserId(getContext()));
            params.put("title", title);
            params.put("type_id", typeFlag);
            params.put("tid", typeId + "");
            if (labels != null) {
                params.put("labels", TextUtils.join(",", labels));
            }
            if ("1".equals(typeFlag)) {
                params.put("uecontent", content);
            } else {
                //通过OkHttpUtils添加请求参数
                params.put("file", new File(filePath));
            }
            sendPostRequest("http://open.jokes.example/android/publish", params, new MyJsonCallBack<NavBean>() {
                @Override
                public void onSuccess(NavBean navBean) {
                    // Success requires a non-null response with status "1"; any other body is
                    // reported as a failed post.
                    if (navBean != null && "1".equals(navBean.getStatus())) {
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "投稿成功 正在审核", Toast.LENGTH_SHORT).show();
                        //提交成功后跳转到我的投稿
                        Intent intent = new Intent(getContext(), MyDeliverActivity.class);
                        startActivity(intent);
                        //回复初始状态
                        resetForm();
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "投稿失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }

                //上传进度
                @Override
                public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    super.upProgress(currentSize, totalSize, progress, networkSpeed);
                    // Progress is only logged; the overlay shows no percentage.
                    Log.d(TAG, "当前大小--" + currentSize + "--总大小--" + totalSize + "--进度--" + progress);
                }

                @Override
                public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(call, response, e);
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: storage
     * permission (picture mode only), title of at least 5 trimmed characters, content of at least
     * 5 (text mode only), then a chosen category. Example: title "abc" fails on the title check
     * even if no category is chosen.
     */
    private boolean validateInput() {
        boolean isValidate = true;
        title = titleEditText.getText().toString().trim();
        content = contentEditText.getText().toString().trim();

        if ("2".equals(typeFlag) && !hasStoragePermission) {
            Toast.makeText(getContext(), "设置-->应用管理--->开心段子中打开读写权限才能发布图片", Toast.LENGTH_SHORT).show();
            isValidate = false;
        }
        //标题字符数不少于5
        else if (title.length() < 5) {
            Toast.makeText(getContext(), "标题不得少于5个字", Toast.LENGTH_SHORT).show();
            isValidate = false;
        }
        //文本格式时内容字数不少于5
        else if ("1".equals(typeFlag) && content.length() < 5) {
            Toast.makeText(getContext(), "段子内容不得少于5个字", Toast.LENGTH_SHORT).show();
            isValidate = false;
        }
        //未选择分类时抖动闪烁
        else if (TextUtils.isEmpty(typeId)) {
            // A random category tag shakes as a hint; the length check avoids calling nextInt(0),
            // which throws.
            Random random = new Random();
            int length = "1".equals(typeFlag) ? textTypeNames.size() : imageTypeNames.size();
            if (length > 0) {
                tagGroup.getChildAt(random.nextInt(length)).startAnimation(shakeAnimation);
            }
            Toast.makeText(getContext(), "请选择分类", Toast.LENGTH_SHORT).show();
            isValidate = false;
        }
        return isValidate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加标签返回携带数据
        if (requestCode == REQUEST_LABEL && resultCode == AddLabelActivity.LABEL_RESULT_CODE) {
            // Labels from AddLabelActivity are appended after the categories in the tag group.
            labels = data.getExtras().getStringArrayList("labels");
            // Assumes a non-null extras bundle holding the "labels" list whenever this result code
            // arrives.
            if (labels.size() > 0) {
                labelsLayout.setVisibility(View.VISIBLE);
                tagGroup.setTextViews(labels);
            }

        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera branch needs mounted external storage because the photo was written under
            // PHOTO_DIR.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(getContext(), "外部存储不可用", Toast.LENGTH_SHORT).show();
                return;
            }
            //启动线程进行图片压缩
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Decoding and scaling run off the UI thread; the handler message then applies
                    // the result to the views.
                    bitmap = BitmapFactory.decodeFile(PHOTO_DIR + "/" + photoFileName);
                    compressPicture();
                    handler.sendEmptyMessage(0);
                }
            }.start();
        } else if (requestCode == REQUEST_VIDEO) {
            Toast.makeText(getContext(), "摄像待保存", Toast.LENGTH_SHORT).show();
        } else {
            // Album branch: the path helper is chosen by SDK level, with getRealPathFromUri for
            // KitKat and newer.
            contentResolver = getContext().getContentResolver();
            //获取相册中选中图片的uri
            imageUri = data.getData();
            //根据不同系统版本获取图片路径
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                filePath = CommonUtil.getRealPathFromUri(getContext(), imageUri);
            } else {
                filePath = CommonUtil.getPathFromUri(getContext(), imageUri);
            }
            //启动额外的线程进行图片压缩
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri);
                        compressPicture();
                        handler.sendEmptyMessage(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            }.start();
        }
    }

    /**
     * rate is image width over screen width. Example: a 3000px-wide image on a 1080px screen gives
     * rate ≈ 2.78 and scales to 1080 × height/2.78, and the original is recycled. With rate ≤ 1,
     * scaledBitmap stays null so the handler shows the original.
     */
    final void compressPicture() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //计算图片缩放比例
        float rate = (float) bitmap.getWidth() / metrics.widthPixels;
        // Cleared first so a scaled bitmap from an earlier pick is never shown for a new, smaller
        // image.
        scaledBitmap = null;
        //除数大于1生成按比例缩放的图片
        if (rate > 1) {
            scaledBitmap = scaleBitmap(bitmap, bitmap.getWidth() / rate, bitmap.getHeight() / rate);
            bitmap.recycle();
        }
    }

    private void showPicDialog() {
        // After the dialog shows, its three items get this fragment as their click listener.
        dialog = NiftyDialogBuilder.getInstance(getContext());
        effectsType = EffectsType.SlideBottom;
        dialog.withTitle(null)
                .isCancelableOnTouchOutside(true)
                .withDuration(500)
                .withEffect(effectsType)
                .setCustomView(R.layout.layout_dialog_pic, getContext())
                .show();
        dialog.findViewById(R.id.tv_take_photo).setOnClickListener(this);
        dialog.findViewById(R.id.tv_album).setOnClickListener(this);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    /**
     * Scales origin by newWidth/width and newHeight/height with filtering on. Example: 3000 to
     * 1080 gives a factor of 0.36 on both axes when the height is divided by the same rate.
     */
    public Bitmap scaleBitmap(Bitmap origin, float newWidth, float newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(newWidth / width, newHeight / height);
        Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBitmap;
    }

    /**
     * When hidden, the keyboard closes and the form resets unless the progress overlay shows that
     * an upload is running. When shown again, categories reload if the names are empty or no tags
     * are displayed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            hideKeyboard();
            //投稿进行中不重置表单
            if (progressLayout.getVisibility() == View.GONE) {
                resetForm();
            }
        } else {
            if (textTypeNames.size() == 0 || tagGroup.getChildCount() == 0) {
                loadTextTypes();
            }
        }
    }

    //隐藏软键盘
    public void hideKeyboard() {
        // The window token comes from contentEditText, so the keyboard is hidden for that window
        // whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Clears fields, state, labels and bitmaps and returns to text mode. The tags are rebuilt from
     * textTypeNames only when some are shown, which also removes label tags.
     */
    final void resetForm() {
        title = "";
        typeFlag = "1";
        typeId = "";
        labels = null;
        titleEditText.setText("");
        contentEditText.setText("");
        contentLayout.setVisibility(View.GONE);
        selectImageView.setEnabled(true);
        submitButton.setEnabled(false);
        textLayout.setVisibility(View.VISIBLE);
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }
        if (tagGroup.getChildCount() > 0) {
            tagGroup.removeAllViews();
            tagGroup.setTextViews(textTypeNames);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 321 is handled, and only the first grant result is read.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 321:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasStoragePermission = true;
                }
                //权限被拒绝
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(getContext(), "拒绝此权限可能导致提交失败", Toast.LENGTH_SHORT).show();
                    hasStoragePermission = false;
                }
                break;
        }
    }
}
