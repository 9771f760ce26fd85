/*
 * A plain preference with the same subtitle line: the text comes from a pluggable SummaryProvider
 * when one is set, otherwise from a styled attribute, and the line is hidden when the text is
 * empty. The default provider returns the styled text itself, or the not_set string when that text
 * is empty, so turning it on keeps the line visible.
 */
package app.welvetor.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.welvetor.R;

import app.welvetor.target.AppUtils;

public class SubtitlePreference extends Preference {
	public CharSequence subtitleText;
	public SummaryProvider summaryProvider;

	@SuppressLint("RestrictedApi")
	public SubtitlePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		// Reads attributes by position in AppUtils.TOOLBAR_SUBTITLE_STYLEABLE: text at index 1
		// with index 0 as fallback, and the provider flag at index 2, which defaults to false.
		final TypedArray a = context.obtainStyledAttributes(attrs, AppUtils.TOOLBAR_SUBTITLE_STYLEABLE,
				defStyleAttr, defStyleRes);
		subtitleText = TypedArrayUtils.getText(a, 1,
				0);
		if (TypedArrayUtils.getBoolean(a, 2,
				2, false)) {
			// Lazily creates one shared provider, reused by every preference that has the flag
			// set.
			if (DefaultSummaryProvider.instance == null) {
				DefaultSummaryProvider.instance = new DefaultSummaryProvider();
			}
			summaryProvider = DefaultSummaryProvider.instance;
			notifyChanged();
		}
		a.recycle();
	}

	public SubtitlePreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public SubtitlePreference(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.subtitlePreferenceStyle, 0);
	}

	public SubtitlePreference(Context context) {
		this(context, null);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		TextView subtitleView = (TextView) holder.findViewById(R.id.subtitle);
		// A layout without a subtitle view is tolerated, and the text is then shown nowhere.
		if (subtitleView != null) {
			final SummaryProvider provider = summaryProvider;
			final CharSequence text = (provider != null)
					? provider.provideSummary(this)
					: subtitleText;
			if (!TextUtils.isEmpty(text)) {
				subtitleView.setText(text);
				subtitleView.setVisibility(View.VISIBLE);
			} else {
				subtitleView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Interface definition for a callback to be invoked to provide summary information for a Preference.
	 */
	public interface SummaryProvider<T extends Preference> {
		/**
		 * Receives the preference being bound and returns its subtitle text. Null or empty text
		 * hides the line.
		 */
		CharSequence provideSummary(T preference);
	}

	public static final class DefaultSummaryProvider
			implements SummaryProvider {
		public static DefaultSummaryProvider instance;

		@Override
		public CharSequence provideSummary(Preference preference) {
			// The cast requires a SubtitlePreference; any other preference throws
			// ClassCastException.
			final SubtitlePreference subtitlePreference = (SubtitlePreference) preference;
			final CharSequence text = subtitlePreference.subtitleText;
			return TextUtils.isEmpty(text)
					? subtitlePreference.getContext().getString(R.string.not_set)
					: text;
		}
	}
}
