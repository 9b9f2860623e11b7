/*
 * Builds a multipart/form-data body holding the same token fields as LocalFormBuilder plus file
 * parts typed as JPEG; add parts first, then call build.
 */
package com.rd.yunfu.net;

import java.io.File;
import java.util.Map;
import java.util.Set;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

/**
 * multipart/form-data 请求体（上传头像用）。
 */
public class LocalMultipartBuilder {
	private static final MediaType IMAGE_JPEG = MediaType.parse("image/jpeg");

	/**
	 * FORM type makes the body multipart/form-data.
	 */
	private final MultipartBuilder mBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);

	/**
	 * @return 没有可用的 oauth_token 时返回 false
	 */
	public boolean addToken(Set<String> tokens) {
		Map<String, String> fields = LocalFormBuilder.tokenFields(tokens);
		if (fields == null) {
			return false;
		}
		for (Map.Entry<String, String> e : fields.entrySet()) {
			mBuilder.addFormDataPart(e.getKey(), e.getValue());
		}
		return true;
	}

	/**
	 * @param type 调用方总传 0；文件都按 JPEG 图片发送
	 */
	public void addFile(String name, String path, int type) {
		// A null path adds nothing; otherwise the last segment of the path is sent as the part's
		// filename.
		if (path != null) {
			File file = new File(path);
			mBuilder.addFormDataPart(name, file.getName(),
					RequestBody.create(IMAGE_JPEG, file));
		}
	}

	public RequestBody build() {
		return mBuilder.build();
	}
}
