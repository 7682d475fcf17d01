/*
 * Horizontal scroll view whose only direct child is an internal LinearLayout row; callers add
 * items through addElement, and adding any other view directly throws. On each draw it paints a
 * tiled texture onto a separately registered SurfaceHolder, shifted by a fifth of the scroll
 * offset, so the background moves slower than the items. onScrollChanged records the offset that
 * onDraw uses, and with no registered holder nothing is painted.
 */
package com.po.bdb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.po.bdb.R;

/**
 * Renders contents as a horizontal carousel.
 */
public class Carousel extends HorizontalScrollView {

	/**
	 * Example: a 500 px scroll shifts the background by -100 px.
	 */
	private static final float PARALLAX_EFFECT_MULTIPLIER = 0.2f;
	private LinearLayout contents;
	private SurfaceHolder parallaxBackgroundSurfaceHolder;
	private Paint parallaxPaint;
	private Matrix parallaxMatrix;
	/**
	 * Last horizontal scroll offset, read by onDraw.
	 */
	private int scrollPos = 0;

	public Carousel(Context context) {
		super(context);
		contents = new LinearLayout(getContext());

		// Wrapping width lets the row grow with its items so it can scroll; height fills the
		// carousel.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		contents.setLayoutParams(params);
		contents.setGravity(Gravity.CENTER_VERTICAL);

		// create only one instance for parallax background
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.metal_bare_0113_3_m);
		// Repeat tiling in both directions keeps the surface covered after any translation.
		BitmapShader bs = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		parallaxPaint = new Paint();
		parallaxPaint.setShader(bs);
		parallaxPaint.setStyle(Style.FILL);

		parallaxMatrix = new Matrix();

		// This call passes through the addView overrides below, which accept only contents.
		super.addView(contents);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same setup as the first constructor; changes must be made in all three.
		contents = new LinearLayout(getContext());

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		contents.setLayoutParams(params);
		contents.setGravity(Gravity.CENTER_VERTICAL);

		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.metal_bare_0113_3_m);
		BitmapShader bs = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		parallaxPaint = new Paint();
		parallaxPaint.setShader(bs);
		parallaxPaint.setStyle(Style.FILL);

		parallaxMatrix = new Matrix();

		super.addView(contents);

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	public Carousel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Same setup again, for inflation with a default style.
		contents = new LinearLayout(getContext());

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		contents.setLayoutParams(params);
		contents.setGravity(Gravity.CENTER_VERTICAL);

		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.metal_bare_0113_3_m);
		BitmapShader bs = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		parallaxPaint = new Paint();
		parallaxPaint.setShader(bs);
		parallaxPaint.setStyle(Style.FILL);

		parallaxMatrix = new Matrix();

		super.addView(contents);

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public View addElement(LayoutInflater inflater, int resourceID) {
		// attachToRoot false gives the view the row's layout params without adding it; the next
		// line adds it once.
		View levelPreview = inflater.inflate(resourceID, contents, false);
		contents.addView(levelPreview);
		return levelPreview;
	}

	/*
	 * Prevent adding views to carousel.
	 */
	@Override
	public void addView(View child) {
		// Only the internal row may be added; HorizontalScrollView also allows just one child.
		if (child != contents) {
			throw new UnsupportedOperationException();
		}
		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if (child != contents) {
			throw new UnsupportedOperationException();
		}
		super.addView(child, index);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child != contents) {
			throw new UnsupportedOperationException();
		}
		super.addView(child, index, params);
	}

	/**
	 * Passing null stops the background painting.
	 */
	public void registerBackground(SurfaceHolder surfaceHolder) {
		parallaxBackgroundSurfaceHolder = surfaceHolder;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background is repainted on every draw, using the offset saved by onScrollChanged.
		updateParallaxBackground(scrollPos);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// save last scroll position for onDraw
		scrollPos = l;
	}

	private void updateParallaxBackground(int scrollPosition) {
		if (parallaxBackgroundSurfaceHolder != null) {
			// Negative so the background moves the same way as the content.
			float translateX = -scrollPosition * PARALLAX_EFFECT_MULTIPLIER;
			parallaxMatrix.setTranslate(translateX, 0.0f);

			Canvas c = null;
			try {
				c = parallaxBackgroundSurfaceHolder.lockCanvas();
				// lockCanvas returns null while the surface is not available
				if (c != null) {
					synchronized (parallaxBackgroundSurfaceHolder) {
						c.save();
						c.setMatrix(parallaxMatrix);
						// Filling the clip bounds covers the visible surface; the matrix only
						// shifts the tile pattern.
						c.drawRect(c.getClipBounds(), parallaxPaint);
						c.restore();
					}
				}
			} finally {
				// Posts the frame only when a canvas was locked, including when drawing threw.
				if (c != null) {
					parallaxBackgroundSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}

}
