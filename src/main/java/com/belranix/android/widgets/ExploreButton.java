/*
 * Image button for a user entry. bindUser draws the given picture through CustomImageView and sets
 * it, or a gender-based default when it is null, as the background. It also picks a notification
 * bubble bitmap from the count and stores the online and backstage flags. The inset inherited from
 * CustomImageView comes from baseScale in dp, never below 1 px.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.branovan.android.R;

import unnamed.AppUtils;
import unnamed.ImageUtils;

public class ExploreButton extends CustomImageView
{

	private boolean online;
	int overlayResId;
	Bitmap overlayBitmap;
	private boolean hasBackstage;

	private void initInset()
	{
		// If the conversion yields 0 px, the clamp below still keeps a one-pixel border.
		inset = AppUtils.dpToPxWithContext(baseScale, getContext());
		if (inset < 1)
			inset = 1;
	}

	public ExploreButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initInset();
	}

	public ExploreButton(Context context, String name, Bitmap image, String gender, int notificationsCount, boolean isOnline, boolean hasBackstage)
	{
		this(context);
		bindUser(name, image, gender, notificationsCount, isOnline, hasBackstage);
		initInset();
	}

	public ExploreButton(Context context)
	{
		super(context);
		setClickable(true);
		initInset();
	}

	public void bindUser(String name, Bitmap image, String gender, int notificationsCount, boolean isOnline, boolean hasBackstage)
	{

		overlayResId = AppUtils.getBubbleDrawable(notificationsCount);

		// The given image, possibly null, is what CustomImageView draws; the gender default chosen
		// below only becomes the background.
		setImage(image);
		if (image == null)
		{
			// gender must be non-null whenever image is null; any value other than "Female" or
			// "Male" selects the unknown default.
			if (gender.equals("Female"))
			{
				image = ImageUtils.decodeResource(this.getResources(), R.drawable.default_female_tn65);
			}
			else if (gender.equals("Male"))
			{
				image = ImageUtils.decodeResource(this.getResources(), R.drawable.default_male_tn65);
			}
			else
			{
				image = ImageUtils.decodeResource(this.getResources(), R.drawable.default_unknown_tn65);
			}
		}

		setBackgroundDrawable(new BitmapDrawable(image));

		// A resource id of 0 means no bubble, so the overlay is cleared rather than kept from a
		// previous bind.
		if (overlayResId != 0)
			overlayBitmap = ImageUtils.decodeResource(getResources(), overlayResId);
		else
			overlayBitmap = null;

		this.online = isOnline;
		this.hasBackstage = hasBackstage;
		this.invalidate();
	}

	/**
	 * Unlike bindUser, these setters only store the flag and do not invalidate.
	 */
	public void setHasBackstage(boolean hasBackstage)
	{
		this.hasBackstage = hasBackstage;
	}

	public void setOnline(boolean online)
	{
		this.online = online;

	}

}
