/*
 * Holds one file part for a multipart/form-data upload: the file, the form field name it is sent
 * under and its Content-Type.
 */
package com.renlaren.glasses.upload;

import java.io.File;

/**
 * 上传的文件（multipart/form-data的文件部分）
 */
public class FormFile {
	/** 文件 */
	private File file;
	/** 表单字段名 */
	private String parameterName;
	/** 内容类型 */
	private String contentType;

	public FormFile(File file, String parameterName, String contentType) {
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Returns only the last path segment, so "/sdcard/a/b.jpg" gives "b.jpg".
	 */
	public String getFilname() {
		return file.getName();
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
