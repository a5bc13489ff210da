/*
 * An EditText that paints its own search hint and clear button. While the field is empty it draws
 * the search_icon drawable and the text 搜索 centred together. Once there is text it draws a cross
 * at the right edge, and releasing a touch over that area clears the text. Both drawables are
 * loaded on attach and sized to searchSize squares of 18dp.
 */
package com.galvetor.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

import com.galvetor.cloud_memoratanbum.R;

public class SearchView extends EditText {
	
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers such as textColor run after super() and before this body, so
		// InitPaint already sees them.
		InitPaint();
		this.context = context;
	}
	Drawable mDrawable,cancleDrawable;
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_UP:
	        int x = (int) event.getX();
	        // x_position is the canvas width minus cancleDrawable_w, so the clear area starts two
	        // cross-widths from the right edge. Example: a 1000-pixel canvas and a 50-pixel cross
	        // give w 60 and x_position 940, so any release past x 880 clears the text.
	        if(getText().toString().length()>0&&x>x_position-cancleDrawable_w){
	        	setText(""); 
	        }
	        
	        break;
	    }
	    return super.onTouchEvent(event);
	}
	
	private void InitPaint(){
		searchSize=dp2px(18);
		textSize=sp2px(14);
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
	}

	int textColor=0XFF99999B;
	Paint paint;
	float textSize,searchSize;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DrawSearchIcon(canvas);
	}
	
	int x_position=0,cancleDrawable_w=0;
	Context context;

	private void DrawSearchIcon(Canvas canvas){
		float txtwidth=paint.measureText("搜索");
		float fontheight=getFontLeading(paint);
		// Centres the icon, the 6dp gap and the text as one group. Example: width 600, icon 54,
		// text 84 and gap 18 give dx 222.
		float dx=(getWidth()-searchSize-txtwidth-dp2px(6))/2;
		float dy=(getHeight()-searchSize)/2;
		if(getText().toString().length()==0){
			canvas.save();
			canvas.translate(getScrollX()+dx, getScrollY()+dy);
			if (mDrawable != null) {
				mDrawable.draw(canvas);
			}
			canvas.drawText("搜索", getScrollX()+searchSize+dp2px(6), getScrollY()+(getHeight()-(getHeight()-fontheight)/2)-paint.getFontMetrics().bottom-dy, paint);
			canvas.restore(); 
		}else{
			canvas.save();
			// The cross's slot is 1.2 times its minimum width. Both values are stored here for
			// onTouchEvent to use.
			cancleDrawable_w= (int) (cancleDrawable.getMinimumWidth()*1.2);
			x_position=canvas.getWidth()-cancleDrawable_w;
			// The scroll offset keeps the cross at the right edge while the text scrolls.
			canvas.translate(getScrollX()+x_position, getScrollY()+dy);
			if (cancleDrawable != null) {
				cancleDrawable.draw(canvas);
			}
			canvas.restore();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mDrawable == null) {
			try{
				// A failed load is swallowed and leaves the drawable field null.
				mDrawable = getContext().getResources().getDrawable(R.drawable.search_icon);
				mDrawable.setBounds(0, 0, (int)searchSize, (int)searchSize);
			}catch(Exception ex){}
		}
		if (cancleDrawable == null) {
			try{
				cancleDrawable = getContext().getResources().getDrawable(R.drawable.ic_cross);
				cancleDrawable.setBounds(0, 0, (int)searchSize,(int) searchSize);
			}catch(Exception ex){}
		}
	}
	
	public int dp2px(float dpValue) {  
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());  
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 18.4 becomes 18 and
        // 18.6 becomes 19.
        return (int) (px + 0.5f);  
    }  
    
    public int sp2px(float spValue) {  
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getContext().getResources().getDisplayMetrics());  
        return (int) (px + 0.5f);  
    }  

	@Override
	protected void onDetachedFromWindow() {
		// Only the search icon is cleared, so it is reloaded on the next attach. The cross is
		// kept.
		if (mDrawable != null) {
			mDrawable.setCallback(null);
			mDrawable = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Returns bottom minus top of the font metrics. top is negative, so the result is the full
	 * line height.
	 */
	public float getFontLeading(Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		return fm.bottom - fm.top;
	} 
}
