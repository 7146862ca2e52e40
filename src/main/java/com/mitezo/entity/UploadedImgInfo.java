package com.mitezo.entity;

/**
 * 上传后图片地址和名称bean
 */
public class UploadedImgInfo {

	/**
	 * Snake-case names; renaming them changes any name-based mapping.
	 */
	public String image_url;			//图片地址
	public String image_name;	//图片名称
}
