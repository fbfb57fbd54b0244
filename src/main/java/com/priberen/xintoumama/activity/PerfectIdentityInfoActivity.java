/*
 * Collects a user's name, ID card number and two ID card photos, then submits them for
 * verification. Tapping either photo frame records the side in currentSide and opens a picker. The
 * camera or gallery image goes to an external crop activity, and the cropped file is decoded,
 * shown and uploaded as Base64; the server's reply gives a URL for that side. Submit proceeds only
 * when the name and number pass validation and both returned URLs are stored. Before the camera
 * opens, a chain of runtime permission requests (read storage, write storage, camera) may run, and
 * its answers arrive in onRequestPermissionsResult.
 */
package com.priberen.xintoumama.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.callback.ProgressListener;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.config.PermissionConstants;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.ResultBean;
import com.priberen.xintoumama.bean.UpIdentityCarInfoBean;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.PhotoPickDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.BitmapUtil;
import com.priberen.xintoumama.util.CommonUseUtil;
import com.priberen.xintoumama.util.FileUtil;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.UriUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:完善身份信息
 */
public class PerfectIdentityInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * backImage shows the crop taken after tapping fra_back (currentSide 1), frontImage the crop
     * taken after tapping fra_front (currentSide 2).
     */
    private ImageView backImage, frontImage;
    private TextView hintText;
    private MessageDialog dialogHelper;
    private PhotoPickDialog photoPicker;// pick a pic
    private LoadingDialog loadingDialog;
    private Context context;
    private RequestManager requestManager;
    private String userName;    //用户姓名
    private String idCardNo;    // 身份证号码
    /**
     * Filled from IdCardPhotoAURL when an upload response carries ImgSide "face", the tag sent
     * with the currentSide 1 upload. Submit is refused while it is empty.
     */
    private String idCardFrontUrl;   // 身份证正面url
    /**
     * Filled from IdCardPhotoBURL when an upload response carries any ImgSide other than "face".
     * Submit is refused while it is empty.
     */
    private String idCardBackUrl;   // 上传成功后返回结果
    private EditText nameEdit, idEdit;
    private View nameLayout, idLayout;
    // 身份证暂存地址
    private File frontCaptureFile;
    // 身份证裁剪后暂存地址
    private File backCropFile, frontCropFile;

    /**
     * Each capture file is created once, named with the current time in milliseconds. Later shots
     * of the same side reuse it, because openCamera only creates the file while the field is null.
     */
    private File backCaptureFile;
    /**
     * Set in onClick before the picker opens, then read again in openCamera, onActivityResult and
     * startCrop. It is the only link between a returned image and the side it belongs to. The
     * default 0 falls into the else branch of each of those checks, so it is handled like side 2.
     */
    private int currentSide;    // 当前上传身份证的哪一面 1：背面，2：正面

    /**
     * These codes tell onActivityResult which external activity returned. They are separate from
     * the permission request codes 7, 20 and 21.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_PICK = 3;
    private static final int REQUEST_CROP = 4;

    /**
     * One listener serves both edit texts and dispatches on the view id. Gaining focus highlights
     * the row. Losing focus greys the row, stores the trimmed text in userName or idCardNo, and
     * writes a validation message to hintText, or clears it when the text is valid. Only focusing
     * the ID field clears an old message.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.ed_ID:
                    if (hasFocus) {
                        idLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
                        hintText.setText("");
                    } else {
                        idLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
                        idCardNo = idEdit.getText().toString().trim();  // 身份证号码
                        if (!CommonUseUtil.isIDCard(idCardNo)) {
                            hintText.setText("身份证号码错误，请重新输入");
                        } else {
                            hintText.setText("");
                        }
                    }
                    break;
                case R.id.ed_name:
                    if (hasFocus) {
                        nameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
                    } else {
                        nameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
                        userName = nameEdit.getText().toString().trim();
                        if (!CommonUseUtil.isChineseName(userName)) {
                            hintText.setText("请输入正确的姓名");
                        } else {
                            hintText.setText("");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHideKeyboardOnTouch(true);
        setContentView(R.layout.activity_perfectidentityinfo);
        // Used by the focus listener, the response callbacks and the dialogs for colors, toasts
        // and intents.
        context = PerfectIdentityInfoActivity.this;
        initView();
    }

    private void initView() {
        // This activity is passed as the title bar's click listener. onClick handles the
        // fra_barBack id by calling onBackPressed.
        TitleBarManager.initTitleBar(this, "完善身份信息", this);
        dialogHelper = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);
        requestManager = new RequestManager(this);
        // The picker reports the chosen option to photoChoiceListener. That field is already set
        // here, because field initialisers run before onCreate.
        photoPicker = new PhotoPickDialog(this, photoChoiceListener);
        nameEdit = (EditText) findViewById(R.id.ed_name);
        nameLayout = findViewById(R.id.lin_name);
        idEdit = (EditText) findViewById(R.id.ed_ID);
        idLayout = findViewById(R.id.lin_ID);
        nameEdit.setOnFocusChangeListener(focusListener);
        idEdit.setOnFocusChangeListener(focusListener);
        FrameLayout backFrame = (FrameLayout) findViewById(R.id.fra_back);
        // Both photo frames get the same arguments, so they are laid out at the same size.
        ViewParamsSetUtil.setViewParams(backFrame, 650, 380, true, 750.0F);
        backImage = (ImageView) findViewById(R.id.img_back);
        backFrame.setOnClickListener(this);
        FrameLayout frontFrame = (FrameLayout) findViewById(R.id.fra_front);
        ViewParamsSetUtil.setViewParams(frontFrame, 650, 380, true, 750.0F);
        frontImage = (ImageView) findViewById(R.id.img_front);
        frontFrame.setOnClickListener(this);
        hintText = (TextView) findViewById(R.id.tv_hit);

        // All checks for the form happen in onClick, so nothing is sent until the name, number and
        // both photo URLs are present.
        findViewById(R.id.tv_submit).setOnClickListener(this); // 提交

    }

    /**
     * 图片上传
     */
    private void uploadIdentityImage(boolean showLoading, String base64Fase, String base64Back, String imgSide, boolean isLicense) {
        // Uploads one side at a time as Base64. The other image field is sent as an empty string,
        // and every caller in this class passes isLicense false.
        if (showLoading) {
            // The loading dialog is dismissed in both the success and the error callback. If
            // parseBean returns null, or IsLicense comes back true, neither URL changes, and that
            // side must be uploaded again before submit passes.
            loadingDialog.showLoading();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ImgBase64Fase", base64Fase);  // 人像面
            jsonObject.put("ImgBase64Back", base64Back);  // 国徽面
            jsonObject.put("ImgSide", imgSide);
            jsonObject.put("IsLicense", isLicense);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                UpIdentityCarInfoBean bean = requestManager.parseBean(response, UpIdentityCarInfoBean.class);
                // ImgSide from the response, not the side sent, chooses which URL field is filled;
                // any value other than "face" fills idCardBackUrl.
                if (bean != null && !bean.IsLicense) {
                    if ("face".equals(bean.ImgSide)) {//人像面
                        idCardFrontUrl = bean.IdCardPhotoAURL;
                    } else {
                        idCardBackUrl = bean.IdCardPhotoBURL;
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyErrorUtil reports the failure through dialogHelper. The stored URL for
                // that side keeps its previous value, which may still be null.
                VolleyErrorUtil.setVolleyError(error, dialogHelper);
                loadingDialog.dismiss();
            }
        };
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/UpIdentityCarInfo", Request.Method.POST, jsonObject, responseListener, errorListener);
    }

    /**
     * 提交身份信息
     */
    private void submitIdentityInfo(boolean showLoading) {
        // Sends the validated name, number and both URLs. With errorCode 0, the identity state in
        // preferences is set to true, HomeMainActivity is opened with transition 2, and this
        // activity finishes. Any other code toasts the server's message. A null parsed bean only
        // dismisses the loading dialog and shows nothing.
        if (showLoading) {
            loadingDialog.showLoading();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserName", userName);
            jsonObject.put("IdCardNo", idCardNo);
            jsonObject.put("IdCardPhotoAURL", idCardFrontUrl);
            jsonObject.put("IdCardPhotoBURL", idCardBackUrl);
        } catch (JSONException e) {
            // As in the upload, a JSONException still lets the request go out with the keys put so
            // far.
            e.printStackTrace();
        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                ResultBean bean = requestManager.parseBean(response, ResultBean.class);
                if (bean != null) {
                    if (bean.errorCode == 0) {
                        SharedPreferencesUtil.SetIdentitystate(true, context);
                        Intent intent = new Intent(context, HomeMainActivity.class);
                        startActivity(intent);
                        overrideTransition(2);
                        finish();
                    } else {
                        ToastUtil.showToast(context, bean.message);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorUtil.setVolleyError(error, dialogHelper);
                loadingDialog.dismiss();
            }
        };
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/UserInfoCarVerification", Request.Method.POST, jsonObject, responseListener, errorListener);
    }

    /**
     * press photo pick item
     */
    private ProgressListener photoChoiceListener = new ProgressListener() {

        @Override
        public void onProgress(int option) {
            // Option 0 is the camera. It needs mounted storage and a passing checkPermissions.
            // When checkPermissions fails, the permission chain starts and the picker stays open,
            // because on this path only openCamera dismisses it. Any other option opens the
            // gallery with ACTION_PICK and dismisses the picker. With storage not mounted, neither
            // branch does anything.
            if (option == 0) {
                if (FileUtil.isExternalStorageMounted(getBaseContext()) && checkPermissions(PermissionConstants.CAMERA)) {
                    openCamera();
                }
            } else {
                if (FileUtil.isExternalStorageMounted(getBaseContext())) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_PICK);
                    photoPicker.dismiss();
                }
            }
        }

    };

    /**
     * 打开相机
     */
    private void openCamera() {
        // The picker is dismissed first, so it closes even when no camera app is found. The camera
        // writes the full photo to the side's capture file through EXTRA_OUTPUT. The camera branch
        // of onActivityResult therefore reads that file and never looks at the result intent.
        photoPicker.dismiss();
        try {
            // open the take photo activity
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 给目标应用一个临时授权
            // Side 1 writes to backCaptureFile. Side 2, or the default 0, writes to
            // frontCaptureFile.
            if (currentSide == 1) {
                if (backCaptureFile == null) {
                    backCaptureFile = FileUtil.getFile(System.currentTimeMillis()
                            + "xintoupicture_b.jpg");
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.getUri(this, backCaptureFile));
            } else {
                if (frontCaptureFile == null) {
                    frontCaptureFile = FileUtil.getFile(System.currentTimeMillis()
                            + "xintoupicture_f.jpg");
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.getUri(this, frontCaptureFile));
            }
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means no installed app handles ACTION_IMAGE_CAPTURE.
            Toast.makeText(this, "出现错误，请重试！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Results are routed by request code. Camera and crop results are handled only on RESULT_OK,
     * and a cancelled pick is ignored inside its branch. super is called last whichever branch
     * ran.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CAMERA == requestCode && resultCode == Activity.RESULT_OK) {
            // Runs once a photo was taken. The crop starts on the capture file of the current
            // side; an exception while starting it shows the same toast as a missing camera app.
            try {
                if (currentSide == 1) {
                    if (backCaptureFile != null) {
                        startCrop(backCaptureFile);
                    }
                } else {
                    if (frontCaptureFile != null) {
                        startCrop(frontCaptureFile);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, "出现错误，请重试！", Toast.LENGTH_LONG).show();
            }
        } else if (REQUEST_CROP == requestCode && resultCode == Activity.RESULT_OK) {
            // Sets the app-wide versionChecked flag on every successful crop, before the image is
            // read.
            AppController.versionChecked = true;
            if (currentSide == 1) {
                if (backCropFile != null) {
                    // The crop is read back from disk because startCrop asks for return-data
                    // false. The bitmap is forced to 500x330, then shown and Base64-encoded for
                    // upload. Side 1 goes into ImgBase64Fase, tagged "face".
                    Bitmap bitmap = decodeScaledBitmap(backCropFile.getAbsolutePath(), 500, 330);
                    // If the file cannot be decoded, the image view and the stored URL stay as
                    // they were, and no message is shown.
                    if (bitmap != null) {
                        backImage.setImageBitmap(bitmap);
                        uploadIdentityImage(true, BitmapUtil.bitmapToBase64String(bitmap), "",
                                "face", false);
                    }
                } else {
                    ToastUtil.showToast(context, "crop_b为null");
                }
            } else {
                if (frontCropFile != null) {
                    // Side 2, or the default 0, is decoded the same way. Its image is sent in
                    // ImgBase64Back, tagged "back".
                    Bitmap bitmap = decodeScaledBitmap(frontCropFile.getAbsolutePath(), 500, 330);
                    if (bitmap != null) {
                        frontImage.setImageBitmap(bitmap);
                        uploadIdentityImage(true, "", BitmapUtil.bitmapToBase64String(bitmap),
                                "back", false);
                    }
                } else {
                    ToastUtil.showToast(context, "crop_f为null");
                }
            }
        } else if (REQUEST_PICK == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picked content Uri is turned into a file path through the DATA column,
                // because startCrop needs a File to pass to getImageUri.
                Uri uri = data.getData();// 获取的文件名
                String[] proj = {MediaStore.Images.Media.DATA};
                // 数据库查询
                Cursor cursor = getContentResolver().query(
                        uri, proj, null, null, null);
                String pickedImagePath = null;
                if (cursor != null) {
                    // With no cursor or no row, pickedImagePath stays null and the toast below is
                    // shown instead of a crop.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor
                                .getColumnIndex(proj[0]);
                        pickedImagePath = cursor.getString(columnIndex);// 获得用户选择的图片的绝对路径
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
                // The pick branch does not read currentSide itself. startCrop reads it to choose
                // the crop output file.
                if (pickedImagePath != null) {
                    // start cropping
                    startCrop(new File(pickedImagePath));
                } else {
                    Toast.makeText(context, "数据读取异常，请检查您的内存卡！",
                            Toast.LENGTH_LONG).show();
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪
     */
    private void startCrop(File pickOrCameraImageFile) {
        // The input Uri comes from getImageUri, which may insert the file into the media store,
        // and it is null when the file is neither indexed nor present. The output goes to the
        // fixed names crop_b.jpg or crop_f.jpg, so each new crop of a side targets the same file
        // name. The crop field is reassigned before every launch.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(
                getImageUri(this, pickOrCameraImageFile),
                "image/*");
        intent.putExtra("crop", "true");
        //  裁剪框比例
        intent.putExtra("aspectX", 3);
        // aspectX 3 against aspectY 2 gives a 3:2 box, close to the 500:330 output.
        intent.putExtra("aspectY", 2);
        //  输出图片大小
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 330);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        if (currentSide == 1) {
            backCropFile = FileUtil.getFile("crop_b.jpg");
            setCropOutput(intent, backCropFile);
        } else {
            frontCropFile = FileUtil.getFile("crop_f.jpg");
            setCropOutput(intent, frontCropFile);
        }
        // return-data false keeps the bitmap out of the result intent. The crop branch of
        // onActivityResult reads the output file instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("circleCrop", false);

        // The result comes back as REQUEST_CROP. Only RESULT_OK leads to decoding and upload.
        startActivityForResult(intent, REQUEST_CROP);
    }


    // 设置裁剪图输出路径
    private void setCropOutput(Intent intent, File file) {
        // The same Uri object goes into both the clip data and EXTRA_OUTPUT, so the grant covers
        // exactly the Uri the crop activity writes to.
        Uri output = UriUtil.getUri(this, file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A content Uri, granted for reading and writing through the clip data.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri("output", output));
        }
        // The crop activity writes to this Uri. It is the same File later read back through
        // backCropFile or frontCropFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
    }

    /**
     * 获取图片文件在媒体库中的 Uri，没有记录时插入
     */
    public static Uri getImageUri(Context context, File imageFile) {
        //文件真实路径
        String path = imageFile.getAbsolutePath();
        // 1. Query media provider for media file path
        // 2. If found, construct URI to media file
        // 3. Otherwise, if the file exists, insert path into media file provider and return
        // asscociated URI.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path},
                null);
        // A matching row gives a content Uri built from its _ID; for example, id 42 gives
        // EXTERNAL_CONTENT_URI with "42" appended. The cursor is closed on this early return and
        // again below when no row matched.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        // The insert records only the DATA path. ContentResolver.insert's result is returned as it
        // is, so the caller can still get null from here.
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            // Neither a media store row nor a file exists. startCrop then passes null on to
            // setDataAndType.
            return null;
        }
    }


    /**
     * Decodes in two passes: bounds first, then pixels with a sample size, and finally an exact
     * scale. The result is always maxWidth by maxHeight, or null when the file cannot be decoded.
     */
    public Bitmap decodeScaledBitmap(String picturePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // First pass: read only the bounds.
        options.inJustDecodeBounds = true;
        // The options object is reused for the second pass, so ARGB_8888 also applies to the real
        // decode.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(picturePath, options);

        // Both scales stay 0 when the picture already fits, for example 400x300 against 500x330.
        // inSampleSize then becomes 0, which BitmapFactory treats as 1.
        float widthScale = 0, heightScale = 0;
        int pictureHeight = options.outHeight;
        int pictureWidth = options.outWidth;
        if (pictureWidth > maxWidth || pictureHeight > maxHeight) {
            widthScale = (float) pictureWidth / maxWidth;
            heightScale = (float) pictureHeight / maxHeight;
        }

        options.inJustDecodeBounds = false;
        // Example: a 1200x800 picture gives scales 2.4 and about 2.42. The max is cast down to 2,
        // so the decoder returns about 600x400. A 2000x1320 picture gives scales 4 and 4, and
        // decodes straight to 500x330.
        options.inSampleSize = (int) Math.max(widthScale, heightScale);
        Bitmap src = BitmapFactory.decodeFile(picturePath, options);
        // decodeFile returns null for a missing or undecodable file. The caller then shows nothing
        // and uploads nothing.
        if (src == null) {
            return null;
        }
        // createScaledBitmap stretches to exactly maxWidth by maxHeight and ignores the source's
        // aspect ratio. For example, a 600x400 decode becomes 500x330.
        return Bitmap.createScaledBitmap(src, maxWidth, maxHeight, true);
    }

    // 检测permission项
    protected boolean checkPermissions(String[] permissions) {
        // Below API 23, permissions are granted at install, so this returns true. A null or empty
        // array also returns true. At the first missing entry, it starts the whole read, write,
        // camera request chain, not just the missing permission, and returns false so the caller
        // skips the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int len = permissions == null ? 0 : permissions.length;
            for (int i = 0; i < len; i++) {
                int permissionState = checkSelfPermission(permissions[i]);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限时
                    requestReadStoragePermission();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * First step of the chain. It asks for read storage with code 20, or moves straight on to
     * write storage when that is already granted. The answer to code 20 is continued in
     * onRequestPermissionsResult.
     */
    private void requestReadStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
            } else {
                requestWriteStoragePermission();
            }

        }
    }

    /**
     * Second step. It asks for write storage with code 21, or moves on to the camera check when
     * that is already granted.
     */
    private void requestWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 21);
            } else {
                requestCameraPermission();
            }

        }
    }


    /**
     * Last step, using code 7. When the camera is already granted, this returns true without
     * opening the camera. Only a grant arriving under code 7 in onRequestPermissionsResult calls
     * openCamera.
     */
    private boolean requestCameraPermission() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 7);
            } else {
                granted = true;
            }

        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty grantResults array, as on an interrupted request, is ignored before
        // grantResults[0] is read.
        if (grantResults.length == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Codes 7, 20 and 21 follow one pattern. A grant moves the chain on: 20 to write
            // storage, 21 to the camera, 7 to openCamera. A denial shows one of two dialogs,
            // chosen by shouldShowRequestPermissionRationale. When it returns false, as after the
            // user chose not to be asked again, the confirm button opens this app's system
            // settings page. When it returns true, the confirm button asks for the same permission
            // again under the same code.
            switch (requestCode) {
                case 7:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 允许
                        openCamera();
                    } else {   // 不允许
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        if (!showRationale) {  // 点击了 以后不再提示
                            dialogHelper.showTwoButtonDialog("取消", "去设置", "提示", "由于APP无法获取相机权限，不能进行拍照，"
                                            + "请开启权限再使用。\n设置路径：设置->应用管理->" + getResources().getString(R.string.app_name) + "->权限",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.tv_dialog_cancel:
                                                    // 不管
                                                    dialogHelper.dismissDialog();
                                                    break;

                                                case R.id.tv_dialog_confirm:
                                                    dialogHelper.dismissDialog();
                                                    try {
                                                        // Opens this app's details page in system settings.
                                                        // Any exception from starting it is swallowed, so
                                                        // the dialog just closes.
                                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                                        Intent intent = new Intent(
                                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                                packageURI);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                            dialogHelper.setCancelable(false, true);

                        } else {
                            dialogHelper.showTwoButtonDialog("取消", "确定", "提示",
                                    "我们需要获取相机权限才能进行拍照，请选择“允许”开启权限。",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.tv_dialog_cancel:
                                                    // 不管
                                                    dialogHelper.dismissDialog();
                                                    break;

                                                case R.id.tv_dialog_confirm:
                                                    dialogHelper.dismissDialog();
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        // Asking again under code 7 brings the answer back
                                                        // into this method, to the same case.
                                                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 7);
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                            dialogHelper.setCancelable(false, true);

                        }
                    }
                    break;

                case 20:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Read storage was granted, so the chain continues with the write storage
                        // check.
                        requestWriteStoragePermission();
                    } else {   // 不允许
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!showRationale) {  // 点击了 以后不再提示
                            dialogHelper.showTwoButtonDialog("取消", "去设置", "提示", "由于APP无法获取读写权限，不能进行拍照，"
                                            + "请开启权限再使用。\n设置路径：设置->应用管理->" + getResources().getString(R.string.app_name) + "->权限",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.tv_dialog_cancel:
                                                    // 不管
                                                    dialogHelper.dismissDialog();
                                                    break;

                                                case R.id.tv_dialog_confirm:
                                                    dialogHelper.dismissDialog();
                                                    try {
                                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                                        Intent intent = new Intent(
                                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                                packageURI);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                            dialogHelper.setCancelable(false, true);

                        } else {
                            dialogHelper.showTwoButtonDialog("取消", "确定", "提示",
                                    "我们需要获取读写权限才能进行拍照，请选择“允许”开启权限。",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.tv_dialog_cancel:
                                                    // 不管
                                                    dialogHelper.dismissDialog();
                                                    break;

                                                case R.id.tv_dialog_confirm:
                                                    dialogHelper.dismissDialog();
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        // Asking again under code 20 restarts the chain from
                                                        // read storage.
                                                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                            dialogHelper.setCancelable(false, true);

                        }
                    }
                    break;

                case 21:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Write storage was granted, so the chain continues with the camera check.
                        // If the camera is already granted there, the chain ends without opening
                        // the camera.
                        requestCameraPermission();
                    } else {   // 不允许
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (!showRationale) {  // 点击了 以后不再提示
                            dialogHelper.showTwoButtonDialog("取消", "去设置", "提示", "由于APP无法获取读写权限，不能进行拍照，"
                                            + "请开启权限再使用。\n设置路径：设置->应用管理->" + getResources().getString(R.string.app_name) + "->权限",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.tv_dialog_cancel:
                                                    // 不管
                                                    dialogHelper.dismissDialog();
                                                    break;

                                                case R.id.tv_dialog_confirm:
                                                    dialogHelper.dismissDialog();
                                                    try {
                                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                                        Intent intent = new Intent(
                                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                                packageURI);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                            dialogHelper.setCancelable(false, true);

                        } else {
                            dialogHelper.showTwoButtonDialog("取消", "确定", "提示",
                                    "我们需要获取读写权限才能进行拍照，请选择“允许”开启权限。",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.tv_dialog_cancel:
                                                    // 不管
                                                    dialogHelper.dismissDialog();
                                                    break;

                                                case R.id.tv_dialog_confirm:
                                                    dialogHelper.dismissDialog();
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        // Asking again under code 21 resumes the chain at
                                                        // write storage.
                                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 21);
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                            dialogHelper.setCancelable(false, true);

                        }
                    }
                    break;

                default:
                    // Any other request code goes to the base class.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 重置 auth token
        SharedPreferencesUtil.SetAuthToken("", this);
        finish();
        // Both the back key and the title bar's back button come here. Each clears the stored auth
        // token by setting an empty string, finishes, and applies transition 1.
        overrideTransition(1);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The photo frames only set currentSide and show the picker. The side must be set before
        // the picker opens, because every later callback reads it.
        switch (v.getId()) {
            case R.id.fra_barBack:  // 返回
                onBackPressed();
                break;

            case R.id.fra_back: // 身份证反面
                //拍照上传
                currentSide = 1;
                photoPicker.show();
                break;

            case R.id.fra_front:    // 身份证正面
                //拍照上传
                currentSide = 2;
                photoPicker.show();
                break;

            case R.id.tv_submit:    // 提交信息
                // 姓名
                userName = nameEdit.getText().toString().trim();
                if (!CommonUseUtil.isChineseName(userName)) {
                    ToastUtil.showToast(context, "请输入正确的姓名");
                    break;
                }
                // 身份证号
                idCardNo = idEdit.getText().toString().trim();  // 身份证号码
                // The checks run in order: name, number, the "face" URL, then the other URL. The
                // first failure toasts and breaks, so only one message shows at a time.
                if (!CommonUseUtil.isIDCard(idCardNo)) {
                    ToastUtil.showToast(context, "身份证号码错误，请重新输入");
                    break;
                }
                // 身份证正面
                if (TextUtil.isEmpty(idCardFrontUrl)) {
                    ToastUtil.showToast(context, "请上传人像面");
                    break;
                }
                // 身份证反面
                if (TextUtil.isEmpty(idCardBackUrl)) {
                    ToastUtil.showToast(context, "上传国徽面");
                    break;
                }
                // Reached only when all four checks passed. The request itself shows the loading
                // dialog.
                submitIdentityInfo(true);
                break;
        }
    }
}
