package com.androidsx.rateme;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Stand-in for the rate-me library, which is not served here: a dialog with the app's name, icon,
 * a rating bar, a rate button and a close cross. Four stars or more open the app's store page,
 * fewer an email to the feedback address.
 */
public class RateMeDialog extends DialogFragment {

	private Builder config;

	public static class Builder {

		private final String packageName;
		private final String appName;
		private String feedbackEmail;
		private int bodyBackgroundColor = Color.WHITE;
		private int bodyTextColor = Color.BLACK;
		private int headerBackgroundColor = Color.DKGRAY;
		private int rateButtonBackgroundColor = Color.DKGRAY;
		private int rateButtonPressedBackgroundColor = Color.GRAY;
		private boolean showShareButton;
		private int appIcon;
		private OnRatingListener listener;

		public Builder(String packageName, String appName) {
			this.packageName = packageName;
			this.appName = appName;
		}

		public Builder enableFeedbackByEmail(String email) {
			feedbackEmail = email;
			return this;
		}

		public Builder setBodyBackgroundColor(int color) {
			bodyBackgroundColor = color;
			return this;
		}

		public Builder setBodyTextColor(int color) {
			bodyTextColor = color;
			return this;
		}

		public Builder setHeaderBackgroundColor(int color) {
			headerBackgroundColor = color;
			return this;
		}

		public Builder setOnRatingListener(OnRatingListener onRatingListener) {
			listener = onRatingListener;
			return this;
		}

		public Builder setRateButtonBackgroundColor(int color) {
			rateButtonBackgroundColor = color;
			return this;
		}

		public Builder setRateButtonPressedBackgroundColor(int color) {
			rateButtonPressedBackgroundColor = color;
			return this;
		}

		public Builder setShowShareButton(boolean show) {
			showShareButton = show;
			return this;
		}

		public Builder showAppIcon(int icon) {
			appIcon = icon;
			return this;
		}

		public RateMeDialog build() {
			RateMeDialog dialog = new RateMeDialog();
			dialog.config = this;
			return dialog;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the configuration across rotation.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setBackgroundColor(config.headerBackgroundColor);
		ImageView icon = new ImageView(context);
		icon.setImageResource(config.appIcon);
		header.addView(icon);
		TextView title = new TextView(context);
		title.setText(config.appName);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		header.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
		Button close = new Button(context);
		close.setText("\u2715");
		close.setOnClickListener(v -> finish(OnRatingListener.RatingAction.DISMISSED_WITH_CROSS, 0, null));
		header.addView(close);

		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setBackgroundColor(config.bodyBackgroundColor);
		body.addView(header);
		TextView question = new TextView(context);
		question.setText("How many stars would you give it?");
		question.setTextColor(config.bodyTextColor);
		body.addView(question);
		RatingBar ratingBar = new RatingBar(context);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1);
		body.addView(ratingBar, new LinearLayout.LayoutParams(-2, -2));
		String storePage = "https://play.google.com/store/apps/details?id=" + config.packageName;
		body.addView(button(context, "Rate", v -> rate(ratingBar.getRating(), storePage)));
		if (config.showShareButton) {
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, storePage);
			body.addView(button(context, "Share", v -> startActivity(Intent.createChooser(share, null))));
		}

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(body);
		return dialog;
	}

	private Button button(Context context, String text, android.view.View.OnClickListener onClick) {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(config.rateButtonPressedBackgroundColor));
		background.addState(new int[]{}, new ColorDrawable(config.rateButtonBackgroundColor));
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setBackground(background);
		button.setOnClickListener(onClick);
		return button;
	}

	private void rate(float stars, String storePage) {
		if (stars >= 4) {
			finish(OnRatingListener.RatingAction.RATED_HIGH_OPENED_STORE, stars, new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)));
		} else if (config.feedbackEmail != null) {
			finish(OnRatingListener.RatingAction.RATED_LOW_SENT_FEEDBACK, stars, new Intent(Intent.ACTION_SENDTO,
					Uri.parse("mailto:" + config.feedbackEmail)).putExtra(Intent.EXTRA_SUBJECT, config.appName + ": " + (int) stars + " stars"));
		} else {
			finish(OnRatingListener.RatingAction.RATED_LOW, stars, null);
		}
	}

	private void finish(OnRatingListener.RatingAction action, float stars, Intent next) {
		if (config.listener != null) {
			config.listener.onRating(action, stars);
		}
		try {
			if (next != null) {
				startActivity(next);
			}
		} catch (ActivityNotFoundException e) {
			// No store or mail app: the rating is still reported.
		}
		dismiss();
	}
}
