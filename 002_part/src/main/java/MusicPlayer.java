/*
 * Wraps one media Player built from a bundled resource, treating names ending in .mid as MIDI and
 * anything else as MPEG audio; a failed load leaves the player null and playFrom does nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MusicPlayer
{
	Player player = null;
	
	public MusicPlayer( String filename )
	{
		try
		{
			InputStream is = this.getClass().getResourceAsStream( filename );
			if( filename.endsWith( ".mid" ) )
			{
	  			player = Manager.createPlayer( is, "audio/midi" );
			}
			else
			{
	  			player = Manager.createPlayer( is, "audio/mpeg" );
			}
		}
		catch( Exception e )
		{
		}
	}
	
	public void playFrom( long track )
	{
		if( player != null )
		{
			try
			{	
				player.stop();
				// Media time is in microseconds.
				player.setMediaTime( track );
				player.start();	
			}
			catch( MediaException e )
			{	
			}
		}
	}
}
