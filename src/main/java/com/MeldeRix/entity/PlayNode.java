/*
 * Wraps a server TFileListNode and reads its fields through getters; the node type decides the
 * kind, with 0 a directory, 1 a DVR and anything else treated as a camera.
 */
package com.MeldeRix.entity;

import com.Player.Source.TFileListNode;

/**
 * One node of the user's device tree: a directory, a DVR or a camera. CommonData builds these
 * from the server's node list and fills route and isFavorite.
 */
public class PlayNode {
	public TFileListNode node;
	/** true when the device id is a key in the "favorite" preferences (FgFavorite.fileName) */
	public boolean isFavorite;
	/** names from the root down to this node, joined with "###" */
	public String route;

	/**
	 * Leaves node null; every getter dereferences it, so node must be set before any of them is
	 * called.
	 */
	public PlayNode() {
	}

	public PlayNode(TFileListNode node) {
		this.node = node;
	}

	public String getName() {
		return node.sNodeName;
	}

	public String getDeviceId() {
		return node.sDevId;
	}

	public String getRoute() {
		return route;
	}

	/**
	 * CommonData.GetAllChildren treats every node that is neither this nor IsDvr as a camera.
	 */
	public boolean IsDirectory() {
		return node.iNodeType == 0;
	}

	public boolean IsDvr() {
		return node.iNodeType == 1;
	}

	public int getParentId() {
		return node.dwParentNodeId;
	}

	public int getId() {
		return node.dwNodeId;
	}
}
