package com.rd.yunfu.adapter;

// MainAct only declares a field of this type; nothing creates it.
public class GuideViewAdapter {
}
