/*
 * Callback for playing either one PlayNode or a whole list of them.
 */
package com.MeldeRix.entity;

import java.util.List;

public interface OnClickItemToAddListener {
	public void playItemNode(PlayNode node);
	public void  playAllItemNode(List<PlayNode> nodes);
}
