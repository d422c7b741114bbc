package com.norvifen.mseelive.push.entity;

/**
 * 收到的消息推送
 *
 */
public class PushEntity {
}
