package com.priberen.xintoumama.config;

import android.Manifest;

/**
 * 权限组
 */
public class PermissionConstants {
    // 启动时需要的全部权限
    public static final String[] STARTUP_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    // 读写存储之后再申请的权限
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};
    // 拍照、相册
    public static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 相机
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
}
