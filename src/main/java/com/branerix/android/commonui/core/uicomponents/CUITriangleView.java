/*
 * Draws a filled, anti-aliased triangle that spans the view's bounds and points north, east, south
 * or west. The constructors read the direction and color from XML attributes where given, then
 * create() sets up the paint and the three reusable points. onDraw recomputes the vertices from
 * the current width and height on every draw and fills the closed path. setColor and setDirection
 * store the new value and invalidate, so the next onDraw picks it up.
 */
package com.branerix.android.commonui.core.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.branerix.android.commonui.core.R;

public class CUITriangleView extends View
{
    /**
     * Values accepted by setDirection and the direction attribute. For any other value calculate
     * keeps the previous vertices, which on a first draw are all (0,0) and give an empty shape.
     */
    public static final int DIRECTION_NORTH = 0;
    public static final int DIRECTION_EAST = 1;
    public static final int DIRECTION_SOUTH = 2;
    public static final int DIRECTION_WEST = 3;

    private final Paint mPaint = new Paint();

    private Path mPath;

    private Point p1;
    private Point p2;
    private Point p3;

    /**
     * Stays 0 (fully transparent in ARGB) after the one-argument constructor until setColor is
     * called.
     */
    private int mColor = 0;
    private int mDirection = DIRECTION_SOUTH;

    public CUITriangleView(Context context)
    {
        super(context);
        create();
    }

    public CUITriangleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attributes are resolved through the theme with no default style, and the array is
        // recycled in finally even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CUITriangleView, 0, 0);

        try
        {
            mDirection = a.getInteger(R.styleable.CUITriangleView_direction, DIRECTION_SOUTH);
            // In the layout editor's edit mode a literal color is the fallback instead of the
            // library color resource.
            mColor = a.getColor(R.styleable.CUITriangleView_color, isInEditMode()
                    ? Color.parseColor("#5C5C5C")
                    : context.getResources().getColor(R.color.soho_xi_graphite_6));
        }
        finally
        {
            a.recycle();
        }
        // Both constructors must call create(), because calculate writes into p1, p2 and p3
        // without allocating them.
        create();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The vertices come from getWidth and getHeight at draw time, so a resize needs no extra
        // bookkeeping.
        calculate(mDirection);

        mPaint.setColor(mColor);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * For example, a 21x10 view pointing south gets (0,0), (21,0) and the apex at (10,10), because
     * w/2 is integer division. mPath is created on first use and reset on each call, so one Path
     * is reused across draws.
     */
    protected void calculate(int direction)
    {
        if (mPath == null)
            mPath = new Path();

        int w = getWidth(), h = getHeight();
        switch (direction)
        {
            case DIRECTION_NORTH: //North
                p1.set(0,h);
                p2.set(w/2,0);
                p3.set(w,h);
                break;
            case DIRECTION_EAST: //East
                p1.set(0,0);
                p2.set(w,h/2);
                p3.set(0,h);
                break;
            case DIRECTION_SOUTH: //South
                p1.set(0,0);
                p2.set(w,0);
                p3.set(w/2,h);
                break;
            case DIRECTION_WEST: //West
                p1.set(w,0);
                p2.set(w,h);
                p3.set(0,h/2);
                break;
        }

        mPath.reset();
        mPath.moveTo(p1.x, p1.y);
        mPath.lineTo(p2.x, p2.y);
        mPath.lineTo(p3.x, p3.y);
        mPath.close();
    }

    public void setColor(@ColorInt int color)
    {
        mColor = color;
        invalidate();
    }

    public void setDirection(int direction)
    {
        mDirection = direction;
        invalidate();
    }

    private void create()
    {
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        p1 = new Point();
        p2 = new Point();
        p3 = new Point();
    }
}
