package com.fenvario.mobile.ResourceLibrary;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

/**
 * The Done, Reset all and Back buttons that the resource library's category and sort filters share.
 */
public abstract class ResourceLibFilter extends BaseActivity {

	/** Done: return the chosen filter. */
	protected abstract void onDone();

	/** Reset all: return the default filter. */
	protected abstract void onReset();

	protected void bindButtons() {
		TextView txtDone = (TextView) findViewById(R.id.txtDone);
		txtDone.setText(text("APP_Done", "Done"));
		GradientDrawable gdDone = new GradientDrawable();
		gdDone.setColor(Constants.brandcolor);
		gdDone.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
		txtDone.setBackground(gdDone);
		txtDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDone();
			}
		});

		TextView txtClear = (TextView) findViewById(R.id.txtClear);
		txtClear.setTextColor(Constants.brandcolor);
		txtClear.setText(text("APP_Reset_ALL", "Reset all"));
		txtClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReset();
			}
		});

		findViewById(R.id.llBackButton).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The resource message for key, or the plain label when there is none. */
	protected String text(String key, String plain) {
		String message = getMessage(this, key);
		return CommonFunctions.HasValue(message) ? message : plain;
	}
}
