package com.norvifen.mseelive.module.stream.adapter;

/**
 * 通用操作回调: 弹窗、列表项等把用户的操作连同其数据交给调用者
 */
public interface OnclickOperListener {

    enum OperType {
        /** 对话框左按钮 **/
        LeftBtnClick,
        /** 对话框右按钮 **/
        RightBtnClick,
        /** 分享, obj 为 SHARE_MEDIA **/
        Share,
        /** 进入直播间, obj 为 LiveEntity **/
        ToStream,
        /** @某人, obj 为 UserInfo **/
        At,
        /** 举报, obj 为 UserInfo **/
        Report,
        /** 禁言, obj 为 UserInfo **/
        Silence,
        /** 关注/取消关注, obj 为 UserInfo **/
        Subscribe,
        /** 个人主页, obj 为 UserInfo 或 uuid **/
        ToPersonalPage
    }

    /**
     * The type of obj depends on the OperType, as listed above. For ToPersonalPage,
     * ChatMessageAdapter passes a uuid String.
     */
    void onclickOper(OperType type, Object obj);
}
