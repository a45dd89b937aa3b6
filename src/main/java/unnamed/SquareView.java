/*
 * A view measured as a square of size dp on each side, 80 by default, whatever the parent offers.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class SquareView extends View {
	/**
	 * The pixel size of the default 80 dp square is computed on first request and then cached for
	 * all callers; -1 means it has not been computed yet.
	 */
	static int widthPx = -1;
	static int heightPx = -1;
	public static int DEFAULT_SIZE = 80;
	private int size = DEFAULT_SIZE;
	public SquareView(Context context){
		super(context);
	}
	
	public static int getWidthInPx(){
		if (widthPx==-1){
			widthPx = ViewUtils.dpToPx(DEFAULT_SIZE, AppContext.getContext());
		}
		return widthPx;
	}
	
	public static int getHeightInPx(){
		if (heightPx==-1){
			heightPx = ViewUtils.dpToPx(DEFAULT_SIZE, AppContext.getContext());
		}
		return heightPx;
	}
	
	public void setSize(int size){
		this.size=size;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	setMeasuredDimension(ViewUtils.dpToPx(size, AppContext.getContext()), ViewUtils.dpToPx(size, AppContext.getContext()));
    }
	
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight){
		super.onSizeChanged(size, size, oldWidth, oldHeight);
	}
}
