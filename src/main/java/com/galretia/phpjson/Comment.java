/*
 * Holds one comment on a drug (ids, author name, text, post date, an anonymous flag and three digg
 * counters) and exposes them through getters and a debug string.
 */
package com.galretia.phpjson;

public class Comment {
	
	/**
	 * The fields are package-visible, so classes in this package can read them without getters;
	 * asAnony is an int flag that getAsAnonymous returns unchanged.
	 */
	int drugId, userId, commentId, asAnony, diggs, diggsUp, diggsDown;
	String userName, postDate, comment;
	
	/**
	 * Shorter form for a comment with no digg data; it delegates to the full constructor with
	 * diggs, diggsUp and diggsDown all 0.
	 */
	public Comment(int drugId, int userId, String userName, String comment,
            String postDate, int commentId, int asAnony) {
		this(drugId, userId, userName, comment, postDate, commentId, asAnony, 0, 0, 0);
	}
	
	public Comment(int drugId, int userId, String userName, String comment,
            String postDate, int commentId, int asAnony, int diggs, int diggsUp, int diggsDown) {
		this.drugId = drugId;
		this.userId = userId;
		this.userName = userName;
		this.postDate = postDate;
		this.comment = comment;
		this.commentId = commentId;
		this.asAnony = asAnony;
		this.diggs = diggs;
		this.diggsUp = diggsUp;
		this.diggsDown = diggsDown;
	}
	
	/**
	 * Lists all ten fields as comma-separated name: value pairs for logging; postDate comes before
	 * comment here, unlike the constructor order.
	 */
	public String toString() {
		return "drugId: " + this.drugId + 
			   ", userId: " + this.userId +
			   ", userName: " + this.userName +
			   ", postDate: " + this.postDate +
			   ", comment: " + this.comment +
			   ", commentId: " + this.commentId +
			   ", asAnony: " + this.asAnony +
			   ", diggs: " + this.diggs +
			   ", diggsUp: " + this.diggsUp +
			   ", diggsDown: " + this.diggsDown;
	}
	
	public int getDrugId() {
		return this.drugId;
	}
	
	public String getUserName() {
		return this.userName;
	}
	
	public int getUserId() {
		return this.userId;
	}
	
	public String getPostDate() {
		return this.postDate;
	}
	
	public String getComment() {
		return this.comment;
	}
	
	public int getCommentId() {
		return this.commentId;
	}
	
	public int getAsAnonymous() {
		return this.asAnony;
	}
	
	public int getDiggs() {
		return this.diggs;
	}
	
	public int getDiggsUp() {
		return this.diggsUp;
	}
	
	public int getDiggsDown() {
		return this.diggsDown;
	}
}
