/*
 * Square 3x3 pattern-lock view: touches pick cells into an ordered pattern, and onDraw paints
 * rings, filled dots and a path through the picked cells. mPattern keeps the order of selection
 * while mPatternDrawLookup marks which cells are taken; addCell keeps the two in step and
 * clearPattern empties both. A listener hears when a pattern starts, when each cell is added, the
 * finished pattern on lift, and a cancelled touch. patternToString and stringToPattern turn a
 * pattern into digit text and back, one digit per cell.
 */
package com.rd.yunfu.gustruelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码九宫格
 */
public class LockPatternView extends View {

	private static final int COLOR_NORMAL = Color.parseColor("#C7C7C7");
	private static final int COLOR_SELECTED = Color.parseColor("#3FA9F5");
	private static final int COLOR_WRONG = Color.parseColor("#F24A4A");

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	/**
	 * Selected cells in selection order; at most nine, since a taken cell is never added again.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Indexed [row][column]; true for each cell already in mPattern, used both to refuse repeats
	 * and to colour selected rings.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	private OnPatternListener mOnPatternListener;
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	/**
	 * True from the first selected cell until lift, so onDraw runs the path on to the finger.
	 */
	private boolean mPatternInProgress = false;
	/**
	 * Last touch point, used as the loose end of the path while a pattern is in progress.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke widths are given in dp and scaled by density, e.g. density 3 gives 6px rings and
		// a 12px path.
		float density = getResources().getDisplayMetrics().density;
		mCirclePaint.setStrokeWidth(2 * density);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeWidth(4 * density);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		// Redraw so the new colour shows at once.
		invalidate();
	}

	/** 清除已绘制的图案, 显示模式回到 Correct */
	public void clearPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
		mPatternDisplayMode = DisplayMode.Correct;
		// Also ends any drag in progress, so the loose path end is no longer drawn.
		mPatternInProgress = false;
		invalidate();
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	public void disableInput() {
		mInputEnabled = false;
	}

	/** 图案 -> 字符串, 每个格子一个数字 row*3+column ('0'..'8') */
	public static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder(pattern.size());
		for (Cell cell : pattern) {
			// Cell (1,2) becomes '5', so the top row drawn left to right is "012".
			sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
		}
		return sb.toString();
	}

	/** patternToString 的逆过程 */
	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>(string.length());
		for (int i = 0; i < string.length(); i++) {
			// Each character must be '0'..'8'; '5' gives index 5, which is row 1, column 2.
			int index = string.charAt(i) - '0';
			result.add(Cell.of(index / 3, index % 3));
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// Both sides take the smaller value, so the 3x3 grid lays out as a square.
		width = height = Math.min(width, height);
		setMeasuredDimension(width, height);
	}

	private float cellWidth() {
		// One third of the content width after padding, recomputed from the current size on each
		// call.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		// Left padding, plus the whole cells before this column, plus half a cell; at width 300
		// with no padding, column 2 is centred at 250.
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/** 触点所在的格子(落在圆内才算), 没有则为 null */
	private Cell detectCell(float x, float y) {
		// Hit radius is 35% of the smaller cell side, the same radius onDraw uses for rings, so a
		// touch counts only inside a drawn ring.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float dx = x - centerX(column);
				float dy = y - centerY(row);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.of(row, column);
				}
			}
		}
		return null;
	}

	/** 把触点的格子加入图案; 直线跨过的中间格子若未选中则先加入 */
	private void addCellAt(float x, float y) {
		Cell cell = detectCell(x, y);
		// Touches between circles and on cells already taken add nothing.
		if (cell == null || mPatternDrawLookup[cell.getRow()][cell.getColumn()]) {
			return;
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// When neither delta is ±1, both are 0 or ±2, so the new cell is two steps away in a
			// straight line and halving the deltas lands exactly on the middle cell; e.g. going
			// from (0,0) to (2,2) adds (1,1) first.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				int row = last.getRow() + dRow / 2;
				int column = last.getColumn() + dColumn / 2;
				if (!mPatternDrawLookup[row][column]) {
					addCell(Cell.of(row, column));
				}
			}
		}
		addCell(cell);
	}

	private void addCell(Cell cell) {
		// The lookup is marked before the list grows so the two agree; the listener gets the live
		// list, not a copy.
		mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternCellAdded(mPattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false while disabled, so the touch is not consumed and nothing is redrawn.
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new press throws away the old pattern; a pattern starts only if the press lands
			// inside a circle.
			clearPattern();
			addCellAt(x, y);
			if (!mPattern.isEmpty()) {
				mPatternInProgress = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A press that began outside every circle starts the pattern on the first circle the
			// finger then reaches, and onPatternStart fires at that moment.
			boolean wasEmpty = mPattern.isEmpty();
			addCellAt(x, y);
			if (wasEmpty && !mPattern.isEmpty()) {
				mPatternInProgress = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mPatternInProgress = false;
			// On lift the listener gets a copy, so clearing the view later does not change it; an
			// empty pattern is not reported.
			if (!mPattern.isEmpty() && mOnPatternListener != null) {
				mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			break;
		default:
			// Other actions are not consumed and leave the drawing unchanged.
			return false;
		}
		// Stored for the loose end of the path drawn while a pattern is in progress.
		mInProgressX = x;
		mInProgressY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean wrong = mPatternDisplayMode == DisplayMode.Wrong;
		// Wrong mode turns both the selected rings and the path red.
		int selectedColor = wrong ? COLOR_WRONG : COLOR_SELECTED;
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean selected = mPatternDrawLookup[row][column];
				mCirclePaint.setStyle(Paint.Style.STROKE);
				mCirclePaint.setColor(selected ? selectedColor : COLOR_NORMAL);
				canvas.drawCircle(centerX(column), centerY(row), radius, mCirclePaint);
				if (selected) {
					mCirclePaint.setStyle(Paint.Style.FILL);
					// Each selected cell also gets a filled dot one third of the ring radius.
					canvas.drawCircle(centerX(column), centerY(row), radius / 3f, mCirclePaint);
				}
			}
		}
		if (mPattern.isEmpty()) {
			return;
		}
		mPath.reset();
		for (int i = 0; i < mPattern.size(); i++) {
			Cell cell = mPattern.get(i);
			if (i == 0) {
				mPath.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
			} else {
				mPath.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
			}
		}
		// Only while dragging does the path run on to the finger; after lift it ends at the last
		// cell.
		if (mPatternInProgress) {
			mPath.lineTo(mInProgressX, mInProgressY);
		}
		mPathPaint.setColor(selectedColor);
		canvas.drawPath(mPath, mPathPaint);
	}

	/** 九宫格中的一个格子; 行列相同即相等 */
	public static class Cell {
		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			// Each call returns a new object, so cells must be compared with equals rather than
			// ==.
			return new Cell(row, column);
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Cell)) {
				return false;
			}
			Cell other = (Cell) o;
			return row == other.row && column == other.column;
		}

		@Override
		public int hashCode() {
			// Equals the digit index used by patternToString, 0 to 8 for grid cells, so equal
			// cells hash alike.
			return row * 3 + column;
		}
	}

	/** 图案的显示方式: 正常或错误(红色) */
	public enum DisplayMode {
		Correct, Wrong
	}

	/** 绘制过程的回调 */
	public interface OnPatternListener {
		void onPatternStart();

		/**
		 * Fired only by a cancelled touch, not by clearPattern.
		 */
		void onPatternCleared();

		/**
		 * Fired after every added cell, including a jumped-over middle cell, with the live pattern
		 * list.
		 */
		void onPatternCellAdded(List<Cell> pattern);

		/**
		 * Fired on lift with a copy of the pattern, only when it is not empty.
		 */
		void onPatternDetected(List<Cell> pattern);
	}
}
