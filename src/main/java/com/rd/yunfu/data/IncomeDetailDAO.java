/*
 * Detail record for an income product: it adds to FinanceDetailDAO a style description and code,
 * award flag, picture type and list, maximum and partial investment amounts, base money and an
 * is_mb flag. The constructor leaves is_mb, most_account and style at 0. getDetailDAOByJson fills
 * both inherited and own fields from one JSON object.
 */
package com.rd.yunfu.data;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeDetailDAO extends FinanceDetailDAO{
	
	private static final long serialVersionUID = 5804177678367615604L;
	
	private int is_mb;

	/**
	 * 类型描述
	 */
	private String styleStr = "";
	/**
	 * 是否有奖励
	 */
	private int award;
	/**
	 * 图像类型
	 */
	private int pic_type;
	/**
	 * 图片
	 */
	private List<PicDAO> pic;
	
	/**
	 * 最大投资
	 */
	private long most_account;
	
	private int style;
	
	private int part_account;
	
	private double base_money;

	public IncomeDetailDAO() {
		
	}
	
	public IncomeDetailDAO(double account, long add_time, double apr,
			int id, double lowest_account, String name, String time_limit,
			String styleStr, int state, int scales, int type, int award, int pic_type,
			List<PicDAO> pic, String content, int part_account, double base_money) {
		// The parent constructor already sets scales and content; the calls below assign them
		// again with the same values.
		super(account, add_time, apr, id, lowest_account, name, time_limit, scales, content, state, type);
		this.styleStr = styleStr;
		this.setScales(scales);
		this.award = award;
		this.pic_type = pic_type;
		this.pic = pic;
		this.setContent(content);
		this.part_account = part_account;
		this.base_money = base_money;
	}

	public String getStyleStr() {
		return styleStr;
	}

	public void setStyleStr(String styleStr) {
		this.styleStr = styleStr;
	}

	public int getAward() {
		return award;
	}

	public void setAward(int award) {
		this.award = award;
	}

	public int getPic_type() {
		return pic_type;
	}

	public void setPic_type(int pic_type) {
		this.pic_type = pic_type;
	}

	public List<PicDAO> getPic() {
		return pic;
	}

	public void setPic(List<PicDAO> pic) {
		this.pic = pic;
	}

	/**
	 * Missing keys fall back to org.json defaults: optDouble gives NaN, optInt and optLong give 0
	 * and optString gives "". A fractional value read with optInt is cut to an int, for example
	 * scales 45.5 becomes 45.
	 */
	@Override
	public void getDetailDAOByJson(JSONObject rootObject) throws JSONException {
		this.setAccount(rootObject.optDouble("account"));
		this.setAdd_time(rootObject.optLong("add_time"));
		this.setApr(rootObject.optDouble("apr"));
		this.setId(rootObject.optInt("id"));
		this.setName(rootObject.optString("name"));
		this.setLowest_account(rootObject.optDouble("lowest_account"));
		this.setTime_limit(rootObject.optString("time_limit"));
		// The state is read from the JSON key "status", not "state".
		this.setState(rootObject.optInt("status"));
		this.setScales(rootObject.optInt("scales"));
		this.setType(rootObject.optInt("type"));
		this.setStyleStr(rootObject.optString("styleStr"));
		this.setAward(rootObject.optInt("award"));
		this.setPic_type(rootObject.optInt("pic_type"));
		this.setBase_money(rootObject.optDouble("base_money"));
		this.setIs_mb(rootObject.optInt("is_mb"));
		
		// Unlike the other keys, "pic" is required: getJSONArray throws JSONException if it is
		// missing or not an array, leaving the fields above already set and those below unchanged.
		JSONArray array = rootObject.getJSONArray("pic");
		List<PicDAO> pics = new ArrayList<PicDAO>();
		for(int i=0;i<array.length();i++){
			// Each array element is turned back into text and parsed by Gson into a PicDAO,
			// matching JSON names to PicDAO field names; an empty array gives an empty list, not
			// null.
			Gson gson = new Gson();
			PicDAO dao = gson.fromJson(array.get(i).toString(), PicDAO.class);
			pics.add(dao);
		}
		this.setPic(pics);
		
		// These four are read only after the picture list parsed successfully.
		this.setContent(rootObject.optString("content"));
		this.setPart_account(rootObject.optInt("part_account"));
		this.setMost_account(rootObject.optLong("most_account"));
		this.setStyle(rootObject.optInt("style"));
	}

	public int getPart_account() {
		return part_account;
	}

	public void setPart_account(int part_account) {
		this.part_account = part_account;
	}

	public double getBase_money() {
		return base_money;
	}

	public void setBase_money(double base_money) {
		this.base_money = base_money;
	}

	public int getIs_mb() {
		return is_mb;
	}

	public void setIs_mb(int is_mb) {
		this.is_mb = is_mb;
	}

	public long getMost_account() {
		return most_account;
	}

	public void setMost_account(long most_account) {
		this.most_account = most_account;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
	
}
