package com.norvifen.mseelive.module.stream.entity;

/**
 * The type of EnterQuiteRoomView.QuitRoomComplete's room argument. LiveStreamActivity never reads
 * it, so EnterLiveHelper hands null and the type stays empty.
 */
public class LiveInfoJson {
}
