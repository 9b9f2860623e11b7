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
	/** addFile 的 type：0 为 JPEG 图片 */
	private static final MediaType IMAGE_JPEG = MediaType.parse("image/jpeg");
	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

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
	 * @param type 0 为 JPEG 图片，其它按二进制文件发送
	 */
	public void addFile(String name, String path, int type) {
		if (path != null) {
			File file = new File(path);
			mBuilder.addFormDataPart(name, file.getName(),
					RequestBody.create(type == 0 ? IMAGE_JPEG : OCTET_STREAM, file));
		}
	}

	public RequestBody build() {
		return mBuilder.build();
	}
}
