/*
 * Collects a merchant's business details and the owner's identity data, uploads ID card and
 * license photos, and posts the whole form for verification. On start it fetches the industry,
 * property and shop-method option lists. The picker screens receive those lists and return them
 * with selections, and the joined names become label text that the submit step reads back. Photos
 * go from the camera or gallery through a crop screen into a downsampled bitmap, which is shown
 * and uploaded as base64, and the server's URL for each photo is kept in a field. photoStep, set
 * by a frame click, must not change between that click and the crop result, because every stage
 * chooses its files and upload fields by it. Camera use runs a chain of runtime requests (read
 * storage, then write storage, then camera) that resumes from the permission results.
 */
package com.priberen.xintoumama.activity;

import android.Manifest;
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
import android.view.Window;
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
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.config.PermissionConstants;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.PhotoPickDialog;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.IndustryBean;
import com.priberen.xintoumama.bean.MerchantsDatalistBean;
import com.priberen.xintoumama.bean.ResultBean;
import com.priberen.xintoumama.bean.UpIdentityCarInfoBean;
import com.priberen.xintoumama.callback.ProgressListener;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.util.BitmapUtil;
import com.priberen.xintoumama.util.CommonUseUtil;
import com.priberen.xintoumama.util.FileUtil;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.UriUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;
import com.priberen.xintoumama.view.wheel.AddressPickerDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	完善企业信息
 *
 */

public class PerfectEnterpriseInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Activity request codes, all handled in onActivityResult. The permission codes 20, 21 and 7
	 * used further down arrive only in onRequestPermissionsResult, so the two uses of 7 never
	 * meet.
	 */
	private static final int REQUEST_CAMERA = 2;				// 相机 
	private static final int REQUEST_PICK = 3;					// 相册 
	private static final int REQUEST_CROP = 4;					// 裁剪
	private static final int REQUEST_INDUSTRY = 5; 			// 所属行业
	private static final int REQUEST_PROPERTY = 6; 			// 商户属性
	private static final int REQUEST_METHOD = 7; 				// 开店方式

	/**
	 * Form values sent by submitMerchantInfo. The three photo URLs are filled only by successful
	 * upload responses, and the submit click requires all three, so every photo must be uploaded
	 * before the form can go out.
	 */
	private String	merchantName, industry, property, method, province, city, area, shopAddress,
					license, userName, idCardNo, licensePhotoUrl, idCardFaceUrl, idCardBackUrl;
	/**
	 * Shop count parsed on submit. Zero stands for a missing or unparsable entry.
	 */
	private int shopAmount;
	private EditText merchantEdit, shopNumEdit, addressDetailEdit, licenseEdit, nameEdit, idEdit;
	private View merchantLine, shopNumLine, addressDetailLine, licenseLine, nameLine, idLine;
	private ImageView licenseImage, frontImage, backImage;
	private TextView addressText, industryText, propertyText, methodText, hintText;
	private RequestManager requestManager;
	private LoadingDialog loadingDialog;
	private MessageDialog tipDialog;
	/**
	 * Option lists from loadMerchantData. Each is replaced by what its picker screen returns, so
	 * the next opening shows the last selections. They stay null while the load has not succeeded.
	 */
	private List<IndustryBean> industryList;
	private List<IndustryBean> propertyList;
	private List<IndustryBean> methodList;
	
    /**
     * Which photo is in progress: 1 for the fra_back frame, 2 for fra_front, 3 for the license.
     * Set on click and read again by openCamera, cropPhoto and both result branches.
     */
    private int photoStep;
	private PhotoPickDialog photoPickerDialog;
	private Intent pickerIntent;

	/**
	 * A camera file is created once per slot and then reused for retakes. Crop files are fetched
	 * under fixed names on every crop, so a new crop for a slot replaces the last one.
	 */
	private File frontPhotoFile, backPhotoFile, licensePhotoFile, frontCropFile, backCropFile, licenseCropFile;
	
	private Context context;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHideKeyboardOnTouch(true);
		setContentView(R.layout.activity_perfectenterpriseinfo);
		// Set before any listener can fire, because the focus listener and the response callbacks
		// use it for colors, toasts and intents.
		context = this;
		initViews();
		// Must come after initViews, which creates the request manager and loading dialog this
		// call uses.
		loadMerchantData(true);
	}

	private void initViews() {
		TitleBarManager.initTitleBar(this, "完善企业信息", this);
		tipDialog = new MessageDialog(this);
		requestManager = new RequestManager(this);
        loadingDialog = new LoadingDialog(this);
        // photoSourceListener is a field initializer, so it already exists when the dialog is
        // built here.
        photoPickerDialog = new PhotoPickDialog(this, photoSourceListener);
        nameEdit = (EditText) findViewById(R.id.ed_name);
        nameLine = findViewById(R.id.lin_name);
        idEdit = (EditText) findViewById(R.id.ed_ID);
        idLine = findViewById(R.id.lin_ID);
        merchantEdit = (EditText) findViewById(R.id.ed_merchant);
        merchantLine = findViewById(R.id.lin_merchant);
        shopNumEdit = (EditText) findViewById(R.id.ed_shopNO);
        shopNumLine = findViewById(R.id.lin_shopNO);
        addressDetailEdit = (EditText) findViewById(R.id.ed_adrMore);
        addressDetailLine = findViewById(R.id.lin_adrMore);
        licenseEdit = (EditText) findViewById(R.id.ed_license);
        licenseLine = findViewById(R.id.lin_license);
        // One shared listener switches on the view id, so any field added here needs a matching
        // case there.
        nameEdit.setOnFocusChangeListener(focusListener);
        idEdit.setOnFocusChangeListener(focusListener);
        merchantEdit.setOnFocusChangeListener(focusListener);
        shopNumEdit.setOnFocusChangeListener(focusListener);
        addressDetailEdit.setOnFocusChangeListener(focusListener);
        licenseEdit.setOnFocusChangeListener(focusListener);
        
        FrameLayout fraLayout = (FrameLayout) findViewById(R.id.fra_back);
        // All three photo frames get the same sizing call. The local variable is reused for each
        // frame, and each frame uses this activity as click listener, where its id sets photoStep.
        ViewParamsSetUtil.setViewParams(fraLayout, 650, 380, true, 750.0f);
        backImage = (ImageView) findViewById(R.id.img_back);
        fraLayout.setOnClickListener(this);
        fraLayout = (FrameLayout) findViewById(R.id.fra_front);
        ViewParamsSetUtil.setViewParams(fraLayout, 650, 380, true, 750.0f);
        frontImage = (ImageView) findViewById(R.id.img_front);
        fraLayout.setOnClickListener(this);
        fraLayout = (FrameLayout) findViewById(R.id.fra_license);
        ViewParamsSetUtil.setViewParams(fraLayout, 650, 380, true, 750.0f);
        licenseImage = (ImageView) findViewById(R.id.img_license);
        fraLayout.setOnClickListener(this);
        
        hintText = (TextView) findViewById(R.id.tv_hit);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.rel_adr).setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.tv_address);
        industryText = (TextView) findViewById(R.id.tv_industry);
        findViewById(R.id.rel_industry).setOnClickListener(this);
        propertyText = (TextView) findViewById(R.id.tv_property);
        findViewById(R.id.rel_property).setOnClickListener(this);
        methodText = (TextView) findViewById(R.id.tv_method);
        findViewById(R.id.rel_method).setOnClickListener(this);
	}

	/**
     * 打开相机
     */
    private void openCamera() {
        // Dismissing here covers both the direct call from the picker listener and the later calls
        // from the permission results.
        photoPickerDialog.dismiss();
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The output file is chosen by photoStep. The millisecond prefix is taken only when a
            // slot's file is first made, so later shots for that slot reuse the same file and
            // overwrite the image.
            if (photoStep == 1) {
                if (backPhotoFile == null) {
                    backPhotoFile = FileUtil.getFile(System.currentTimeMillis() + "xintoupicture_b.jpg");
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.getUri(this, backPhotoFile));
            } else if (photoStep == 2){
				if (frontPhotoFile == null) {
					frontPhotoFile = FileUtil.getFile(System.currentTimeMillis()
							+ "xintoupicture_f.jpg");
				}
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						UriUtil.getUri(this, frontPhotoFile));
			} else {
            	if (licensePhotoFile == null) {
					licensePhotoFile = FileUtil.getFile(System.currentTimeMillis()
							+ "license_f.jpg");
				}
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						UriUtil.getUri(this, licensePhotoFile));
			}
			startActivityForResult(cameraIntent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "出现错误，请重试！", Toast.LENGTH_LONG).show();
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The camera writes straight to the file passed as EXTRA_OUTPUT, so the result intent is
    	// not read, and that file goes on to cropping once a photo was taken. An exception while
    	// starting the crop shows the same toast as a missing camera app.
    	if (REQUEST_CAMERA == requestCode && resultCode == RESULT_OK) {
    		try {
    			if (photoStep == 1) {
    				if (backPhotoFile != null) {
        				cropPhoto(backPhotoFile);
        			}
				} else if (photoStep == 2){
					if (frontPhotoFile != null) {
	    				cropPhoto(frontPhotoFile);
	    			}
				} else {
	            	if (licensePhotoFile != null) {
	    				cropPhoto(licensePhotoFile);
	    			}
				}
			} catch (Exception e) {
				Toast.makeText(this, "出现错误，请重试！", Toast.LENGTH_LONG).show();
			}
    	} else if (REQUEST_CROP == requestCode && resultCode == RESULT_OK) {
    		AppController.versionChecked = true;
    		// Each branch decodes its crop file to exactly 500x330, shows it in a frame and
    		// uploads it with the loading dialog. Step 1 sends the data in the face field with
    		// side "face". Step 2 sends it in the back field with side "back". Step 3 sends it in
    		// the face field with the license flag. The response's side and flag decide which URL
    		// field is stored.
    		if (photoStep == 1) {
    			if (backCropFile != null) {
    				Bitmap bitmap = decodeSampledBitmap(backCropFile.getAbsolutePath(), 500, 330);
    				backImage.setImageBitmap(bitmap);
    				uploadIdCardImage(true, BitmapUtil.bitmapToBase64String(bitmap), "", "face", false);
    			}
			} else if (photoStep == 2){
				if (frontCropFile != null) {
					Bitmap bitmap = decodeSampledBitmap(frontCropFile.getAbsolutePath(), 500, 330);
					frontImage.setImageBitmap(bitmap);
					uploadIdCardImage(true, "", BitmapUtil.bitmapToBase64String(bitmap), "back", false);
				}
			} else {
	            	if (licenseCropFile != null) {
	    				Bitmap bitmap = decodeSampledBitmap(licenseCropFile.getAbsolutePath(), 500, 330);
	    				licenseImage.setImageBitmap(bitmap);
	    				uploadIdCardImage(true, BitmapUtil.bitmapToBase64String(bitmap), "", "", true);
		    		}
			}
    	} else if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            // The gallery result is resolved to a file path through the DATA column. A null cursor,
            // no row or no path shows a storage error toast instead of cropping.
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
            if (picturePath != null) {
                // The picked file goes through the same crop step as a camera photo, so its result
                // arrives in the crop branch under the current photoStep.
                cropPhoto(new File(picturePath));
            } else {
				Toast.makeText(context, "数据读取异常，请检查您的内存卡！", Toast.LENGTH_LONG).show();
			}
        } else if (requestCode == REQUEST_INDUSTRY && data != null) {
        	industryList = (ArrayList<IndustryBean>) data.getSerializableExtra("list");
        	industry = joinIndustryNames(industryList);
            industryText.setText(industry);
        } else if (requestCode == REQUEST_PROPERTY && data != null) {
        	propertyList = (ArrayList<IndustryBean>) data.getSerializableExtra("list");
        	property = joinIndustryNames(propertyList);
            propertyText.setText(property);
        } else if (requestCode == REQUEST_METHOD && data != null) {
        	methodList = (ArrayList<IndustryBean>) data.getSerializableExtra("list");
			method = joinIndustryNames(methodList);
			methodText.setText(method);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Joins the names of selected entries with "+" in list order. For A (selected), B (not
	 * selected) and C (selected) the result is "A+C". With nothing selected, or an empty list, the
	 * result is the empty string, which the submit check treats as missing.
	 */
	private String joinIndustryNames(List<IndustryBean> list) {
		String result = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelect) {
				if (result.length() == 0) {
					result = list.get(i).name;
				} else {
					result = result+"+"+list.get(i).name;
				}
			}
		}
		return result;
	}
    
	/**
	 *	上传身份证拍照图片
	 */
    private void uploadIdCardImage(boolean isShow, String faceBase64, String backBase64, String imgSide, boolean isLicense) {
    	// One of faceBase64 or backBase64 carries the base64 data and the other stays empty.
    	// ImgSide names the card side and IsLicense marks the license photo. Both the success and
    	// error paths dismiss the loading dialog.
    	if (isShow) loadingDialog.showLoading();
    	// A JSONException here is only logged, and the request is still sent with the keys set up
    	// to that point.
    	JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ImgBase64Fase", faceBase64);
			jsonObject.put("ImgBase64Back", backBase64);
			jsonObject.put("ImgSide", imgSide);
			jsonObject.put("IsLicense", isLicense);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/UpIdentityCarInfo", Request.Method.POST, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loadingDialog.dismiss();
						// A null parse result leaves every URL unchanged; the loading dialog has
						// already been dismissed by then.
						UpIdentityCarInfoBean data = requestManager.parseBean(response, UpIdentityCarInfoBean.class);
						if (data != null) {
							// Any side other than "face" is stored as the back URL.
							if (!data.IsLicense) {
								if ("face".equals(data.ImgSide)) {
									idCardFaceUrl = data.IdCardPhotoAURL;
								} else {
									idCardBackUrl = data.IdCardPhotoBURL;
								}
							} else {
								licensePhotoUrl = data.LicensePhotoURL;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorUtil.setVolleyError(error, tipDialog);
						loadingDialog.dismiss();
					}
				});
    }
    
	/**
	 * Starts the system crop activity on the content Uri from getImageContentUri, so the source
	 * file must already be in the media store or be insertable into it.
	 */
	private void cropPhoto(File photoFile) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(getImageContentUri(this, photoFile), "image/*");
		cropIntent.putExtra("crop", "true");
		// A ratio of 3 to 2 with 500x330 output matches the size decodeSampledBitmap produces
		// afterwards.
		cropIntent.putExtra("aspectX", 3);
		cropIntent.putExtra("aspectY", 2);
		cropIntent.putExtra("outputX", 500);
		cropIntent.putExtra("outputY", 330);
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("scaleUpIfNeeded", true);
		// The crop target is assigned before the crop starts, because onActivityResult reads this
		// same field to find the result.
		if (photoStep == 1) {
			backCropFile = FileUtil.getFile("crop_b.jpg");
			setCropOutput(cropIntent, backCropFile);
		} else if (photoStep == 2){
			frontCropFile = FileUtil.getFile("crop_f.jpg");
			setCropOutput(cropIntent, frontCropFile);
		} else {
			licenseCropFile = FileUtil.getFile("licenseF_crop.jpg");
			setCropOutput(cropIntent, licenseCropFile);
		}
		// With return-data false, the cropped image does not come back in the intent. The result
		// branch reads it from the output file instead.
		cropIntent.putExtra("return-data", false);
		// 图像输出的格式
		cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		cropIntent.putExtra("noFaceDetection", true); // no face detection
		cropIntent.putExtra("circleCrop", false);
		startActivityForResult(cropIntent, REQUEST_CROP);
	}
   
	/**
	 * Sets the file the crop screen writes to. On Android 7.0 and later it goes as a content Uri,
	 * granted for reading and writing through the clip data.
	 */
	private void setCropOutput(Intent cropIntent, File outputFile) {
		Uri output = UriUtil.getUri(this, outputFile);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			cropIntent.setClipData(ClipData.newRawUri("output", output));
		}
		// 图像保存的路径
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
	}
    
	/**
     * 获取图片文件在媒体库中的 content Uri，未收录时插入媒体库
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        // Finds the media store row whose DATA column equals the absolute path and builds the
        // content Uri from that row's id. For example, id 42 gives the images collection Uri with
        // "/42" appended.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[] {filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // If there is no row, an existing file is registered by inserting its path, and the
            // new row's Uri is returned. A missing file gives null, which cropPhoto passes on as
            // the intent data.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
    
    public Bitmap decodeSampledBitmap(String pathName, int dstWidth, int dstHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass with inJustDecodeBounds reads only the width and height and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(pathName, options);
		// 计算缩放比
		int width = options.outWidth;
		int height = options.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		// Both ratios stay 0 when the image already fits in both dimensions. For a 1000x660 file
		// and a 500x330 target, both ratios are 2, so inSampleSize is 2 and the decoder returns
		// about 500x330.
		if (width > dstWidth || height > dstHeight) {
			scaleWidth = ((float) width) / dstWidth;
			scaleHeight = ((float) height) / dstHeight;
		}
		// 初始化options对象
		options.inJustDecodeBounds = false;
		// The larger ratio is truncated to int, and a sample size of 0 or 1 decodes at full size.
		// For 1200x700 the ratios are 2.4 and about 2.12, which gives 2.
		options.inSampleSize = (int) Math.max(scaleWidth, scaleHeight);
		Bitmap src = BitmapFactory.decodeFile(pathName, options);
		// The final scale always gives exactly dstWidth by dstHeight. It stretches when the aspect
		// ratio differs and enlarges images smaller than the target.
		return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
	}
    
    // **************************** 动态权限申请 ****************************

	protected boolean checkPermissions(String[] permissions) {
		/**
		 * Android 6.0 以下不考虑
		 */
		boolean result = true;
		// Returns true below Android 6.0, when the array is null, or when every listed permission
		// is held. At the first missing permission it starts the read, write, camera chain,
		// whichever entry was missing, and returns false so the caller leaves the camera to the
		// results.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (int i = 0; permissions != null && i < permissions.length; i++) {
				if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
					requestStoragePermission();
					return false;
				}
			}
		}
		return result;
	}
	
	/**
	 * First link of the chain: asks for read storage under code 20, or moves straight to the write
	 * link when read is already held.
	 */
	private void requestStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
						20);
			} else {
				requestWritePermission();
			}
		}
	}

	/**
	 * Second link: asks for write storage under code 21. When write is held, it asks for the
	 * camera and opens it only if that permission is held too.
	 */
	private void requestWritePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						21);
			} else if (requestCameraPermission()) {
				openCamera();
			}
		}
	}

	/**
	 * Last step of the chain. Returns false while the camera request is pending; true means every
	 * permission is held and the caller opens the camera.
	 */
	private boolean requestCameraPermission() {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.CAMERA },
						7);
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Empty results mean the request was interrupted, so the chain stops until the user taps
		// again.
		if (grantResults.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Android 6 以下系统不做处理
			return;
		}
		// Each code asked for a single permission, so only grantResults[0] is read. A grant
		// resumes the chain at the next link. A denial shows one of two dialogs, chosen by
		// shouldShowRequestPermissionRationale.
		switch (requestCode) {

			// Camera is the last link, so a grant here opens the camera at once.
			case 7: {
				// 拍照权限回调
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 获取权限成功回调
					openCamera();
				} else {
					// 获取权限失败回调
					if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
						// 用户选中了不再询问
						tipDialog.showTwoButtonDialog("取消", "去设置", "提示", "由于APP无法获取相机权限，不能进行拍照，请开启权限再使用。\n"
								+ "设置路径：设置->应用管理->" + getResources().getString(R.string.app_name) + "->权限", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.tv_dialog_cancel:
									tipDialog.dismissDialog();
									break;
								case R.id.tv_dialog_confirm:
									tipDialog.dismissDialog();
									// The dialog is closed first, and any failure to open this
									// app's settings page is swallowed.
									try {
										Uri packageURI = Uri.parse("package:"+ getPackageName());
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} catch (Exception e) {
									}
									break;
								}
							}
						});
						tipDialog.setCancelable(false, true);
					} else {
						// 第一次提示权限申请
						tipDialog.showTwoButtonDialog("取消", "确定", "提示", "我们需要获取相机权限才能进行拍照，请选择“允许”开启权限。", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.tv_dialog_cancel:
									tipDialog.dismissDialog();
									break;
								case R.id.tv_dialog_confirm:
									tipDialog.dismissDialog();
									// Confirm asks for the same permission again under the same
									// code, so its result comes back into this case.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 版本判断
										requestPermissions(new String[] { Manifest.permission.CAMERA },
												7);
									}
									break;
								}
							}
						});
						tipDialog.setCancelable(false, true);
					}
				}
			}
				break;
			// A read grant moves on to the write link rather than opening the camera.
			case 20:
				// 读存储权限回调
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					requestWritePermission();
				} else {
					// 获取权限失败回调
					if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						// 用户选中了不再询问
						tipDialog.showTwoButtonDialog("取消", "去设置", "提示", "由于APP无法获取读写权限，不能进行拍照，请开启权限再使用。\n"
								+ "设置路径：设置->应用管理->" + getResources().getString(R.string.app_name) + "->权限", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.tv_dialog_cancel:
									tipDialog.dismissDialog();
									break;
								case R.id.tv_dialog_confirm:
									tipDialog.dismissDialog();
									try {
										Uri packageURI = Uri.parse("package:"+ getPackageName());
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} catch (Exception e) {
									}
									break;
								}
							}
						});
						tipDialog.setCancelable(false, true);
					} else {
						// 第一次提示权限申请
						tipDialog.showTwoButtonDialog("取消", "确定", "提示", "我们需要获取读写权限才能进行拍照，请选择“允许”开启权限。", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.tv_dialog_cancel:
									tipDialog.dismissDialog();
									break;
								case R.id.tv_dialog_confirm:
									tipDialog.dismissDialog();
									// Asks again under code 20, so a grant then continues through
									// the write link.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 版本判断
										requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
												20);
									}
									break;
								}
							}
						});
						tipDialog.setCancelable(false, true);
					}
				}
				break;
			// A write-storage grant continues with the camera request, or opens the camera when it
			// is held already. Denial retries code 21.
			case 21:
				// 写存储权限回调
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (requestCameraPermission()) {
						openCamera();
					}
				} else {
					// 获取权限失败回调
					if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						// 用户选中了不再询问
						tipDialog.showTwoButtonDialog("取消", "去设置", "提示", "由于APP无法获取读写权限，不能进行拍照，请开启权限再使用。\n"
								+ "设置路径：设置->应用管理->" + getResources().getString(R.string.app_name) + "->权限", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.tv_dialog_cancel:
									tipDialog.dismissDialog();
									break;
								case R.id.tv_dialog_confirm:
									tipDialog.dismissDialog();
									try {
										Uri packageURI = Uri.parse("package:"+ getPackageName());
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} catch (Exception e) {
									}
									break;
								}
							}
						});
						tipDialog.setCancelable(false, true);
					} else {
						// 第一次提示权限申请
						tipDialog.showTwoButtonDialog("取消", "确定", "提示", "我们需要获取读写权限才能进行拍照，请选择“允许”开启权限。", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.tv_dialog_cancel:
									tipDialog.dismissDialog();
									break;
								case R.id.tv_dialog_confirm:
									tipDialog.dismissDialog();
									// Asks again under code 21, so a grant then goes on to the
									// camera link.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 版本判断
										requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												21);
									}
									break;
								}
							}
						});
						tipDialog.setCancelable(false, true);
					}
				}
				break;
			// Codes not handled here go to the base class.
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	
	/**
	 * Option 0 means take a photo, and any other value means pick from the gallery. The camera
	 * opens at once only when storage is usable and all PHOTO_PERMISSIONS are held. Otherwise
	 * openCamera is left to the camera-permission result.
	 */
	private ProgressListener photoSourceListener = new ProgressListener() {

        @Override
        public void onProgress(int option) {
            if (option == 0) { // 拍照
            	// When storage is not mounted, neither branch does anything and the picker dialog
            	// stays open.
            	if (FileUtil.isExternalStorageMounted(getBaseContext())) { // 监测SD卡可用
            		if (checkPermissions(PermissionConstants.PHOTO_PERMISSIONS)) { // android6.0检测权限
            			openCamera();
					}
				}
            } else { // 从相册选取
				if (FileUtil.isExternalStorageMounted(getBaseContext())) { // 监测SD卡可用
					Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickIntent, REQUEST_PICK);
					// Only the gallery branch dismisses here; the camera path relies on openCamera
					// to dismiss.
					photoPickerDialog.dismiss();
				}
            }
        }
    };
    
    /**
     * Colors the underline of the focused field and validates when focus leaves. All fields share
     * one hint view, so it shows only the result for the field left last, and a valid field clears
     * a message left by another.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.ed_name:
				if (hasFocus) {
					nameLine.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
				} else {
					nameLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
					// Name, ID, detail address and license are stored on blur, while merchant name
					// and shop count are only checked. The submit click reads all of them again
					// anyway.
					userName = nameEdit.getText().toString().trim();
					if (!CommonUseUtil.isChineseName(userName)) {
						hintText.setText("请输入正确的姓名");
					} else {
						hintText.setText("");
					}
				}
				break;
			case R.id.ed_ID:
				if (hasFocus) {
					idLine.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
				} else {
					idLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
					idCardNo = idEdit.getText().toString().trim();
					if (!CommonUseUtil.isIDCard(idCardNo)) {
						hintText.setText("身份证号码错误，请重新输入");
					} else {
						hintText.setText("");
					}
				}
				break;
			case R.id.ed_merchant:
				if (hasFocus) {
					merchantLine.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
				} else {
					merchantLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
					if (!CommonUseUtil.isMerchantName(merchantEdit.getText().toString().trim())) {
						hintText.setText("请输入正确的商户名称");
					} else {
						hintText.setText("");
					}
				}
				break;
			case R.id.ed_shopNO:
				if (hasFocus) {
					shopNumLine.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
				} else {
					shopNumLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
					if (TextUtil.isEmpty(shopNumEdit.getText().toString().trim())) {
						hintText.setText("请输入店铺数量");
					} else {
						hintText.setText("");
					}
				}
				break;
			case R.id.ed_adrMore:
				if (hasFocus) {
					addressDetailLine.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
				} else {
					addressDetailLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
					shopAddress = addressDetailEdit.getText().toString().trim();
					if (TextUtil.isEmpty(shopAddress)) {
						hintText.setText("请填写详细地址");
					} else {
						hintText.setText("");
					}
				}
				break;
			case R.id.ed_license:
				if (hasFocus) {
					licenseLine.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
				} else {
					licenseLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
					license = licenseEdit.getText().toString().trim();
					if (TextUtil.isEmpty(license)) {
						hintText.setText("请填写营业执照");
					} else {
						hintText.setText("");
					}
				}
				break;
			}
		}
	};
	
	/**
	 * On success the three option lists are replaced. On failure or an unparsed response they keep
	 * their earlier values, null at start, and the pickers receive those values.
	 */
	private void loadMerchantData(boolean isShow) {
		if (isShow) loadingDialog.showLoading();
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/MerchantsDatalist", Request.Method.GET,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loadingDialog.dismiss();
						MerchantsDatalistBean data = requestManager.parseBean(response,
								MerchantsDatalistBean.class);
						if (data != null) {
							industryList = data.Industry;
							propertyList = data.Merproperty;
							methodList = data.Shopway;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorUtil.setVolleyError(error, tipDialog);
						loadingDialog.dismiss();
					}
				});
	}
	
	/**
	 *	注册
	 */
    private void submitMerchantInfo(boolean isShow) {
    	// Called only after every check in the submit click passes, and sends the fields exactly
    	// as that click set them.
    	if (isShow) loadingDialog.showLoading();
    	JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("MerchantsName", merchantName);
			jsonObject.put("Industry", industry);
			jsonObject.put("Attribute", property);
			jsonObject.put("Mode", method);
			jsonObject.put("ShopAmount", shopAmount);
			jsonObject.put("Province", province);
			jsonObject.put("City", city);
			jsonObject.put("Area", area);
			jsonObject.put("ShopAddress", shopAddress);
			jsonObject.put("License", license);
			jsonObject.put("UserName", userName);
			jsonObject.put("IdCardNo", idCardNo);
			jsonObject.put("LicensePhotoURL", licensePhotoUrl);
			jsonObject.put("IdCardPhotoAURL", idCardFaceUrl);
			jsonObject.put("IdCardPhotoBURL", idCardBackUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/MerchantsCarVerification", Request.Method.POST, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loadingDialog.dismiss();
						ResultBean data = requestManager.parseBean(response, ResultBean.class);
						if (data != null) {
							// errorCode 0 means success: the identity state is saved, the home
							// screen starts and this screen finishes. Any other code shows the
							// server message and keeps the form. A null parse result only closes
							// the dialog.
							if (data.errorCode == 0) {
								SharedPreferencesUtil.SetIdentitystate(true, context);
								Intent intent = new Intent(context, HomeMainActivity.class);
								startActivity(intent);
								overrideTransition(2);
								finish();
							} else {
								ToastUtil.showToast(context, data.message);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorUtil.setVolleyError(error, tipDialog);
						loadingDialog.dismiss();
					}
				});
    }
    
    private void showAddressPicker() {
    	AddressPickerDialog dialog;
    	// Reopens at the last choice when province and city are both known, otherwise at a fixed
    	// default province and city.
    	if (!TextUtil.isEmpty(province) && !TextUtil.isEmpty(city)) {
        	dialog = new AddressPickerDialog(this, R.style.m_dialogstyle, true, province, city, area);
		} else {
        	dialog = new AddressPickerDialog(this, R.style.m_dialogstyle, true, "湖南省", "长沙市");
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setWindowAnimations(R.style.Animcardtype);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {
			@Override
			public void onAddressSelected(String selectProvinceName, String selectCityName, String selectAreaName, String selectAreaId) {
				// When the province and city names are equal, only province and area are shown.
				// All three parts are stored either way, and submit needs all three non-empty.
				if (selectProvinceName.equals(selectCityName)) {
					addressText.setText(selectProvinceName+selectAreaName);
				} else {
					addressText.setText(selectProvinceName+selectCityName+selectAreaName);
				}
				province = selectProvinceName;
				city = selectCityName;
				area = selectAreaName;
			}
		});
        dialog.show();
    }
	
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each photo frame records its slot in photoStep before showing the source dialog;
            // that slot then steers the camera, crop and upload steps.
            case R.id.fra_back: // 身份证背面照片
            	photoStep = 1;
            	photoPickerDialog.show();
                break;
            case R.id.fra_front: // 身份证正面照片
            	photoStep = 2;
            	photoPickerDialog.show();
                break;
            case R.id.fra_license: // 营业执照
            	photoStep = 3;
            	photoPickerDialog.show();
                break;
            case R.id.rel_adr: // 所在地区
				showAddressPicker();
                break;
            case R.id.rel_industry: // 所属行业
            	// The current list goes to the picker with a type value, so the returned list
            	// carries the prior selections. pickerIntent is reused for each picker.
            	pickerIntent = new Intent(this, BusinessPropertyActivity.class);
            	pickerIntent.putExtra("type", 1);
            	pickerIntent.putExtra("list", (Serializable) industryList);
            	startActivityForResult(pickerIntent, REQUEST_INDUSTRY);
            	overrideTransition(2);
                break;
            case R.id.rel_property: // 商户属性
            	pickerIntent = new Intent(this, BusinessPropertyActivity.class);
            	pickerIntent.putExtra("type", 2);
            	pickerIntent.putExtra("list", (Serializable) propertyList);
            	startActivityForResult(pickerIntent, REQUEST_PROPERTY);
            	overrideTransition(2);
                break;
            case R.id.rel_method: // 开店方式
            	pickerIntent = new Intent(this, ShopOpenMethodActivity.class);
            	pickerIntent.putExtra("list", (Serializable) methodList);
            	startActivityForResult(pickerIntent, REQUEST_METHOD);
            	overrideTransition(2);
            	break;
            // Goes through onBackPressed, so this path also overwrites the stored auth token.
            case R.id.fra_barBack:
            	onBackPressed();
                break;
            case R.id.tv_submit: // 注册
            	// 商户名称
            	merchantName = merchantEdit.getText().toString().trim();
            	// Checks run in form order. The first failure shows a toast and leaves the switch,
            	// so one tap shows at most one message and sends nothing.
            	if (!CommonUseUtil.isMerchantName(merchantName)) {
					ToastUtil.showToast(context, "请输入正确的商户名称");
					break;
				}
            	// 所属行业
            	industry = industryText.getText().toString();
            	if (TextUtil.isEmpty(industry)) {
					ToastUtil.showToast(context, "请选择所属行业");
					break;
				}
            	// 商户属性
            	property = propertyText.getText().toString();
            	if (TextUtil.isEmpty(property)) {
					ToastUtil.showToast(context, "请选择商户属性");
					break;
				}
            	// 开店方式
            	method = methodText.getText().toString();
            	if (TextUtil.isEmpty(method)) {
					ToastUtil.showToast(context, "请选择开店方式");
					break;
				}
            	// 店铺数量
            	try {
					// The raw text is parsed without trimming. Empty, padded, non-numeric or
					// overflowing input throws and becomes 0, which the next check rejects: "3"
					// gives 3, while "" and " 3" give 0.
					shopAmount = Integer.valueOf(shopNumEdit.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
					shopAmount = 0;
				}
            	if (shopAmount <= 0) {
					ToastUtil.showToast(context, "请输入店铺数量");
					break;
				}
            	// 所在地区
            	if (TextUtil.isEmpty(province) || TextUtil.isEmpty(city) || TextUtil.isEmpty(area)) {
					ToastUtil.showToast(context, "请选择所在地区");
					break;
				}
            	// 详细地址
            	shopAddress = addressDetailEdit.getText().toString().trim();
            	if (TextUtil.isEmpty(shopAddress)) {
					ToastUtil.showToast(context, "请填写详细地址");
					break;
				}
            	// 营业执照
            	license = licenseEdit.getText().toString().trim();
            	if (TextUtil.isEmpty(license)) {
					ToastUtil.showToast(context, "请填写营业执照");
					break;
				}
            	// 姓名
            	userName = nameEdit.getText().toString().trim();
				if (!CommonUseUtil.isChineseName(userName)) {
					ToastUtil.showToast(context, "请输入正确的姓名");
					break;
				}
            	// 身份证号
            	idCardNo = idEdit.getText().toString().trim();
            	if (!CommonUseUtil.isIDCard(idCardNo)) {
					ToastUtil.showToast(context, "身份证号码错误，请重新输入");
					break;
				}
            	// 营业执照图片
            	if (TextUtil.isEmpty(licensePhotoUrl)) {
					ToastUtil.showToast(context, "请上传营业执照图片");
					break;
				}
            	// 法人身份证人像面
            	if (TextUtil.isEmpty(idCardFaceUrl)) {
					ToastUtil.showToast(context, "请上传人像面");
					break;
				}
            	// 法人身份证国徽面
            	if (TextUtil.isEmpty(idCardBackUrl)) {
					ToastUtil.showToast(context, "上传国徽面");
					break;
				}
            	submitMerchantInfo(true);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Overwrites the stored auth token before leaving, whichever path reached this method.
    	SharedPreferencesUtil.SetAuthToken("", this);
    	finish();
    	overrideTransition(1);
		// finish has already been called, so the base back handling runs on an activity that is
		// already finishing.
		super.onBackPressed();
    }

}
