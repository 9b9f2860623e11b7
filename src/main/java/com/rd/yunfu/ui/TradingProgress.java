/*
 * Shows a vertical step list: a left column of icons joined by thin coloured connector lines, and
 * a right column of text descriptions lined up beside them. Items go into a queue through addItem
 * or addItemList and are drawn one at a time by TradingHandler. Each message polls one item and
 * adds its views. The layout pass that follows runs onMeasure, which posts the next message, until
 * the queue is empty and drawState returns to STOP. Each description's top margin is computed from
 * the columns' measured heights, so it depends on the measure pass that ran before it.
 */
package com.rd.yunfu.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.util.ScaleUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 交易进度
 */
public class TradingProgress extends LinearLayout {

    /**
     * Must be an Activity, because create casts it before scaling any sizes.
     */
    private Context mContext;

    private LinearLayout mLeft;

    private LinearLayout mRight;

    /**
     * Pixel sizes set in create from ScaleUtils. The setters change only connectors and margins
     * added after the call, since addView reads these fields each time it runs.
     */
    private int padding = 0;
    private int lineWidth = 0;
    private int lineHeight = 0;
    private int lineColor = Color.parseColor("#C39D62");
    /**
     * Stays null until the first add. It holds items not yet drawn, and the handler removes them
     * in FIFO order.
     */
    private Queue<Item> items;

    private static final int START = 17;
    private static final int STOP = 18;

    /**
     * START while queued items are still being drawn one per pass. STOP when idle, so the next add
     * must restart drawing.
     */
    private int drawState = STOP;

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that builds the view, normally the UI thread.
     */
    private TradingHandler mHandler;

    /**
     * 构造交易进度
     *
     * @param context 此视图的运行上下文。
     */
    public TradingProgress(Context context) {
        this(context, null);
        mContext = context;
    }

    /**
     * 构造交易进度
     *
     * @param context 此视图的运行上下文。
     * @param attrs 视图作为XML标签扩充时，指定视图属性的一组属性。
     */
    public TradingProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    /**
     * 构造交易进度
     *
     * @param context   此视图的运行上下文。
     * @param attrs 视图作为XML标签扩充时，指定视图属性的一组属性。
     * @param defStyle 默认为0。
     */
    public TradingProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        create();
        mHandler = new TradingHandler();
    }

    /**
     * Builds the two columns once, from the constructor: an outer left cell holding mLeft, and
     * mRight.
     */
    void create() {
        // Must run before the ScaleUtils.scale calls below.
        ScaleUtils.scaleInit((Activity) mContext, 800, 480, 240);
        padding = ScaleUtils.scale(10);
        lineWidth = ScaleUtils.scale(2);
        lineHeight = ScaleUtils.scale(60);

        LinearLayout left = new LinearLayout(mContext);
        left.setOrientation(LinearLayout.VERTICAL);
        left.setGravity(Gravity.RIGHT);
        left.setPadding(padding, padding, padding, padding);
        // Width 0 with weights 4 and 6 gives the icon side 40% and the text side 60% of the width.
        LayoutParams lpleft = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lpleft.weight = 4;
        addView(left, lpleft);

        mLeft = new LinearLayout(mContext);
        mLeft.setOrientation(LinearLayout.VERTICAL);
        mLeft.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams lpleftleft = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addView(mLeft, lpleftleft);

        mRight = new LinearLayout(mContext);
        mRight.setOrientation(LinearLayout.VERTICAL);
        mRight.setPadding(padding, padding, padding, padding);
        LayoutParams lpright = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lpright.weight = 6;
        addView(mRight, lpright);
    }

    /**
     * 添加视图层次节点和描述信息列表。
     *
     * @param resId   资源ID
     * @param description 描述信息
     */
    private void addView(int resId, String description) {
        // A connector goes before every icon except the first, so lines only join consecutive
        // icons.
        if (mLeft.getChildCount() != 0) {
            View connector = new View(mContext);
            connector.setBackgroundColor(lineColor);
            LayoutParams connectorParams = new LayoutParams(lineWidth, lineHeight);
            mLeft.addView(connector, connectorParams);
        }

        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView icon = new ImageView(mContext);
        icon.setImageResource(resId);
        mLeft.addView(icon, iconParams);

        TextView tv = new TextView(mContext);
        tv.setText(description);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.font_size));
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (mRight.getChildCount() != 0) {
            // Top margin equals lineHeight + left content height − right content height, with
            // mRight's padding removed. For example, with lineHeight 60, mLeft measured 100,
            // mRight measured 120 and padding 10, the margin is 60 + 100 − 100 = 60. The new text
            // then starts level with the new icon below its connector. This relies on both columns
            // having been measured after the previous item.
            textParams.topMargin = lineHeight + mLeft.getMeasuredHeight() - (mRight.getMeasuredHeight() - padding * 2);
        }
        mRight.addView(tv, textParams);
    }

    /**
     * 增加项目列表
     *
     * @param itemList 添加视图层次节点和描述信息列表。
     */
    public void addItemList(Queue<Item> itemList) {
        if (items == null) {
            items = new LinkedList<Item>();
        }
        items.addAll(itemList);
        // Only the call that moves from STOP to START kicks off drawing. While already START, new
        // items are picked up by the running message chain.
        if (drawState == STOP) {
            drawState = START;
            // A height of 0 means the view has not been laid out yet. The first onMeasure will
            // then post the message instead.
            if (mRight.getHeight() != 0) {
                mHandler.sendEmptyMessage(0);
            }
        }

    }

    /**
     * 增加项目
     *
     * @param item 视图层次节点和描述信息
     */
    public void addItem(Item item) {
        // Same queueing and start logic as addItemList, for a single item.
        if (items == null) {
            items = new LinkedList<Item>();
        }
        items.add(item);
        if (drawState == STOP) {
            drawState = START;
            if (mRight.getHeight() != 0) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineColor(String lineColor) {
        setLineColor(Color.parseColor(lineColor));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // While START, a measure pass posts one message unless one is still waiting, as when the
        // parent measures twice. The handler adds one item, which triggers another layout, so items
        // appear one per pass until the queue drains.
        if (drawState == START && !mHandler.hasMessages(0)) {
            mHandler.sendEmptyMessage(0);
        }
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    /**
     * Handles every message the same way, ignoring its fields. It draws at most one item per
     * message, or ends the drawing run when the queue is empty.
     */
    class TradingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (items != null) {
                if (!items.isEmpty()) {
                    final Item item = items.poll();
                    addView(item.resId, item.description);
                } else {
                    // Reached once after the last item is drawn, letting the next add start a new
                    // run.
                    drawState = STOP;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 进度项目：图标资源ID和描述信息
     *
     */
    public static class Item {

        /**
         * Package-private so the handler can read them directly when it polls the item.
         */
        int resId;

        String description;

        public Item(int resId, String description) {
            this.resId = resId;
            this.description = description;
        }

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
