/*
 * Reports a permission request's outcome: all granted, or not.
 */
package com.galnoza.framework.permission;

/**
 * 权限申请结果
 */
public interface RequestPermissionCallback {

    void onGranted();

    void onDenied();
}
