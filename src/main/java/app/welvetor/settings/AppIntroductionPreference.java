package app.welvetor.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.welvetor.R;

import java.util.Calendar;

public class AppIntroductionPreference extends Preference {
	public AppIntroductionPreference(@NonNull Context context,
	                                 @Nullable AttributeSet attrs,
	                                 int defStyleAttr,
	                                 int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public AppIntroductionPreference(@NonNull Context context,
	                                 @Nullable AttributeSet attrs,
	                                 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AppIntroductionPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public AppIntroductionPreference(@NonNull Context context) {
		// Passes a null attribute set, so no XML attributes apply.
		super(context, null);
	}

	@Override
	public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		((TextView) holder.findViewById(R.id.version)).setText(
				String.format(getContext().getString(R.string.app_version_formatted),
						"0.0.3")
		);
		final TextView copyright = (TextView) holder.findViewById(R.id.copyright);
		// The year is read at every bind from the device clock and the default time zone, so the
		// notice follows the current date.
		Calendar currentDate = Calendar.getInstance();
		int currentYear = currentDate.get(Calendar.YEAR);
		copyright.setText(String.format(getContext().getString(R.string.app_copyright_notice),
				currentYear));
	}
}
