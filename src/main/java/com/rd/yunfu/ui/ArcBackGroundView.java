/*
 * Fills the whole view with a radial gradient from centerColor at a centre point to edgeColor at
 * radius, with the edge colour continuing beyond it. Colours, centre coordinates and radius may
 * come from arc_back_ground attributes. When both coordinates are given, the gradient is built
 * once in the constructor. Otherwise it is rebuilt on every measure pass, filling each missing
 * coordinate with half the measured size. onLayout sizes the drawn rect to the view's own bounds,
 * and onDraw fills it with the gradient paint.
 */
package com.rd.yunfu.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.rd.yunfu.app.R;

/**
 * 绘制径向渐变背景的View
 */
public class ArcBackGroundView extends View {


	/**
	 * 
	 * 背景的渐变色参数
	 */
	private Paint p=new Paint();
	private RadialGradient gradient;
	
	private  static final int CENTER_COLOR=Color.parseColor("#EE614872");
	private static final int  EDGE_COLOR=Color.parseColor("#4A3860");
	private int centerColor=CENTER_COLOR;
	private int edgeColor=EDGE_COLOR;
	private int  positionX=-1;
	private int  positionY=-1;
	/**
	 * In pixels; an attribute replaces this default.
	 */
	private int  radius=50;
	private Rect arcRect=new Rect();
	/**
	 * MeasureSpec constants used as flags: EXACTLY means the coordinate came from an attribute,
	 * UNSPECIFIED means it is derived from the measured size.
	 */
	private int   pXMeasureSpec=View.MeasureSpec.UNSPECIFIED;
	private int   pYMeasureSpec=pXMeasureSpec;
	public ArcBackGroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.arc_back_ground, defStyle, 0);
		int count = typedArray.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.arc_back_ground_center_color:
				
				centerColor = typedArray.getColor(attr, CENTER_COLOR);
				break;
			case R.styleable.arc_back_ground_edge_color:
				
				edgeColor = typedArray.getColor(attr, EDGE_COLOR);
				break;
			case R.styleable.arc_back_ground_position_x:

				positionX = typedArray.getDimensionPixelSize(attr, -1);
				break;
			case R.styleable.arc_back_ground_position_y:
				positionY = typedArray.getDimensionPixelSize(attr,  -1);
				break;
			case R.styleable.arc_back_ground_radius:
				radius = typedArray.getDimensionPixelSize(attr, -1);
				break;
			
			default:
				break;
			}
		}
		typedArray.recycle();
		// A value of -1 counts as not given, so that coordinate is computed in create().
		if (positionX!=-1) {
			pXMeasureSpec=View.MeasureSpec.EXACTLY;
		}
		if (positionY!=-1) {
			pYMeasureSpec=View.MeasureSpec.EXACTLY;
		}
		if (isExactlyMeasure()) {
			
			gradient = new RadialGradient(positionX,positionY, 
					radius, centerColor,edgeColor, Shader.TileMode.CLAMP);  
			p.setShader(gradient);
		}
		
		
	}
	public ArcBackGroundView(Context context) {
		this(context, null);
	}
	
	public ArcBackGroundView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	private void create(){
		if (!isExactlyMeasure()) {
			
			// A coordinate given by attribute keeps its value. With x set to 30 and y missing, a
			// 400×200 view gets its centre at (30, 100).
			if (pXMeasureSpec!=View.MeasureSpec.EXACTLY) {
				
				// Uses half the size this measure pass just set. For example, a 400×200 view
				// gives a centre of (200, 100).
				positionX=getMeasuredWidth()>>1;
			}
			if (pYMeasureSpec!=View.MeasureSpec.EXACTLY) {
				positionY=getMeasuredHeight()>>1;
			}
			
			
			gradient = new RadialGradient(positionX,positionY,
					radius, centerColor,edgeColor, Shader.TileMode.CLAMP);  
			p.setShader(gradient);
			
		} 
	}
	
	
	
	private boolean isExactlyMeasure(){
		return pYMeasureSpec==View.MeasureSpec.EXACTLY
				&& pXMeasureSpec==View.MeasureSpec.EXACTLY;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Must run first so the measured width and height that create() reads belong to this pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		create();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 绘制区域使用自身坐标系
		arcRect.set(0, 0, right - left, bottom - top);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The paint carries the gradient shader, so filling the rect draws the gradient across the
		// whole view.
		canvas.drawRect(arcRect, p);
	}
}
