package com.cyverel.sdk.util;

public enum ClientLanguage {

    /**
     * Ordinal 0; its name's prefix "UnInitialized" still forms a preferences suffix.
     */
    UnInitialized_Language,

    // 简体中文
    zhCN_Language,

    // 阿拉伯语
    ar_Language,

    // 英语
    enUS_Language,

    //土耳其语
    tr_Language
}
