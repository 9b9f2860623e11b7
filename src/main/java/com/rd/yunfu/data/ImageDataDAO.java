/*
 * Pairs a Bitmap with an image id, optional caption text and the PicDAO it belongs to, and records
 * whether the image counts as downloaded.
 */
package com.rd.yunfu.data;

import android.graphics.Bitmap;

public class ImageDataDAO {
	public enum DownState {DOWNED, INVALID};

	private Bitmap mImage;
	/**
	 * Starts as INVALID and changes only through setDownState, so whatever loads the image must
	 * mark it DOWNED.
	 */
	private DownState downState = DownState.INVALID;
	private int mImageId;
	private String mText;
	
	private PicDAO dao;
	/**
	 * mText is not set here and stays null until setmText is called.
	 */
	public ImageDataDAO(Bitmap bitmap, int imageID, PicDAO dao) {
		setmImage(bitmap);
		setmImageId(imageID);
		this.dao = dao;
	}
	
	
	
	public PicDAO getDao() {
		return dao;
	}



	public void setDao(PicDAO dao) {
		this.dao = dao;
	}



	public int getmImageId() {
		return mImageId;
	}

	public void setmImageId(int mImageId) {
		this.mImageId = mImageId;
	}

	public Bitmap getmImage() {
		return mImage;
	}

	public void setmImage(Bitmap mImage) {
		this.mImage = mImage;
	}

	public String getmText() {
		return mText;
	}

	public void setmText(String mText) {
		this.mText = mText;
	}



	public DownState getDownState() {
		return downState;
	}



	public void setDownState(DownState downState) {
		this.downState = downState;
	}
	
}
