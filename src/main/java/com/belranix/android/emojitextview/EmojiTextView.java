/*
 * Shows text with emoji code points and, optionally, text emoticons replaced by drawable
 * ImageSpans. Emoji drawables are looked up only when PlatformSupport.isKitKatOrLater() is false.
 * Emoticons come from SmileEmoticons and are drawn at a scale factor. Each applyEmojiText overload
 * builds the spanned text, passes it through the optional SpannedTransformer, and sets it; null
 * text clears the view.
 */
package com.belranix.android.emojitextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Map;

import unnamed.R2;
import unnamed.SpannedTransformer;
import unnamed.SmileEmoticons;
import unnamed.PlatformSupport;

public class EmojiTextView extends TextView {
	// optional post-processing of the built text
	private SpannedTransformer listener;

	public EmojiTextView(final Context context) {
		super(context);
	}

	public EmojiTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Emoticon replacement stays off here; only emoji code points become images.
	 */
	public void setEmojiText(final CharSequence text) {
		applyEmojiText(text, false);
	}

	public void setEmojiText(SpannableString text) {
		applyEmojiText(text, false);
	}
	
	public void applyEmojiText(final CharSequence text,
			final boolean applyEmoticons) {
		if (text != null) {
			super.setText(buildSpannedText(text, applyEmoticons, false));

		} else {
			super.setText("");
		}
	}

	public void applyEmojiText(final SpannableString text,
			final boolean applyEmoticons) {
		if (text != null) {
			super.setText(buildSpannedText(text, applyEmoticons, false));

		} else {
			super.setText("");
		}
	}

	/**
	 * The only entry point that lets the caller choose baseline alignment and the emoticon scale.
	 */
	public void applyEmojiText(final Spanned text,
			final boolean applyEmoticons, boolean align, double scale) {

		if (text != null) {
			super.setText(buildSpannedText(text, applyEmoticons, align, scale));
		} else {
			super.setText("");
		}
	}

	private Spanned buildSpannedText(final CharSequence text,
			final boolean applyEmoticons, boolean align) {

		// The other callers get a fixed default emoticon scale.
		return buildSpannedText(text, applyEmoticons, align, 0.444f);
	}

	private Spanned buildSpannedText(final CharSequence text,
			final boolean applyEmoticons, boolean align, double scale) {
		SpannableStringBuilder yourSpannable = new SpannableStringBuilder(text);
		String originalString = text.toString();
		// Find Emoji symbols and apply image
		int charCount = yourSpannable.length();
		// Spans do not change length, so the count taken before the loop stays valid.
		for (int i = 0; i < charCount;) {
			final int codePoint = Character.codePointAt(text, i);
			int resid = 0;
			// On KitKat or later resid stays 0, so only emoticons can become images.
			if (!PlatformSupport.isKitKatOrLater()) {
				resid = R2.Drawables.getResourceId(codePoint);
			}
			if (resid != 0) {
				final Drawable drw = getContext().getResources()
						.getDrawable(resid);
				// Emoji drawables keep their intrinsic size and are not scaled.
				drw.setBounds(0, 0, drw.getIntrinsicWidth(),
						drw.getIntrinsicHeight());
				yourSpannable.setSpan(new ImageSpan(drw), i, i
						+ Character.charCount(codePoint), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				i += 1;
			} else if (applyEmoticons
					&& SmileEmoticons.firstChars.contains(codePoint)) {
				// Entries are tried in the map's iteration order, and the first key that matches
				// at i wins, ignoring case. For example, a two-character key at i=5 spans 5 to 7;
				// the index then moves by 1 and then by 1 again, to 7.
				for (final Map.Entry<String, Integer> e : SmileEmoticons.emoticonIcons
						.entrySet()) {
					final int size = e.getKey().length();
					// The length check keeps substring inside the text for keys that would run
					// past the end.
					if (i + size <= charCount
						&& originalString.substring(i,i+size).equalsIgnoreCase(e.getKey())) {
						final Drawable drw = getContext().getResources()
								.getDrawable(e.getValue());
						// Each intrinsic dimension is multiplied by scale and truncated to an int.
						drw.setBounds(0, 0,
								(int) (drw.getIntrinsicWidth() * scale),
								(int) (drw.getIntrinsicHeight() * scale));
						// Without align the ImageSpan uses its default alignment.
						yourSpannable.setSpan(align ? new ImageSpan(drw,
								ImageSpan.ALIGN_BASELINE) : new ImageSpan(drw),
								i, i + size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						i += size - 1;
						break;
					}
				}
				i++;
			} else {
				i++;
			}
		}

		// The listener's result replaces the built text completely.
		if (listener != null) {
			return listener.transform(yourSpannable);
		}

		return yourSpannable;

	}

	/**
	 * The listener affects only text built after it is set.
	 */
	public void setListener(SpannedTransformer listener) {
		this.listener = listener;
	}
}
