/*
 * Builds the spinner's summary text from the chosen items. When isNoneSelected holds, it returns
 * an empty-string resource. Otherwise each selected entry is formatted as a hashtag, and the
 * entries are joined with ", ".
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppController;
import unnamed.StringUtils;

public class HashTagsMultiSpinner extends MultiSpinner

{
	public HashTagsMultiSpinner(Context context)
	{
		super(context);
	}

	public HashTagsMultiSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HashTagsMultiSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected Spannable buildSelectionText(List<String> mIncomingSelections, boolean[] mSelected)
	{
		if (isNoneSelected(mSelected))
		{
			return new SpannableString(AppController.getApp().getResources().getString(R.string.empty_string));
		}
		else
		{
			SpannableStringBuilder sb = new SpannableStringBuilder();
			ArrayList<String> list = new ArrayList<String>(mIncomingSelections.size());
			// mSelected is indexed in step with mIncomingSelections and must be at least as long.
			// Example: items a, b, c with flags true, false, true give formatHashTag("a") + ", " +
			// formatHashTag("c").
			for (int i = 0; i < mIncomingSelections.size(); i++)
			{
				if (mSelected[i])
				{
					list.add(mIncomingSelections.get(i));
				}
			}
			for (int i = 0; i < list.size(); i++)
			{
				sb.append(new SpannableString(StringUtils.formatHashTag(list.get(i))));
				// The separator is skipped after the last item, so the text never ends with a
				// comma.
				if (i < list.size() - 1)
					sb.append(", ");
			}
			return sb;
		}
	}

}
