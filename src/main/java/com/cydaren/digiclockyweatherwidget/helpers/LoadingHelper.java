/*
 * Shows a progress bar that fills over a fixed countdown while an empty click listener on the
 * container swallows taps. The constructor starts the timer at once. When the timer finishes it
 * calls hideLoading, which fills the bar, drops the listener and hides the container. Callers may
 * also call hideLoading earlier.
 */
package com.cydaren.digiclockyweatherwidget.helpers;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

//Prikazuje progress bar tokom ucitavanja i preko kontejnera onemogucava touch evente
//dok ucitavanje traje.

public class LoadingHelper {
	
	/**
	 * Elapsed progress in milliseconds, raised by loadingTick on every timer tick; the bar's max
	 * is loadingDuration, so it fills in the same units.
	 */
	int pStatus = 0;
	
	//loading traje 3s
	int loadingDuration = 3000;
	
	/**
	 * Tick interval in milliseconds: 3000 / 20 gives at most 150 ticks.
	 */
	int loadingTick = 20;
	
	RelativeLayout loadingContainerR;
	public ProgressBar progressBar;
	CountDownTimer loadingTimer;
	
	public LoadingHelper(RelativeLayout loadingContainerR, ProgressBar progressBar) {
		this.loadingContainerR = loadingContainerR;
		this.progressBar = progressBar;
			
		// If either view is missing, neither the click blocking nor the timer is set up.
		if (this.progressBar == null || this.loadingContainerR == null)
			return;
		
		this.progressBar.setMax(loadingDuration);
		//prazan listener presrece klikove dok traje ucitavanje
		this.loadingContainerR.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {
			
			public void onTick(long millisUntilFinished) {
				pStatus += loadingTick;
				// The cap keeps progress from passing the bar's max if the timer delivers more
				// ticks than expected.
				if (pStatus <= loadingDuration)
					if (LoadingHelper.this.progressBar != null )
						LoadingHelper.this.progressBar.setProgress(pStatus);
			}
			
			public void onFinish() {
				hideLoading();
			}
		}.start();
	}
	
	/**
	 * Removing the listener lets taps through again, and GONE also frees the container's layout
	 * space.
	 */
	public void hideLoading() {
		if (this.progressBar != null )
			this.progressBar.setProgress(loadingDuration); 
		if (this.loadingContainerR != null) {
			this.loadingContainerR.setOnClickListener(null);
			this.loadingContainerR.setVisibility(View.GONE);
		}
	}
}
