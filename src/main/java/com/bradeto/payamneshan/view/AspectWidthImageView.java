/*
 * An ImageView that takes the width it is offered and picks a height that keeps the drawable's
 * aspect ratio.
 */
package com.bradeto.payamneshan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectWidthImageView extends ImageView {
	  public AspectWidthImageView(Context ctx) {
	    super(ctx);
	  }
	  public AspectWidthImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	  }

	  public AspectWidthImageView(Context context, AttributeSet attrs,
	      int defStyle) {
	    super(context, attrs, defStyle);
	  }

	  /**
	   * A 400x300 drawable given 800 pixels of width measures 800x600. With no drawable,
	   * getDrawable returns null, and the exception falls back to the standard measurement.
	   */
	  @Override
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    try {
	      float oHeight = getDrawable().getIntrinsicHeight();
	      float oWidth = getDrawable().getIntrinsicWidth();

	      float width = View.MeasureSpec.getSize(widthMeasureSpec);
	      float height = (oHeight / oWidth) * width;
	      setMeasuredDimension(Math.round(width), Math.round(height));

	    } catch (Exception e) {
	      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }

	  }

	}
