/*
 * Receives a layout's stream state with its frame rate, plus control-visibility, recording,
 * playing, talk and audio flags.
 */
package com.MeldeRix.entity;

/**
 * 视图状态改变接口
 */
public interface StateChangeListener {
	// 状态改变，通知播放布局设置状态
	public void stateChange(int state, String fps);

	public void showControlBtn(boolean isShow);

	public void isRecord(boolean isRecord);

	public void isPlaying(boolean isPlaying);

	public void isTalk(boolean isTalk);

	void isAudio(boolean isAudio);
}
