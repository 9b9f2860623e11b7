/*
 * Parses the home page JSON into banner addresses and two FirmlyDAO products, walking the root
 * with org.json and mapping each product object with Gson.
 */
package com.rd.yunfu.data;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据：广告图片地址、宝可贷（推荐）和稳稳固收两个产品。
 * 解析之前 getBanner_list() 为 null。
 */
public class HomePageDAO {

	private List<String> banner_list;
	private FirmlyDAO recommed_dao;
	private FirmlyDAO index_dao;

	public void getHomePageDaoByJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		Gson gson = new Gson();
		// The list is replaced on every call, so a reply without banner_list yields an empty list
		// rather than null.
		banner_list = new ArrayList<String>();
		JSONArray array = root.optJSONArray("banner_list");
		for (int i = 0; array != null && i < array.length(); i++) {
			banner_list.add(array.getString(i));
		}
		JSONObject recommend = root.optJSONObject("recommed_dao");
		// A missing or non-object product key leaves that field null, so each product getter can
		// return null.
		recommed_dao = recommend == null ? null : gson.fromJson(recommend.toString(), FirmlyDAO.class);
		JSONObject index = root.optJSONObject("index_dao");
		index_dao = index == null ? null : gson.fromJson(index.toString(), FirmlyDAO.class);
	}

	public List<String> getBanner_list() {
		return banner_list;
	}

	public FirmlyDAO getRecommed_dao() {
		return recommed_dao;
	}

	public FirmlyDAO getIndex_dao() {
		return index_dao;
	}
}
