/*
 * Draws a chart that grows to the right, placing two capped vertical bars per reading, sys then
 * dia, above an x-axis, with the reading's time in a band beneath and its day's date in a second
 * band below that. Vertical lines separate days. setData copies the list, takes the chart height
 * from the layout params and finds the lowest and highest value over all sys and dia values.
 * onMeasure and onDraw then derive every y position from those values, scaling by chartHeight /
 * maxValue. Each pass over the values rewrites lastBarX, which sets the view's width, the right
 * end of both bands and the right end of the x-axis.
 */
package de.i42.notfallapp2.health;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.i42.notfallapp2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BloodPressureBarChartView extends View {
    /**
     * Drawing order follows list order, and consecutive readings with the same formatted day share
     * one date cell.
     */
    private List<BloodPressure> dataSet = new ArrayList<>();
    /**
     * Pixel layout: yZero is the top margin, xZero the x of the first sys bar, xOfYAxis two thirds
     * of it (200), stroke the bar width and gap the space after each dia bar. setData replaces
     * chartHeight with the layout height.
     */
    private float maxValue = 0, minValue = 0, yZero = 50, xZero = 300, xOfYAxis = xZero * 2 / 3, marginOfYAxisAndDashes = 30, marginOfDashesAndText = 100, stepOfYForDashes = 5, stroke = 30, gap = 160, chartWidth = 350 * 10, chartHeight = 800, timeTextTopMargin = 60;
    /**
     * Ceiling for the y-axis floor: the floor is minValue minus 10, or 65 when that would be
     * higher.
     */
    private float defaultMinValueOfYAxis = 65f;
    private float minSizeOfLowBloodPressureOnTheChart = 10f; 
    /**
     * Sizes in sp, turned into pixels through a throwaway TextView in each paint helper.
     */
    private float dateTextSize = 14f, timeTextSize = 12f, dashTextSize = 14f;
    /**
     * The time band sits directly under the x-axis and the date band under it; their sum is added
     * to the measured height.
     */
    private float heightOfYForDateTable = 90, heightOfYForTimeTable = 90, heightOfYForDateAndTimeTable = heightOfYForDateTable + heightOfYForTimeTable;
    /**
     * Set by drawValue, so a values pass must run before anything that reads it.
     */
    private float lastBarX = 0;

    public BloodPressureBarChartView(Context context, AttributeSet ats) {
        super(context, ats);
    }

    /**
     * Fresh paint on each call; its 30 px stroke sets the bar width.
     */
    private Paint getPaint(int color) {

        Paint tempPaint = new Paint();
        tempPaint.setStrokeWidth(stroke);
        tempPaint.setColor(color);
        tempPaint.setAntiAlias(true);
        return tempPaint;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view sizes itself to the last bar plus the time and date bands below the x-axis. A
        // pass over the values on a canvas without a bitmap finds the last bar.
        drawBloodPressureValues(new Canvas());
        // Measure specs are ignored: the width is the last dia bar plus one gap, and the height is
        // the x-axis y plus both bands.
        setMeasuredDimension((int) lastBarX, (int) (getScaledYOfXAxis() + heightOfYForDateAndTimeTable));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This pass sets lastBarX for the bands. The bands then cover the time texts, so the
        // values are drawn again after them and end up on top. Axes and dashes come last.
        drawBloodPressureValues(canvas);
        drawDateTable(canvas);
        drawTimeTable(canvas);
        drawBloodPressureValues(canvas);
        drawYAxisDashes(canvas);
        drawXAxis(canvas);
        drawYAxis(canvas);
    }

    private void drawCircle(Canvas canvas, float x, float y, Paint paint) {
        // A radius of half the stroke makes the cap exactly as wide as the bar.
        canvas.drawCircle(x, y, stroke / 2, paint);
    }

    /**
     * Places the divider a third of a gap left of the next bar, inside the blank gap after the
     * previous dia bar, and runs it from the chart top through both bands. It then returns x moved
     * two thirds of a gap right. With gap 160, x 1000 draws at about 946.7 and returns about
     * 1053.3.
     */
    float separateDifferentDates(Canvas canvas, float accumulatedX) {
        Paint tablePaint = new Paint();
        tablePaint.setStrokeWidth(4);
        tablePaint.setColor(Color.GRAY);
        tablePaint.setAntiAlias(true);

        accumulatedX -= gap * 1 / 3f;
        canvas.drawLine(accumulatedX, yZero, accumulatedX, getScaledYOfXAxis() + heightOfYForDateAndTimeTable, tablePaint);
        accumulatedX += gap * 2 / 3f;
        return accumulatedX;
    }

    void drawDateText(Canvas canvas, String date, float startXOfCurrentDate, float endXOfCurrentDate, boolean isToday) {
        float centerXOfCurrentDate = (startXOfCurrentDate + endXOfCurrentDate) / 2;

        // Midpoint between the date band's top (x-axis plus time band) and its bottom, plus 10 px
        // to lower the baseline.
        float yOfDateText = (float) (getScaledYOfXAxis() + heightOfYForTimeTable + (getScaledYOfXAxis() + heightOfYForTimeTable + heightOfYForDateTable)) / 2 + 10;

        // Fixed 50 px shift left; the text width is not measured.
        float xOfDateText = centerXOfCurrentDate - 50;
        canvas.drawText(date, xOfDateText, yOfDateText, getDateTextPaint(isToday));
    }

    /**
     * Each reading puts its sys bar at accumulatedX, its time text 35 px left of that bar and its
     * dia bar one stroke right, then advances by stroke plus gap (190 px). The first reading's
     * bars sit at 300 and 330, and the next reading starts at 490. A change of formatted day
     * closes the previous date cell and draws a divider. Only the first day group gets the today
     * colour.
     */
    private void drawBloodPressureValues(Canvas canvas) {
        float accumulatedX = xZero, startXOfCurrentDate = xOfYAxis;
        // Seeded with the first reading's day, so the first iteration never counts as a change of
        // day.
        String prevDate = "";
        if (dataSet.size() > 0) {
            BloodPressure bloodPressure = dataSet.get(0);
            prevDate = IHealthHelper.getFormattedDateDayMonth(bloodPressure.time);
        }
        boolean isToday = true;
        for (int i = 0; i < dataSet.size(); i++) {
            BloodPressure bloodPressure = dataSet.get(i);
            String currentDate = IHealthHelper.getFormattedDateDayMonth(bloodPressure.time);
            if (!currentDate.equals(prevDate)) {
                // The closed cell ends where the divider goes, and the next cell starts there.
                float endXOfCurrentDate = accumulatedX - gap * 1 / 3f;
                drawDateText(canvas, prevDate, startXOfCurrentDate, endXOfCurrentDate, isToday);
                isToday = false;
                startXOfCurrentDate = endXOfCurrentDate;
                accumulatedX = separateDifferentDates(canvas, accumulatedX);
            }

            // A value that is not numeric makes Float.parseFloat throw, which aborts the whole
            // pass.
            drawValue(canvas, Float.parseFloat(bloodPressure.sys), getHighBloodPressureColor(bloodPressure), accumulatedX);

            // The x is shifted left by half a stroke plus 20 px only to place the time text, then
            // restored.
            accumulatedX -= stroke / 2 + 20;
            canvas.drawText(IHealthHelper.getFormattedTime(bloodPressure.time), accumulatedX, getScaledYOfTimeText(), getTimeTextPaint());
            accumulatedX += stroke / 2 + 20;

            accumulatedX += stroke;
            drawValue(canvas, Float.parseFloat(bloodPressure.dia), getLowBloodPressureColor(bloodPressure), accumulatedX);

            accumulatedX += gap;

            // The last cell closes at accumulatedX, which already includes the trailing gap.
            if (i == dataSet.size() - 1) {
                drawDateText(canvas, currentDate, startXOfCurrentDate, accumulatedX, isToday);
            }

            prevDate = currentDate;
        }
    }

    /**
     * minValue 70 gives a floor of 60. minValue 90 gives 80, which is not below 65, so the floor
     * is 65. The result is not rounded to a multiple of 5.
     */
    private float getMinOfYAxis() {
        float result = 0f;
        float tempMin = minValue - minSizeOfLowBloodPressureOnTheChart;
        if (tempMin < defaultMinValueOfYAxis) {
            result = tempMin;
        } else {
            result = defaultMinValueOfYAxis;
        }
        return result;

    }

    /**
     * Rounds maxValue up to a multiple of 5: 143 gives 145 and 145 stays 145.
     */
    private float getMaxOfYAxis() {
        float result;
        float temp = maxValue % 5;
        if (temp == 0) {
            result = maxValue;
        } else {
            result = maxValue + 5 - temp;
        }
        return result;
    }

    Paint getTimeTextPaint() {
        TextView dashTextView = new TextView(this.getContext());
        dashTextView.setTextSize(timeTextSize);

        Paint dashTextPaint = new Paint();
        dashTextPaint.setTextSize(dashTextView.getTextSize());
        dashTextPaint.setColor(Color.BLACK);
        dashTextPaint.setAntiAlias(true);
        return dashTextPaint;
    }

    /**
     * Bold date text. The today colour resource is used when isItToday is set.
     */
    Paint getDateTextPaint(boolean isItToday) {
        TextView dashTextView = new TextView(this.getContext());
        dashTextView.setTextSize(dateTextSize);

        Paint dateTextPaint = new Paint();
        dateTextPaint.setTextSize(dashTextView.getTextSize());
        if (isItToday) {
            dateTextPaint.setColor(getContext().getResources().getColor(R.color.health_bar_chart_date_table_text_today));
        } else {
            dateTextPaint.setColor(getContext().getResources().getColor(R.color.health_bar_chart_date_table_text));
        }
        dateTextPaint.setFakeBoldText(true);
        dateTextPaint.setAntiAlias(true);
        return dateTextPaint;
    }

    void drawValue(Canvas canvas, float value, int color, float accumulatedX) {
        // The bar top is the scaled drop from maxValue to the value, plus the scaled rounding gap,
        // plus half a stroke so the cap stays inside. With chartHeight 800, maxValue 160 and value
        // 120, that is 200 + 0 + 15 = 215, drawn at y 265.
        float scaledBackgroundValue = getScaledValue((this.maxValue - value)) + getScaledDistanceBetweenMaxValueAndRoundedMaxValue() + stroke / 2;

        canvas.drawLine(accumulatedX, scaledBackgroundValue + yZero, accumulatedX, getScaledYOfXAxis(), getPaint(color));
        drawCircle(canvas, accumulatedX, scaledBackgroundValue + yZero, getPaint(color));

        // Overwritten on every bar, so after a full pass it holds the last dia bar's x plus one
        // gap.
        lastBarX = accumulatedX + gap;
    }


    /**
     * Pushes everything down so the top dash lines up with the rounded maximum. maxValue 143 with
     * chartHeight 800 gives about 11.19 px.
     */
    float getScaledDistanceBetweenMaxValueAndRoundedMaxValue() {
        return getScaledValue(getMaxOfYAxis() - maxValue);
    }

    /**
     * chartHeight pixels stand for maxValue units measured from zero, not for the span between the
     * axis floor and the rounded maximum.
     */
    float getScaledValue(float value) {
        return (chartHeight * value / maxValue);
    }

    private float getScaledMinOfYAxis() {
        return (chartHeight * getMinOfYAxis() / maxValue);
    }

    /**
     * Starts at the chart top plus the full height (value 0), moves up by the scaled floor and
     * down by the rounding gap. chartHeight 800, maxValue 160 and a floor of 60 give 50 + 800 -
     * 300 + 0 = 550.
     */
    private float getScaledYOfXAxis() {
        return yZero + chartHeight - getScaledMinOfYAxis() + getScaledDistanceBetweenMaxValueAndRoundedMaxValue();
    }

    private float getScaledYOfTimeText() {
        return getScaledYOfXAxis() + timeTextTopMargin;
    }

    /**
     * Puts a dash every 5 units from the rounded maximum down toward the floor. Multiples of 20
     * get a label, and the first one labelled uses the highlight colour. A floor that is not a
     * multiple of 20 also gets a highlighted label, but only when it lies on the 5-unit grid. The
     * floor gets no dash because the x-axis sits there. With a range of 160 to 60, labels appear
     * at 160 (highlighted), 140, 120, 100, 80 and 60.
     */
    void drawYAxisDashes(Canvas canvas) {
        TextView dashTextView = new TextView(this.getContext());
        dashTextView.setTextSize(dashTextSize);

        Paint dashPaint = new Paint();
        dashPaint.setStrokeWidth(3);
        dashPaint.setColor(Color.LTGRAY);
        dashPaint.setAntiAlias(true);

        Paint dashTextPaint = new Paint();
        dashTextPaint.setStrokeWidth(6);
        dashTextPaint.setColor(getContext().getResources().getColor(R.color.health_bar_chart_pressure_value_text_on_y_axis));
        dashTextPaint.setAntiAlias(true);
        dashTextPaint.setTextSize(dashTextView.getTextSize());

        Paint dashTextPaintForLastDate = new Paint();
        dashTextPaintForLastDate.setStrokeWidth(4);
        dashTextPaintForLastDate.setColor(getContext().getResources().getColor(R.color.health_bar_chart_pressure_value_text_on_y_axis_last_date));
        dashTextPaintForLastDate.setAntiAlias(true);
        dashTextPaintForLastDate.setTextSize(dashTextView.getTextSize());

        // Dashes run from x 135 to x 170, and scaledStep converts 5 units into pixels.
        float startX = xZero / 2 - stroke / 2, stopX = xOfYAxis - marginOfYAxisAndDashes, currentY = yZero, scaledStep = (chartHeight * stepOfYForDashes / maxValue);
        boolean isLastDate = true;
        for (float i = getMaxOfYAxis(); i >= getMinOfYAxis(); i -= 5) {
            Paint tempDashPaint = dashPaint;
            if (i % 20 == 0) {
                tempDashPaint = dashTextPaint;
                if (isLastDate) {
                    tempDashPaint = dashTextPaintForLastDate;
                    isLastDate = false;
                }
                drawYAxisNumbersText(canvas, Integer.toString((int) i), currentY, tempDashPaint);
            } else {
                if (i == getMinOfYAxis()) {
                    drawYAxisNumbersText(canvas, Integer.toString((int) i), currentY, dashTextPaintForLastDate);
                }
            }
            if (i != getMinOfYAxis()) {
                canvas.drawLine(startX, currentY, stopX, currentY, tempDashPaint);
            }
            currentY += scaledStep;
        }
    }

    void drawYAxisNumbersText(Canvas canvas, String text, float y, Paint paint) {
        // Labels start at x 35, 100 px left of the dashes, and drop 7 px to sit roughly centred on
        // the dash.
        canvas.drawText(text, xZero / 2 - stroke / 2 - marginOfDashesAndText, y + 7, paint);
    }

    void drawTimeTable(Canvas canvas) {
        // Both bands span from the y-axis to lastBarX.
        canvas.drawRect(xOfYAxis, getScaledYOfXAxis(), lastBarX, getScaledYOfXAxis() + heightOfYForTimeTable, getTimeTablePaint());
    }

    void drawDateTable(Canvas canvas) {
        canvas.drawRect(xOfYAxis, getScaledYOfXAxis() + heightOfYForTimeTable, lastBarX, getScaledYOfXAxis() + heightOfYForTimeTable + heightOfYForDateTable, getDateTablePaint());
    }

    private Paint getTimeTablePaint() {
        Paint rectTimeTable = new Paint();
        rectTimeTable.setColor(getContext().getResources().getColor(R.color.health_bar_chart_time_table_background));
        rectTimeTable.setAntiAlias(true);
        return rectTimeTable;
    }

    private Paint getDateTablePaint() {
        Paint rectDateTable = new Paint();
        rectDateTable.setColor(getContext().getResources().getColor(R.color.health_bar_chart_date_table_today_background));
        rectDateTable.setAntiAlias(true);
        return rectDateTable;
    }

    void drawXAxis(Canvas canvas) {
        Paint xAxisPaint = new Paint();
        xAxisPaint.setStrokeWidth(4);
        xAxisPaint.setColor(getContext().getResources().getColor(R.color.health_bar_chart_x_axis_dark));
        // The axis starts at x 135, where the dashes begin, left of the y-axis.
        canvas.drawLine(xZero / 2 - stroke / 2, getScaledYOfXAxis(), lastBarX, getScaledYOfXAxis(), xAxisPaint);
    }

    void drawYAxis(Canvas canvas) {

        Paint yAxisPaint = new Paint();
        yAxisPaint.setStrokeWidth(3);
        yAxisPaint.setColor(Color.LTGRAY);
        canvas.drawLine(xOfYAxis, yZero, xOfYAxis, getScaledYOfXAxis(), yAxisPaint);
    }


    int getHighBloodPressureColor(BloodPressure bloodPressure) {
        // Both bar colours are chosen from the same reading's sys and dia pair.
        return IHealthHelper.getHighBloodPressureColor(getContext(), bloodPressure.sys, bloodPressure.dia);
    }

    int getLowBloodPressureColor(BloodPressure bloodPressure) {
        return IHealthHelper.getLowBloodPressureColor(getContext(), bloodPressure.sys, bloodPressure.dia);
    }


    public void setData(List<BloodPressure> bloodPressureList) {
        // Needs layout params with an explicit pixel height. MATCH_PARENT or WRAP_CONTENT would
        // give a negative chartHeight.
        chartHeight = this.getLayoutParams().height;
        dataSet.clear();
        dataSet.addAll(bloodPressureList);

        // Both values span sys and dia together, and both are 0 for an empty list.
        maxValue = findMaxValueOfList(dataSet);
        minValue = findMinValueOfList(dataSet);

        // requestLayout recomputes the width from the new data, and invalidate repaints it.
        requestLayout();
        invalidate();
    }

    float findMaxValueOfList(List<BloodPressure> bpList) {
        if (bpList == null || bpList.size() == 0) {
            return 0;
        }
        List<Float> tempList = new ArrayList<Float>(getSortedHighLowBloodPressureList(bpList));
        return tempList.get(tempList.size() - 1);
    }

    float findMinValueOfList(List<BloodPressure> bpList) {
        if (bpList == null || bpList.size() == 0) {
            return 0;
        }
        List<Float> tempList = new ArrayList<Float>(getSortedHighLowBloodPressureList(bpList));
        return tempList.get(0);
    }

    /**
     * Readings (120, 80) and (135, 85) give [80, 85, 120, 135], so the maximum is 135 and the
     * minimum is 80.
     */
    List<Float> getSortedHighLowBloodPressureList(List<BloodPressure> listToBeSorted) {
        List<Float> bpAsFloatList = new ArrayList<>();
        if (listToBeSorted == null || listToBeSorted.size() == 0) {
            return bpAsFloatList;
        }
        for (BloodPressure bp : listToBeSorted
        ) {
            bpAsFloatList.add(Float.parseFloat(bp.sys));
            bpAsFloatList.add(Float.parseFloat(bp.dia));
        }
        List<Float> tempList = new ArrayList<Float>(bpAsFloatList);
        Collections.sort(tempList);
        return tempList;
    }

}
