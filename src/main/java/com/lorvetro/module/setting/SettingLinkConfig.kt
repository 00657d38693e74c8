package com.lorvetro.module.setting

/**
 * Answer of SettingLinkService; nothing in this version reads its fields.
 */
class SettingLinkConfig
