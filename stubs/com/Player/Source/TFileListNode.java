// Stand-in for the camera vendor's client library value class TFileListNode (no registry serves it).
package com.Player.Source;

public class TFileListNode {
	/** iNodeType: 0 directory, 1 DVR, 2 camera; dwParentNodeId 0 is the root. */
	public int dwNodeId, dwParentNodeId, iNodeType, iChNo;
	public String sNodeName, sDevId, sDevUserName, sDevPassword;
	public int iStreamType;
}
