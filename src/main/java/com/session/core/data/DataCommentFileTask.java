/*
 * Serializable holder of two nullable screenshot dimensions and an attempt count, defaulting to
 * zero.
 */
package com.session.core.data;

import com.garraria.StringHash;

import java.io.Serializable;

public class DataCommentFileTask implements Serializable {

	static final long serialVersionUID = StringHash.Get("DataCommentFileTask");
	
	public Integer ssheight;
	public Integer sswidth;
	public int attempt;

}
