package com.lorvetro.module.ui.activity

/**
 * 获取悬浮窗权限的 requestCode
 */
val MANAGE_OVERLAY_PERMISSION_CODE = 101

/**
 * 获取有查看使用权限的应用权限
 */
val USAGE_ACCESS_SETTINGS_PERMISSION_CODE = 102
