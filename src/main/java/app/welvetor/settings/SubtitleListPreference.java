/*
 * A list preference that shows a second line under its title, in a view with id subtitle. The text
 * comes from a summary provider when one is set, otherwise from a styled text attribute. A styled
 * boolean attribute installs a shared provider that shows the chosen entry or a not-set string.
 * Empty text hides the view.
 */
package app.welvetor.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.welvetor.R;

import app.welvetor.target.AppUtils;

public class SubtitleListPreference extends ListPreference {
	public CharSequence subtitleText;
	public SubtitlePreference.SummaryProvider summaryProvider;

	@SuppressLint("RestrictedApi")
	public SubtitleListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		// Attributes are read by position in AppUtils.TOOLBAR_STYLEABLE. Index 1, with index 0 as
		// fallback, gives the subtitle text. Index 2 is the flag that turns on the entry provider,
		// and it defaults to false.
		final TypedArray a = context.obtainStyledAttributes(attrs, AppUtils.TOOLBAR_STYLEABLE,
				defStyleAttr, defStyleRes);
		subtitleText = TypedArrayUtils.getText(a, 1,
				0);
		if (TypedArrayUtils.getBoolean(a, 2,
				2, false)) {
			// One provider is created lazily and shared by every such preference; it keeps no
			// state.
			if (EntrySummaryProvider.instance == null) {
				EntrySummaryProvider.instance = new EntrySummaryProvider();
			}
			summaryProvider = EntrySummaryProvider.instance;
			// Requests a rebind so the subtitle uses the provider.
			notifyChanged();
		}
		a.recycle();
	}

	public SubtitleListPreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public SubtitleListPreference(Context context, AttributeSet attrs) {
		// The two-argument form takes its default style from the subtitleListPreferenceStyle theme
		// attribute.
		this(context, attrs, R.attr.subtitleListPreferenceStyle, 0);
	}

	public SubtitleListPreference(Context context) {
		this(context, null);
	}

	@Override
	public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		TextView subtitleView = (TextView) holder.findViewById(R.id.subtitle);
		if (subtitleView != null) {
			// With the provider set and no entry chosen, the subtitle shows not_set. With neither
			// a provider nor text, the subtitle is hidden.
			final SubtitlePreference.SummaryProvider provider = summaryProvider;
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
	 * A simple {@link SubtitlePreference.SummaryProvider} implementation for a {@link SubtitleListPreference}.
	 * If no entry has been set, the summary is the {@code not_set} string; otherwise it is the
	 * entry set for this preference.
	 */
	public static final class EntrySummaryProvider implements SubtitlePreference.SummaryProvider {
		public static EntrySummaryProvider instance;

		@Override
		public CharSequence provideSummary(Preference preference) {
			// The cast means this provider works only for SubtitleListPreference instances.
			final SubtitleListPreference listPreference = (SubtitleListPreference) preference;
			return TextUtils.isEmpty(listPreference.getEntry())
					? listPreference.getContext().getString(R.string.not_set)
					: listPreference.getEntry();
		}
	}
}
