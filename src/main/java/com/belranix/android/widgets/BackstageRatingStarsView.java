/*
 * Shows a five-star backstage rating for a User in one of two modes. The stars and text come from
 * the inflated layout and are looked up on the first setUser call. setUser uses the read-only
 * average mode for the current user or when UserPictureUtils.isBackstageFree is false, and the
 * clickable mode otherwise. Ratings run 0 to 10: each star is two points and an odd value adds a
 * half star. A click writes the new rating to the User, recomputes its average, notifies the
 * listener, and sends the rating on a new thread.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belranix.android.connector.User;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

import unnamed.AppUtils;
import unnamed.SoapCalls;
import unnamed.UserPictureUtils;

public class BackstageRatingStarsView extends RelativeLayout implements View.OnClickListener {
    private User user;
    private LinearLayout starsLayout;
    /**
     * Holds five star views in display order; each view's tag is its index, which onClick reads.
     */
    private ImageView[] starViews;
    private TextView ratingText;
    private boolean viewsInitialized;
    private boolean isSelf;
	private RatingChangeListener listener;
	private boolean editable;
   
	public BackstageRatingStarsView(Context context) {
        super(context);
        init();
    }
    
    public BackstageRatingStarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public BackstageRatingStarsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init()
    {

    }
    
    /**
     * Needs the layout children with these ids to exist, so it can only run once the view's
     * content is in place.
     */
    private void findViews()
    {
    	ratingText = (TextView)findViewById(R.id.txt_rating_text);
    	starsLayout = (LinearLayout)findViewById(R.id.layout_stars);
        
        starViews = new ImageView[5];
        starViews[0] = (ImageView)findViewById(R.id.backstage_star_pic_0);
        starViews[1] = (ImageView)findViewById(R.id.backstage_star_pic_1);
        starViews[2] = (ImageView)findViewById(R.id.backstage_star_pic_2);
        starViews[3] = (ImageView)findViewById(R.id.backstage_star_pic_3);
        starViews[4] = (ImageView)findViewById(R.id.backstage_star_pic_4);
        
        for(int i = 0 ; i<starViews.length ; i++){
            starViews[i].setTag(i);
        }
        viewsInitialized = true;
    }

    
    public void setUser(User user) {
    	if (!viewsInitialized) {
    		findViews();
    	}
    	this.user = user;
    	isSelf = user.getId() == UserService.getCurrentUser().getId();
    	
        if(isSelf || !UserPictureUtils.isBackstageFree(user)) {
    		showAverageRating();
        } else {
    		showEditableRating();
        }
    }
    
    /**
     * Example: 7 gives num 3 and half_mod 1, so stars 0 to 2 are full, star 3 is half and star 4
     * is empty. 10 gives five full stars.
     */
    private void setAvrRating(int rating){
        int half_mod = rating % 2;
        int num = rating / 2;
        int i=0;
        
        for(; i<num && i<5 ; i++){
            starViews[i].setImageResource(R.drawable.profile_backstage_rating_star_large);
        }
        if(half_mod == 1){
            starViews[i].setImageResource(R.drawable.profile_backstage_rating_star_large_half);
            i++;
        }
        for(; i<5 ; i++){
        	// Whether empty slots use the hollow or the white drawable depends on setEditable, not
        	// on which mode is shown.
        	if (editable) {
        		starViews[i].setImageResource(R.drawable.profile_backstage_rating_star_large_hollow);
        	} else {
            starViews[i].setImageResource(R.drawable.profile_backstage_rating_star_large_empty_white);
        	}
        }
        
        invalidate();
    }
    
    public void showEditableRating() {
        ratingText.setTypeface(Typeface.DEFAULT_BOLD);
        
		if (user != null) {
	        boolean isMale = "Male".equals(user.getSex());
			// Uses the "his" text only for sex "Male"; any other value gets the "her" text.
			ratingText.setText(isMale ? R.string.backstage_rate_his_backstage : R.string.backstage_rate_her_backstage);
		} else {
			ratingText.setText(R.string.backstage_please_rate);
		}
        
        for(ImageView iv : starViews){
            iv.setOnClickListener(this);
        }
        // Editable mode shows the viewer's own rating, not the average.
        setAvrRating(user.getMyBackstageRating());
    }
    private void showAverageRating() {
        ratingText.setTypeface(Typeface.DEFAULT);
        // A count of exactly 1 gets the singular string; any other count, including 0, is
        // formatted into the plural string.
        if(user.getBackstageRatingCount()==1){
            ratingText.setText(getContext().getString(R.string.backstage_rating_single));
        } else {
            ratingText.setText(getContext().getString(R.string.backstage_rating, user.getBackstageRatingCount()));
        }
        for(ImageView iv : starViews){
            iv.setOnClickListener(null);
        }
        setAvrRating(user.getBackstageRatingAvg());
    }
    
    @Override
    public void onClick(View v) {
        
        // The tag is 0-based, so clicking the third star gives 3 stars and a rating of 6.
        int tag = ((Integer)v.getTag()).intValue() + 1;  
        for(int i=0 ; i<tag ; i++){
            starViews[i].setImageResource(R.drawable.profile_backstage_rating_star_large);
        }
        for(int i=tag ; i<5 ; i++){
            starViews[i].setImageResource(R.drawable.profile_backstage_rating_star_large_hollow);
        }
        
        final int rating = tag *2;
        // This must run before setMyBackstageRating, because it reads the previous own rating to
        // choose between adding a rating and replacing one.
        setUserAvgRating(rating);
        user.setMyBackstageRating(rating);
        // The network call runs off the UI thread, and its result is not read.
        Thread t = new Thread(new Runnable(){
            public void run() {
                SoapCalls.rateBackstageUser(user.getId(), rating);
            }
        });
        t.start();

    }
    
	/**
	 * Valid only after setUser has run findViews; before that, ratingText and starsLayout are
	 * null.
	 */
	public void setPaddingOffsets(int ratingTextPaddingTopDp, int starsPaddingTopDp) {
		ratingText.setPadding(0, AppUtils.dpToPx(ratingTextPaddingTopDp), 0,0);
		starsLayout.setPadding(0, AppUtils.dpToPx(starsPaddingTopDp), 0,0);
	}
    
    /**
     * Updates only the cached average and never the rating count. Results are rounded with +0.5
     * and truncation.
     */
    private void setUserAvgRating(int rating){
        
        if(user.getMyBackstageRating() == 0){
            if(user.getBackstageCount() == 0){
                //he didn't have any backstages and this is really his first backstage :)
                user.setBackstageRatingAvg(rating);
            } else {
                // Adding a first own rating: average 6 over 4 ratings plus 8 gives total 32. Then
                // 32 / 5 = 6.4, which rounds to 6.
                int total = user.getBackstageRatingAvg() * user.getBackstageRatingCount();
                total += rating;
                int finalRating = (int)( (float)total / (float)(user.getBackstageRatingCount() +1) + 0.5f);
                
                user.setBackstageRatingAvg(finalRating);
            }
        } else {
            // With a backstage count of 1, a changed own rating becomes the whole average.
            if(user.getBackstageCount() == 1){
                user.setBackstageRatingAvg(rating);
            } else {
                // Replacing an own rating: average 6 over 4 ratings is 24, minus the old 4 plus 10
                // gives 30. Then 30 / 4 = 7.5, which rounds to 8.
                int total = user.getBackstageRatingAvg() * user.getBackstageRatingCount();
                total -= user.getMyBackstageRating();
                total += rating;
                int finalRating = (int) ( (float)total / (float)user.getBackstageRatingCount() + 0.5f);
                
                user.setBackstageRatingAvg(finalRating);
            }
        }
        
        if (listener != null) {
			listener.onRatingChanged();
		}
    }
    
    public RatingChangeListener getListener() {
		return listener;
	}
    
	public void setListener(RatingChangeListener listener) {
		this.listener = listener;
	}
	
	public interface RatingChangeListener {
		void onRatingChanged();
	}

	/**
	 * Changes only which empty-star drawable the next setAvrRating call draws; clickability is
	 * still set by the mode chosen in setUser.
	 */
	public void setEditable(boolean editable) {
		this.editable  = editable;
	}
    
}
