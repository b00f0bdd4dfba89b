package com.zalbeza.rover.ui;

import android.app.Dialog;
import android.view.View;

import com.zalbeza.rover.ble.BackKey;
import com.zalbeza.rover.ble.BluetoothCore;

class BackgroundSetDismissListener implements View.OnClickListener

		{

			private final Dialog dialog;
			final Backgroundset owner;

			BackgroundSetDismissListener(Backgroundset backgroundset, Dialog targetDialog)
			{
				this.owner = backgroundset;
				dialog = targetDialog;
			}

			@Override
			public void onClick(View v)
			{


				// The background key is switched before the dialog closes. onStart is then called
				// directly so Backgroundset reruns that logic without a lifecycle change.
				BluetoothCore.getInstance().setBackKey(BackKey.Back_1);

				dialog.dismiss();
				owner.onStart();
			}

		}
