/*
 * Draws a daily traffic bar chart on a grid of six rows and DATA_NUM + 1 columns, where seven
 * columns fit the screen width. setData stores the list, scales each value into a y coordinate
 * through getXYspacing and getMaxMin, and invalidates the view. onDraw then draws the grid,
 * followed by either a loading message (while startProgress has set isProgressing) or the bars and
 * labels. All layout values are fixed in init from the screen width and dip sizes, and onMeasure
 * reports a width that holds every column.
 */
package com.britebex.wisespeeder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fensadex.utils.UIUtils;
import com.britebex.wisespeeder.entity.table.DayTrafficStats;
import com.britebex.wisespeeder.utils.DateUtil;

import java.util.List;

/**
 * 流量统计自定义组件实现流量统计界面的柱形图
 *
 */
public class FlowStatisticsView extends View {

    /**
     * True between startProgress and stopProgress or setData; while set, onDraw shows the loading
     * text instead of bars.
     */
    private boolean isProgressing;
    private Context context;
    /**
     * Pixels per traffic unit, computed as (6 * gridHeight) / (maxval - minval) in getXYspacing.
     */
    private float yspacing = 0.0f;
    /**
     * Bar count taken from DateUtil.getCurrentMonthDay(); initData, drawDatas and drawText index
     * the list up to DATA_NUM - 1, so setData expects at least this many entries.
     */
    private int DATA_NUM;//条形条个数
    private List<DayTrafficStats> dayStats = null;
    private float[] datasY; // 根据数据和坐标系求出的y坐标集
    /**
     * maxval and minval hold the data's max scaled by 1.1 and its min scaled by 0.9, which leaves
     * headroom above and below the bars.
     */
    private long maxval = 0L; // 数据中最大值
    private long minval = 0L;
    private float screenWidth;
    private int rectWidth;   //单个条形图的宽度
    private float top, bottom;  //绘图区上下坐标

    private float left, right;
    private float gridHeight;
    private float gridWidth;  //网格宽度
    private int maxIndex;      //最大统计值索引

    public FlowStatisticsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FlowStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlowStatisticsView(Context context) {
        super(context);
        init();
    }

    public void init() {
        context = this.getContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        rectWidth = UIUtils.dipToPx(10);
        left = UIUtils.dipToPx(10);
        top = UIUtils.dipToPx(40);
        gridHeight = UIUtils.dipToPx(50);
        // Seven columns fill the screen between the margins; for example, 1080 px with a 30 px
        // margin gives (1080 - 60) / 7 ≈ 145.7 px per column.
        gridWidth = ((screenWidth - left * 2.0f) / 7.0f);
        right = screenWidth - left;
        // The plot area is six grid rows below the top offset.
        bottom = top + gridHeight * 6.0f; // 底部坐标
        DATA_NUM = DateUtil.getCurrentMonthDay();

    }

    /**
     * Resets isProgressing and allocates datasY before initData fills it; with a null list,
     * scaling is skipped and onDraw draws only the grid.
     */
    public void setData(List<DayTrafficStats> datas) {
        dayStats = datas;
        isProgressing = false;
        datasY = new float[DATA_NUM];
        initData();
        this.invalidate(); // 刷新view
    }

    private void initData() {
        if (dayStats != null) {

            getXYspacing();
            for (int i = 0; i < DATA_NUM; i++) {
                // Example: max 200 and min 50 give maxval 220 and minval 45; with gridHeight 150
                // px, yspacing = 900 / 175 ≈ 5.14, so a value of 100 maps to bottom - 55 * 5.14 ≈
                // bottom - 283.
                datasY[i] = bottom - (dayStats.get(i).getFlowNum() - minval) * yspacing;
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawXY(canvas);        //绘制坐标系
        if (isProgressing) {
            drawPragressBar(canvas);
        } else {
            if (dayStats != null && !dayStats.isEmpty()) {
                drawDatas(canvas);    //绘制条形图
                drawText(canvas); // 绘制文字
            }
        }

    }

    private void drawXY(Canvas canvas) {

        Paint p = new Paint();
        p.setColor(Color.LTGRAY);
        p.setAntiAlias(true);
        p.setStrokeWidth(1);
        for (int i = 0; i < 7; i++) {
            // Draws seven horizontal lines at top + k * gridHeight for k = 0..6, each spanning
            // DATA_NUM + 1 columns.
            canvas.drawLine(left, top + gridHeight * i, left + gridWidth * (DATA_NUM + 1),
                    top + gridHeight * i, p);
        }

        // DATA_NUM + 2 vertical lines bound the DATA_NUM + 1 columns; bar i sits on line i + 1, so
        // column 0 holds no bar.
        for (int i = 0; i < DATA_NUM + 2; i++) {
            canvas.drawLine(left + gridWidth * i, top, left + gridWidth * i,
                    top + gridHeight * 6, p);
        }

    }

    private void drawDatas(Canvas canvas) {

        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setColor(Color.LTGRAY);
        rectPaint.setStyle(Style.FILL);
        rectPaint.setStrokeWidth(1);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Style.FILL);
        textPaint.setStrokeWidth(0.5f);
        textPaint.setTextSize(UIUtils.dipToPx(11));
        for (int i = 0; i < DATA_NUM; i++) {
            // Entries with zero or negative traffic get no bar and no value label.
            if (dayStats.get(i).getFlowNum() > 0) {

                // maxIndex is the first entry holding the largest value, set in getMaxMin, and
                // only that bar is red.
                if (i == maxIndex) {
                    rectPaint.setColor(Color.RED);
                } else {
                    rectPaint.setColor(Color.LTGRAY);
                }

                // The bar is centred on grid line i + 1 and runs from its scaled y down to bottom;
                // rectWidth / 2 uses integer division.
                canvas.drawRect(left + gridWidth * (i + 1) - rectWidth / 2, datasY[i],
                        left + gridWidth * (i + 1) + rectWidth / 2, bottom, rectPaint);

                // The value label is centred over the bar and raised 10 dp above its top.
                canvas.drawText(dayStats.get(i).getFlowNumStr(), left + gridWidth * (i + 1)
                        - textPaint.measureText(dayStats.get(i).getFlowNumStr()) / 2, datasY[i]
                        - UIUtils.dipToPx(10), textPaint);
            }

        }


    }

    private void drawText(Canvas canvas) {

        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Style.FILL);
        textPaint.setStrokeWidth(0.5f);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(UIUtils.dipToPx(11));
        // 绘制坐标数字

        for (int i = 0; i < DATA_NUM; i++) {

            // Day labels are drawn for every entry, including zero-traffic days, 15 dp below the
            // axis.
            canvas.drawText(dayStats.get(i).getDayStr(), left + gridWidth * (i + 1)
                    - textPaint.measureText(dayStats.get(i).getDayStr()) / 2,
                    bottom + UIUtils.dipToPx(15), textPaint);
        }

    }

    private void drawPragressBar(Canvas canvas) {

        Paint textp = new Paint();
        textp.setAntiAlias(true);
        textp.setColor(Color.BLACK);
        textp.setStyle(Style.FILL);
        textp.setStrokeWidth(0.5f);
        textp.setTextSize(UIUtils.dipToPx(14));
        // The text starts 40 dp left of the screen centre, at half of bottom.
        canvas.drawText("努力加载中...", screenWidth / 2f - UIUtils.dipToPx(40), bottom / 2f,
                textp);
    }

    /**
     * Scans the whole list rather than only DATA_NUM entries; on an empty list the exception is
     * swallowed and both bounds stay 0.
     */
    private long[] getMaxMin() {

        long max = 0;
        long min = 0;
        long[] maxmin = new long[2];

        try {

            max = dayStats.get(0).getFlowNum();
            min = dayStats.get(0).getFlowNum();
            maxIndex = 0;
            for (int i = 0; i < dayStats.size(); i++) {
                if (max < dayStats.get(i).getFlowNum()) {
                    max = dayStats.get(i).getFlowNum();
                    maxIndex = i;
                }
                if (min > dayStats.get(i).getFlowNum()) {
                    min = dayStats.get(i).getFlowNum();
                }

            }
            // The casts truncate toward zero; for example, min 55 gives (long) 49.5 = 49.
            maxmin[0] = (long) (max * 1.1);
            maxmin[1] = (long) (min * 0.9);
        } catch (Exception e) {

        }

        return maxmin;
    }

    private void getXYspacing() {

        long[] maxmin = getMaxMin();
        maxval = maxmin[0];
        minval = maxmin[1];
        // A float is divided by a long here, so equal bounds give an infinite spacing rather than
        // an exception.
        yspacing = (gridHeight * 6) / (maxval - minval);
    }


    public boolean isProgressing() {
        return isProgressing;
    }

    /**
     * postInvalidate allows a call from a worker thread; repeated calls while already loading do
     * nothing.
     */
    public void startProgress() {
        if (!isProgressing) {
            isProgressing = true;
            postInvalidate();
        }
    }

    /**
     * invalidate is used here, so this must be called on the UI thread.
     */
    public void stopProgress() {
        isProgressing = false;
        invalidate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, height);  //设置自定义高度和宽度
    }

    /**
     * AT_MOST and EXACTLY both take the parent's size; UNSPECIFIED falls back to 500 px.
     */
    private int measureHeight(int heightMeasureSpec) {

        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int specialHeight = 500;
        if (mode == MeasureSpec.AT_MOST) {
            specialHeight = height;
        } else if (mode == MeasureSpec.EXACTLY) {
            specialHeight = height;
        }
        return specialHeight;
    }

    private int measureWidth(int widthMeasureSpec) {
        // The width spec is ignored; for example, DATA_NUM 30, a 30 px margin and 145.7 px columns
        // give 60 + 31 * 145.7 = 4576.7, truncated to 4576, then 1 is added for 4577.
        int specialWidth = (int) (left * 2 + (DATA_NUM + 1) * gridWidth);
        specialWidth = specialWidth + 1;
        return specialWidth;
    }

    public int getInitScrollX() {
        int initScrollX;
        int currentDay = DateUtil.getCurrentDay();
        // Offset of currentDay - 7 columns plus half a column, less 10 px; with the values above,
        // day 15 gives 30 + 8 * 145.7 + 72.9 - 10 ≈ 1258.
        initScrollX = (int) (left + gridWidth * (currentDay - 7) + gridWidth / 2.0f - 10);

        return initScrollX;
    }

}
