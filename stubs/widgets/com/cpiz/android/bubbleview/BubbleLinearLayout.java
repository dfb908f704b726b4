// Stand-in for the outside library BubbleView (com.cpiz.android.bubbleview), written from the app's calls.
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn as a dark speech bubble with rounded corners and an arrow. The arrow's
 * tip points at the centre of the arrowTo view. Room for the arrow is added to the padding on
 * its side, so the children stay inside the bubble.
 */
public class BubbleLinearLayout extends LinearLayout implements BubbleStyle {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ArrowDirection arrowDirection;
    private float arrowHeight;
    private float arrowWidth;
    private float cornerRadius;
    private View arrowTo;
    // The padding as set, without the arrow's room. Plain ints: the super constructor may set them.
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public BubbleLinearLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(Color.argb(0xCC, 0, 0, 0));
    }

    public void setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        applyPadding();
    }

    public void setArrowHeight(float height) {
        arrowHeight = height;
        applyPadding();
    }

    public void setArrowWidth(float width) {
        arrowWidth = width;
        invalidate();
    }

    public void setArrowTo(View view) {
        arrowTo = view;
        invalidate();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        applyPadding();
    }

    private void applyPadding() {
        int arrow = (int) arrowHeight;
        super.setPadding(paddingLeft + (arrowDirection == ArrowDirection.Left ? arrow : 0),
                paddingTop + (arrowDirection == ArrowDirection.Up ? arrow : 0),
                paddingRight + (arrowDirection == ArrowDirection.Right ? arrow : 0),
                paddingBottom + (arrowDirection == ArrowDirection.Down ? arrow : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float a = arrowDirection == null ? 0 : arrowHeight;
        RectF body = new RectF(arrowDirection == ArrowDirection.Left ? a : 0, arrowDirection == ArrowDirection.Up ? a : 0,
                w - (arrowDirection == ArrowDirection.Right ? a : 0), h - (arrowDirection == ArrowDirection.Down ? a : 0));
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);
        if (a > 0) {
            addArrow(body, a);
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    // A triangle on the arrow's side, its tip on the target's centre line, kept clear of the corners.
    private void addArrow(RectF body, float a) {
        boolean vertical = arrowDirection == ArrowDirection.Up || arrowDirection == ArrowDirection.Down;
        float half = arrowWidth / 2;
        float min = (vertical ? body.left : body.top) + cornerRadius + half;
        float max = (vertical ? body.right : body.bottom) - cornerRadius - half;
        float tip = vertical ? body.centerX() : body.centerY();
        if (arrowTo != null) {
            int[] mine = new int[2];
            int[] target = new int[2];
            getLocationInWindow(mine);
            arrowTo.getLocationInWindow(target);
            tip = vertical ? target[0] - mine[0] + arrowTo.getWidth() / 2f
                    : target[1] - mine[1] + arrowTo.getHeight() / 2f;
        }
        tip = Math.max(min, Math.min(max, tip));
        switch (arrowDirection) {
            case Down:
                path.moveTo(tip - half, body.bottom);
                path.lineTo(tip, body.bottom + a);
                path.lineTo(tip + half, body.bottom);
                break;
            case Up:
                path.moveTo(tip - half, body.top);
                path.lineTo(tip, body.top - a);
                path.lineTo(tip + half, body.top);
                break;
            case Left:
                path.moveTo(body.left, tip - half);
                path.lineTo(body.left - a, tip);
                path.lineTo(body.left, tip + half);
                break;
            default:
                path.moveTo(body.right, tip - half);
                path.lineTo(body.right + a, tip);
                path.lineTo(body.right, tip + half);
        }
        path.close();
    }
}
