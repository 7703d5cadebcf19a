/*
 * Plays MIDI through one static Player. play stops any running player, builds a new one from a
 * resource stream, sets looping and volume, then starts it. stop releases the player and marks the
 * instance as stopped.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
	public Smashing midlet;
	public static Player midiPlayer;
	private boolean stopped = true;
	
	public MusicPlayer(Smashing midlet)
	{
		this.midlet = midlet;
	}
	
	public final void play(byte nr)
	{
		// Only one player runs at a time, so the previous one is stopped and closed first.
		if (!this.stopped) {
			this.stop();
		}
		try
		{
			try
			{
				this.stopped = false;
				midiPlayer = null;
				midiPlayer = Manager.createPlayer(this.openTrack(nr), "audio/midi");
				
				// Tracks 0, 1 and 2 loop indefinitely (a count of -1), while other track numbers
				// play once.
				if (nr != 0 && nr != 1 && nr != 2)
				{
					midiPlayer.setLoopCount(1);
				}
				else
				{
					midiPlayer.setLoopCount(-1);
				}
				midiPlayer.realize();
				midiPlayer.prefetch();
				
				VolumeControl volumeControl = (VolumeControl) midiPlayer.getControl("VolumeControl");
				// A soundLevel of 3 gives 99, near the top of VolumeControl's 0 to 100 range.
				volumeControl.setLevel(this.midlet.game.soundLevel * 33);
				midiPlayer.prefetch();
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
			// This runs even when setup threw a MediaException, and any exception it throws is
			// caught by the outer handler.
			midiPlayer.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private InputStream openTrack(int track)
	{
		InputStream stream = null;
		try
		{
			stream = this.getClass().getResourceAsStream("/menu.mid");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return stream;
	}
	
	public final void stop()
	{
		try
		{
			if (midiPlayer != null)
			{
				midiPlayer.stop();
				midiPlayer.deallocate();
				midiPlayer.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Set even when closing threw, so the next play does not call stop again.
		this.stopped = true;
	}
}
