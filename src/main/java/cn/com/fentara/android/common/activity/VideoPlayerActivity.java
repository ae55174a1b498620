/*
 * Landscape video screen that passes its surface, seek bar, loading label and the "videoUrl" extra
 * to PlayUtil, which does the playback. The buttons call play, pause and stop on it, and stop also
 * closes the screen. The seek bar works out a target time while it is dragged and seeks only when
 * released.
 */
package cn.com.fentara.android.common.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.utils.PlayUtil;

public class VideoPlayerActivity extends Activity {

	private PlayUtil player;
	private SurfaceView surfaceView;
	private Button btnPlayUrl;
	private Button btnPause;
	private Button btnStop;
	private SeekBar skbProgress;
	private TextView textView;
	
	private String videoUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewplay);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
		// The intent must carry extras; the URL may still be null if "videoUrl" is absent.
		videoUrl = getIntent().getExtras().getString("videoUrl");
		Log.v("ly", "videoUrl :"+ videoUrl);
		textView = (TextView) this.findViewById(R.id.loading);
		textView.setVisibility(View.VISIBLE);
		btnPlayUrl = (Button) this.findViewById(R.id.btnPlayUrl);
		btnPlayUrl.setOnClickListener(new ClickEvent());
		btnPause = (Button) this.findViewById(R.id.btnPause);
		btnPause.setOnClickListener(new ClickEvent());
		btnStop = (Button) this.findViewById(R.id.btnStop);
		btnStop.setOnClickListener(new ClickEvent());

		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// Created last because it takes the views found above.
		player = new PlayUtil(surfaceView, skbProgress,textView, videoUrl);
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View clickedView) {
			if (clickedView == btnPause) {
				player.pause();
			} else if (clickedView == btnPlayUrl) {
				player.play();
			} else if (clickedView == btnStop) {
				player.stop();
				finish();
			}
		}
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target playback position in milliseconds, kept between drag updates and the release.
		 */
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			// Bar position is scaled to media time: 50 of max 100 on a 240000 ms track gives
			// 120000 ms. Multiplying first stops integer division from rounding to zero.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// One seek on release, to the last position reached during the drag.
			player.mediaPlayer.seekTo(progress);
		}
	}

}
