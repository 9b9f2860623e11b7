/*
 * Shows a project's pictures in four horizontal strips, one per picture type. sendParams takes a
 * list of PicDAO and sorts it by type into four backing lists, each bound to its own
 * ImageArrayAdapter. It then shows the layout of each strip that got at least one picture. A list
 * that arrives before onActivityCreated has found the views is only stored in pics, and
 * onActivityCreated replays it once the adapters exist. Taps are routed by the strip's view tag to
 * the ShowPicListener set through setShowPicListener, together with that strip's list and a label.
 */
package com.rd.yunfu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.rd.yunfu.adapter.ImageArrayAdapter;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.PicDAO;
import com.rd.yunfu.ui.HorizontalListView;
import com.rd.yunfu.util.ShowPicListener;

import java.util.ArrayList;
import java.util.List;

public class ProjectInfoFrag extends BaseFragment{

	private LinearLayout mBaseLayout;
	private HorizontalListView mBaseListView;

	private LinearLayout mOperationLayout;
	private HorizontalListView mOperationListView;

	private LinearLayout mRealLayout;
	private HorizontalListView mRealListView;

	private LinearLayout mAussureLayout;
	private HorizontalListView mAssureListView;

	private ImageArrayAdapter mBaseAdpter;
	private ImageArrayAdapter mOperarionAdpter;
	private ImageArrayAdapter mRealAdpter;
	private ImageArrayAdapter mAssureAdpter;

	private ViewGroup group;

	private List<PicDAO> pics;
	/**
	 * The four backing lists are refilled in place and never reassigned, so they stay the same
	 * instances that were handed to the adapters in onActivityCreated.
	 */
	private List<PicDAO> mBaseImages = new ArrayList<PicDAO>();
	private List<PicDAO> mOperationImages = new ArrayList<PicDAO>();
	private List<PicDAO> mRealImages = new ArrayList<PicDAO>();
	private List<PicDAO> mAssureImages = new ArrayList<PicDAO>();

	private volatile boolean mExistFragment = false;
	private ShowPicListener showListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// The layout is inflated with no parent and kept in group, because onActivityCreated looks
		// up every strip and layout through it.
		return group = (ViewGroup) inflater.inflate(R.layout.project_about_info, null);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		mBaseListView = (HorizontalListView) group.findViewById(R.id.base_info_list);
		mOperationListView = (HorizontalListView) group.findViewById(R.id.operation_list);
		mRealListView = (HorizontalListView) group.findViewById(R.id.real_list);
		mAssureListView = (HorizontalListView) group.findViewById(R.id.assure_list);
		
		mBaseLayout = (LinearLayout) group.findViewById(R.id.base_info_layout);
		mOperationLayout = (LinearLayout) group.findViewById(R.id.operation_info_layout);
		mRealLayout = (LinearLayout) group.findViewById(R.id.real_pic_layout);
		mAussureLayout = (LinearLayout) group.findViewById(R.id.assure_info_layout);
		
		mBaseAdpter = new ImageArrayAdapter(getActivity(), mBaseImages, mImageLoader);
		mOperarionAdpter = new ImageArrayAdapter(getActivity(), mOperationImages, mImageLoader);
		mRealAdpter = new ImageArrayAdapter(getActivity(), mRealImages, mImageLoader);
		mAssureAdpter = new ImageArrayAdapter(getActivity(), mAssureImages, mImageLoader);
		
		mBaseListView.setAdapter(mBaseAdpter);
		mBaseListView.setOnItemClickListener(listener);
		// The tags set here are what the click listener compares to tell the four strips apart.
		mBaseListView.setTag("base");
		
		mOperationListView.setAdapter(mOperarionAdpter);
		mOperationListView.setOnItemClickListener(listener);
		mOperationListView.setTag("opera");
		
		mRealListView.setAdapter(mRealAdpter);
		mRealListView.setOnItemClickListener(listener);
		mRealListView.setTag("real");
		
		mAssureListView.setAdapter(mAssureAdpter);
		mAssureListView.setOnItemClickListener(listener);
		mAssureListView.setTag("assure");
		// 视图建好之前到达的图片在这里显示
		sendParams(pics);
	}

	@Override
	public void sendParams(Object params) {
		// A null argument does nothing. Any non-null one clears all four lists first, so each call
		// replaces what was shown rather than adding to it.
		if(params!=null){
			mBaseImages.clear();
			mOperationImages.clear();
			mRealImages.clear();
			mAssureImages.clear();
			if(params instanceof List<?>){
				pics = (List<PicDAO>) params;
				// mBaseLayout stands in for all the views, since onActivityCreated assigns them
				// together before its replay call.
				if (mBaseLayout == null) {
					return; // 视图还没建好：onActivityCreated 再显示
				}
				for(int i=0;i<pics.size();i++){
					// Type 4 goes to the base strip, and 41, 42 and 43 go to the operation, real
					// and assure strips; any other type is dropped. For example, types [4, 41, 4,
					// 7] give two base pictures, one operation picture and nothing for the 7.
					switch (pics.get(i).getType()) {
					case 4:
						mBaseImages.add(pics.get(i));
						break;
					case 41:
						mOperationImages.add(pics.get(i));
						break;
					case 42:
						mRealImages.add(pics.get(i));
						break;
					case 43:
						mAssureImages.add(pics.get(i));
						break;

					default:
						break;
					}
				}
				
				// A strip is made visible only when it has pictures. An empty list leaves its
				// layout as it already was.
				if(!mBaseImages.isEmpty()){
					mBaseLayout.setVisibility(View.VISIBLE);
					mBaseAdpter.notifyDataSetChanged();
				}
				if(!mOperationImages.isEmpty()){
					mOperationLayout.setVisibility(View.VISIBLE);
					mOperarionAdpter.notifyDataSetChanged();
				}
				if(!mRealImages.isEmpty()){
					mRealLayout.setVisibility(View.VISIBLE);
					mRealAdpter.notifyDataSetChanged();
				}
				if(!mAssureImages.isEmpty()){
					mAussureLayout.setVisibility(View.VISIBLE);
					mAssureAdpter.notifyDataSetChanged();
				}
			
			}
		}
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {		
			if(showListener!=null){
				// Each tag is checked in turn, and position indexes the same backing list that the
				// tapped strip's adapter was built on.
				if(parent.getTag().equals("base")){
					showListener.showPic(mBaseImages, position,"BASE");
				}
				if(parent.getTag().equals("opera")){
					showListener.showPic(mOperationImages, position, "OPERA");
				}
				if(parent.getTag().equals("real")){
					showListener.showPic(mRealImages, position, "REAL");
				}
				if(parent.getTag().equals("assure")){
					showListener.showPic(mAssureImages, position, "ASSURE");
				}
			}
			
		}
		
	};
	

	@Override
	public void onDestroy() {
		mExistFragment = true;
		mBaseImages.clear();
		mOperationImages.clear();
		mRealImages.clear();
		mAssureImages.clear();
		super.onDestroy();
	}


	/**
	 * Until a listener is set, taps on pictures are ignored.
	 */
	public void setShowPicListener(ShowPicListener listener){
		this.showListener = listener;
	}
}
