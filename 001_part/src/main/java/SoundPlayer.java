/*
 * Wraps one MMAPI Player for MIDI resources. play replaces the existing player only when it is not
 * started. It then walks the new player through realize and prefetch, attaches the shared listener
 * and loop count, and starts it. stop and setMute act on whatever player is current and swallow
 * any exception, so callers get no error signal.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
      public Player          player;
      /**
       * The same listener is attached to each new player and removed before that player is closed.
       */
      private PlayerListener listener;
      public  String         currentSound;
      public SoundPlayer(PlayerListener listener){
            this.listener = listener;
      }
      public void play(String path,int loopcount){
            System.out.println("play sound");
            InputStream is = null;
            try {
                  if(player!=null){
                        // A running sound blocks the call even for a different path, and
                        // currentSound keeps the old path.
                        if(player.getState()==Player.STARTED)
                              return;
                        // Releases prefetched resources before the player is closed.
                        if(player.getState()==Player.PREFETCHED){
                              player.deallocate();
                        }
                        player.removePlayerListener(listener);
                        player.close();
                        player=null;
                  }
                  currentSound=path;
                  is = getClass().getResourceAsStream(path);
                  player =Manager.createPlayer(is, "audio/midi");
                  // Each state check moves the player one step: UNREALIZED to REALIZED, then
                  // PREFETCHED, then started.
                  if (player.getState() == Player.UNREALIZED)
                        player.realize();
                  if (player.getState() == Player.REALIZED)
                        player.prefetch();
                  player.addPlayerListener(listener);
                  player.setLoopCount(loopcount);
                  if (player.getState() == Player.PREFETCHED)
                        player.start();
                  is.close();
            } catch (Exception e) {
                  try {
                        if(is!=null) is.close();
                  } catch (Exception ex) {
                  }
                  // On any failure the stream is closed and the player dropped, so player is null
                  // after a failed play.
                  if(player!=null){
                        player.close();
                        player=null;
                  }
            }
      }
      public void stop(){
            try {
                  if(player!=null)
                        player.stop();
            } catch(Exception ex) {
            }
      }
      public void setMute(boolean mute){
            try {
                  // A null player or a missing control throws inside the try and is swallowed,
                  // leaving mute unchanged.
                  VolumeControl vc = (VolumeControl )player.getControl("VolumeControl");
                  vc.setMute(mute);
            } catch(Exception ex) {
            }
      }
      
}
