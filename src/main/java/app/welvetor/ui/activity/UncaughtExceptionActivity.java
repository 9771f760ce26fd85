/*
 * Error screen with a button bar: send opens a mail chooser with the crash log attached, restart
 * calls IntentUtils.restartApp, and any click closes the screen. Back presses are ignored, so the
 * user has to pick a button.
 */
package app.welvetor.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.welvetor.R;

import app.support.IntentUtils;

import layoutbinding.ButtonBarBinding;

public class UncaughtExceptionActivity extends AppCompatActivity implements View.OnClickListener
{

	public ButtonBarBinding binding;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		binding = ButtonBarBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		binding.tertiaryButton.setOnClickListener(this);
		binding.primaryButton.setOnClickListener(this);
		binding.secondaryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Ids other than send and restart only reach finish below.
		switch (v.getId())
		{
			case R.id.button_send:
				Uri errorLog = getIntent().getParcelableExtra("app_error_report_data");
				// Without a log URI in the intent no mail is prepared, and the click only closes
				// the screen.
				if (errorLog == null) break;

				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:"));
				String email = getString(R.string.app_support_email);
				String subject = getString(R.string.subject_app_crash);
				String body = getString(R.string.app_error_report_email_body);
				String[] addresses = new String[1];
				addresses[0] = email;

				Intent intent = new Intent(Intent.ACTION_SEND)
						.putExtra(Intent.EXTRA_EMAIL, addresses)
						.putExtra(Intent.EXTRA_SUBJECT, subject)
						.putExtra(Intent.EXTRA_TEXT, body)
						.putExtra(Intent.EXTRA_STREAM, errorLog)
						.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The mailto selector limits the chooser to mail apps while the ACTION_SEND intent
				// carries the attachment. The read-URI grant lets the chosen app open the log.
				intent.setSelector(emailIntent);
				intent = Intent.createChooser(intent, null);
				try
				{
					// A failure to launch is only logged; the screen still closes.
					startActivity(intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

			case R.id.button_restart:
				IntentUtils.restartApp(this);
				break;
		}

		// Runs for every click, including a failed send, so this screen never stays open after a
		// button press.
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// 백버튼 비활성화
	}
}
