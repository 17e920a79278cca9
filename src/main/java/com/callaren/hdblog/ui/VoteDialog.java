/*
 * Dialog that asks the user to rate the app. One button opens the app's store page and stores 22
 * under "entryTimes"; the other only closes the dialog and writes nothing.
 */
package com.callaren.hdblog.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.callaren.hdblog.R;

public class VoteDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.vote, null);

		Button go = (Button) v.findViewById(R.id.vote_dialog_go);
		go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The market: URI targets this app's own package. If no installed app handles it,
				// the exception is caught and printed, and the preference is still written.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="+getActivity().getPackageName()));
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				prefs.edit()
					 .putInt("entryTimes", 22)
					 .commit();
			}
		});

		Button hide = (Button) v.findViewById(R.id.vote_dialog_hide);
		hide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		// The fragment must be shown as a dialog, because getDialog() supplies the window whose
		// title is set.
		getDialog().setTitle("Vota HDblog");

		return v;
	}

}
