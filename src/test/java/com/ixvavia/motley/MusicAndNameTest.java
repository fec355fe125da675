/*
 * Tests the page's audio and name bridge calls. startAudio fills activity.mediaPlayer for music
 * and startOtherAudio fills mediaPlayer1 for sound effects, while pause, resume and stop act on
 * them. setUp registers media info for the two raw resources before start, because without it
 * ShadowMediaPlayer cannot play them.
 */
package com.ixvavia.motley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MusicAndNameTest extends AppTestBase {
	private MainActivity.Motley motley;

	/**
	 * Builds the resource URI under which the shadow records a player made from a raw resource id,
	 * so assertPlays can compare data sources.
	 */
	private static DataSource raw(int resId) {
		return DataSource.toDataSource("android.resource://com.ixvavia.motley/" + resId);
	}

	private static void assertPlays(MediaPlayer player, int resId, boolean looping) {
		assertEquals(raw(resId), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertEquals(looping, player.isLooping());
	}

	@Before
	public void setUp() {
		for (int resId : new int[] { R.raw.motleybackground, R.raw.click }) {
			// MediaInfo(5000, 0) describes a 5000 ms clip that prepares with no delay.
			ShadowMediaPlayer.addMediaInfo(raw(resId), new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		motley = start();
	}

	@Test
	public void musicLoopsAndIsReplaced() {
		// The second argument is a play flag given as a string; "false" starts nothing, so
		// mediaPlayer stays null.
		motley.startAudio("motleybackground", "false");
		assertNull(activity.mediaPlayer);
		motley.startAudio("click", "true");
		MediaPlayer first = activity.mediaPlayer;
		// Starting music again makes a new player instead of reusing the old one.
		motley.startAudio("motleybackground", "true");
		assertNotSame(first, activity.mediaPlayer);
		assertPlays(activity.mediaPlayer, R.raw.motleybackground, true);
	}

	@Test
	public void pauseKeepsThePlaceResumeSeeksBackStopReleases() {
		motley.startAudio("motleybackground", "true");
		// 1500 ms of simulated play moves the position to 1500. Pausing holds that position, so
		// the 1000 ms spent paused does not count, and resume goes on from 1500 instead of from
		// zero.
		idle(1500);
		motley.pauseAudio();
		assertFalse(activity.mediaPlayer.isPlaying());
		idle(1000);
		motley.resumeAudio();
		assertEquals(1500, activity.mediaPlayer.getCurrentPosition());
		assertPlays(activity.mediaPlayer, R.raw.motleybackground, true);
		motley.startOtherAudio("click", "true");
		MediaPlayer music = activity.mediaPlayer, sound = activity.mediaPlayer1;
		motley.pauseAudio();
		idle(5000);
		// stopAudio releases both players, which leaves them in END, and nulls both fields, even
		// while they are paused.
		motley.stopAudio();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		assertNull(activity.mediaPlayer);
		assertNull(activity.mediaPlayer1);
		// With no player left, resumeAudio starts the music afresh as a new looping player.
		motley.resumeAudio();
		assertPlays(activity.mediaPlayer, R.raw.motleybackground, true);
	}

	@Test
	public void soundEffectPlaysOnceAndIsReplaced() {
		motley.startOtherAudio("click", "false");
		assertNull(activity.mediaPlayer1);
		// In startOtherAudio the string is also a play flag and not a loop flag: "true" still
		// gives a player that does not loop.
		motley.startOtherAudio("click", "true");
		MediaPlayer first = activity.mediaPlayer1;
		motley.startOtherAudio("click", "true");
		assertNotSame(first, activity.mediaPlayer1);
		assertPlays(activity.mediaPlayer1, R.raw.click, false);
	}

	@Test
	public void nameDialogKeepsLettersOnly() {
		motley.enterClicked();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Edit Name ", shadowOf(dialog).getTitle());
		EditText name = dialog.findViewById(R.id.name);
		Button ok = dialog.findViewById(R.id.btn_ok);
		// A name made only of digits is refused with a toast and the dialog stays open.
		name.setText("42");
		ok.performClick();
		assertEquals("Please enter a Valid name", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// "Ann 2" is stored as "Ann": the space and the digit are dropped.
		name.setText("Ann 2");
		ok.performClick();
		assertEquals("Ann", motley.getUserName());
		assertEquals("javascript:ReceivedUsername()", lastUrl());
		assertFalse(dialog.isShowing());
		// After a valid name the OK button stays disabled and is enabled again once 2000 ms have
		// passed.
		assertFalse(ok.isEnabled());
		idle(2000);
		assertTrue(ok.isEnabled());
	}
}
