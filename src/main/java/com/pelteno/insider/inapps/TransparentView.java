/*
 * Adds an invisible strip, tapToCloseMargin pixels wide and as tall as its FrameLayout parent,
 * placed on one side by gravity. A touch-down anywhere on it calls dismiss(7, action,
 * actionHelper). Only the six-argument constructor sets this up; the two layout-inflation
 * constructors leave a plain view with no listener.
 */
package com.pelteno.insider.inapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelteno.insider.Insider;

public class TransparentView extends View {

	public TransparentView(final Context context, final int tapToCloseMargin, final int gravity, final int action, final String actionHelper, final DismissListener dismissListener) {

		super(context);
		init(tapToCloseMargin, gravity, action, actionHelper, dismissListener);
	}

	public TransparentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransparentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init(final int tapToCloseMargin, final int gravity, final int action, final String actionHelper, final DismissListener dismissListener) {

		try {
			this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			// The width is taken as a pixel count. The params are FrameLayout ones, so the gravity
			// placement only applies inside a FrameLayout.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tapToCloseMargin, FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = gravity;
			this.setLayoutParams(params);

			this.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {


					// Only the first contact of a gesture triggers a dismiss, so one tap dismisses
					// once and not once per move or lift event.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						dismissListener.dismiss(7, action, actionHelper);
					}
					// Returning false passes the event on to the view's own onTouchEvent. A view
					// that is not clickable does not consume it there either.
					return false;
				}
			});

		} catch (Exception exception) {
			Insider.Instance.putErrorLog(exception);
		}
	}
}
