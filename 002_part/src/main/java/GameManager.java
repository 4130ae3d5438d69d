/*
 * Helper routines that act on a MatchCanvas passed in by the caller: saving or restoring league
 * tables, pairings and settings in one 500-byte record of the RMS store "ptable", filling
 * full-circle sine and cosine tables from quarter-wave data, loading image groups, and steering
 * the computer-side players each frame. Match state is read and written through the game's public
 * arrays and fields, so array sizes and the meaning of each index are set by MatchCanvas. The
 * record buffer and store handle here are reused across calls.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameManager
{
	/**
	 * Scratch buffer for the saved record; the layout written in saveLoadState uses bytes up to
	 * 201 plus one per keyOrder entry, and a load replaces this array with whatever record 1
	 * holds.
	 */
	public byte[] recordBuffer = new byte[500];
	public RecordStore recordStore = null;
	
	int i = 0;		
	
	public GameManager()
	{
	}
	
	/**
	 * Opens the store with create set, so a missing store is created empty and reported as false;
	 * any exception also yields false, and the store is closed on both normal paths.
	 */
	public boolean hasSavedGame( MatchCanvas game )
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "ptable" , true );
		
			if( recordStore.getNumRecords() == 0 )
			{
				recordStore.closeRecordStore();
				return false;
			}
			
			recordStore.closeRecordStore();
			return true;
		}
		catch (Exception e) 
		{
			return false;
		}
	}
		
	// operation 1 forces a save; otherwise an existing record is loaded.
	public void saveLoadState( MatchCanvas game , int operation )
	{
		int temp = 0;
		int temp2 = 0;
		
		try
		{
			recordStore = RecordStore.openRecordStore( "ptable" , true );
		
			// A save happens when the store is empty or operation is 1; any other operation value
			// loads record 1.
			if( recordStore.getNumRecords() == 0 || operation == 1 )
			{
				// Layout: bytes 0-7 played, 8-15 wins, 16-23 losses, 24-31 points, 32-39
				// rankOrder, one byte per team index. Each value is cast to a byte, so anything
				// outside -128..127 comes back changed on load; 200 points is read back as -56.
				for( int i = 0; i < 8; i ++ )
				{	
					recordBuffer[i] =  	(byte)game.played[i];
					recordBuffer[i+8] =  	(byte)game.wins[i];
					recordBuffer[i+16] =  	(byte)game.losses[i];
					recordBuffer[i+24] =  	(byte)game.points[i];	
					recordBuffer[i+32] =  	(byte)game.rankOrder[i];
				}
				
				// Pairing is stored row-major from byte 100: entry [i][j] goes to 100 + i*8 + j,
				// so [2][3] lands at byte 119 and the grid ends at byte 163.
				for( int i = 0; i < 8; i ++ )
				{	
					for( int j = 0; j < 8; j ++ )
					{
						recordBuffer[ (i*8) + j + 100] = (byte)game.pairing[i][j];
					}
				}
				
				recordBuffer[200] = (byte)game.secondRound;
				recordBuffer[201] = (byte)game.controlMode;
				
				// keyOrder starts at byte 202, so it may have at most 298 entries to fit in the
				// 500-byte record.
				for( int i = 0; i < game.keyOrder.length; i ++ )
				{
					recordBuffer[202+i] = (byte)game.keyOrder[i];
				}
				
				// The first save adds the record, which takes ID 1 in a fresh store; later saves
				// overwrite ID 1, the ID the load branch reads.
				if( recordStore.getNumRecords() == 0 )
				{
					recordStore.addRecord( recordBuffer , 0 , 500 );
				}
				else
					recordStore.setRecord( 1 , recordBuffer , 0 , 500 );
			}
			else
			{
				// Loading reads back through the same offsets, so the save and load branches must
				// be changed together.
				recordBuffer = recordStore.getRecord(1);
				
				for( int i = 0; i < 8; i ++ )
				{	
					game.played[i] =  	recordBuffer[i];
					game.wins[i] =  		recordBuffer[i+8];
					game.losses[i] =  	recordBuffer[i+16];
					game.points[i] =  	recordBuffer[i+24];
					game.rankOrder[i] = recordBuffer[i+32];
				}
				
				for( int i = 0; i < 8; i ++ )
				{	
					for( int j = 0; j < 8; j ++ )
					{
						game.pairing[i][j] = recordBuffer[ (i*8) + j + 100];
					}
				}
				
				game.secondRound = recordBuffer[200];
				game.controlMode = recordBuffer[201];
				
				for( int i = 0; i < game.keyOrder.length; i ++ )
				{
					game.keyOrder[i] = recordBuffer[202+i];
				}
			}
	
			recordStore.closeRecordStore();
		}
		catch( Exception e )
		{
			// Any failure, including an index out of range, ends the save or load where it stood
			// and only tries to close the store; an error from that close is ignored.
			try
			{
				recordStore.closeRecordStore();
			}
			catch( Exception e2 )
			{
			}
		}
	}
	
  /**
   * Builds tables at one entry per degree: sinValues and cosValues need indices 0..90, and the
   * game tables at least 360 entries. Each pass writes four quadrants by mirroring and negating;
   * for i = 0, sinTable gets sinValues[0] at 0, sinValues[90] at 90, -sinValues[0] at 180 and
   * -sinValues[90] at 270. The cosine table mirrors the same way, with its negated quadrants
   * covering 90..269.
   */
  public void initTrigTables( MatchCanvas game )
  {
    for( int i = 0; i < 90; i++ )
    {
      game.sinTable[ i ] = TrigTables.sinValues[ i ];
      game.sinTable[ i + 90 ] = TrigTables.sinValues[ 90 - i ];
      game.sinTable[ i + 180 ] = (short)-TrigTables.sinValues[ i ];
      game.sinTable[ i + 270 ] = (short)-TrigTables.sinValues[ 90 - i ];
      game.cosTable[ i ] = TrigTables.cosValues[ i ];
      game.cosTable[ i + 270 ] = TrigTables.cosValues[ 90 - i ];
      game.cosTable[ i + 180 ] = (short)-TrigTables.cosValues[ i ];
      game.cosTable[ i + 90 ] = (short)-TrigTables.cosValues[ 90 - i ];
    }
  }

  // Index 10 in the position and heading arrays holds the ball.
  public void updateComputerPlayers( MatchCanvas game )
  {
    // Runs once per frame and does nothing while introCountdown or fullTime is positive; a
    // positive tackleFlag also skips the frame while it counts down by one.
    if( ( game.introCountdown > 0 ) || ( game.fullTime > 0 ) )
      return;
    if( game.tackleFlag > 0 )
    {
      game.tackleFlag--;
      return;
    }
    // tiltAngle is a frame cooldown: it drops by one here and is set to 8 when a ball holder in
    // the passTarget branch makes a choice, which limits how often that choice is made.
    if( game.tiltAngle > 0 )
      game.tiltAngle--;
    // While setPieceFlag is positive and difficulty is 0 or 1, the frame ends inside that
    // difficulty's block, so normal play resumes only after the block clears the flag; a flag of
    // 100 or less just ends the frame.
    if( (game.setPieceFlag > 0) && (game.difficulty == 1) )
    {
      if( game.setPieceFlag > 100 )
      {
        game.ballOwner = 4;
        if( game.setPieceFlag > 106 )
          game.selectedPlayer = 5;
        if( game.passTarget == game.ballOwner )
        {
          game.setAction( game.ballOwner, 3 );
          game.chargeMeter[ game.ballOwner ] = 6;
          // Math.abs of nextInt() % 80 lies in 0..79, so the ball heading becomes 140..219
          // degrees.
          game.heading[ 10 ] = 140 + Math.abs( game.random.nextInt() % 80 );
          game.setPieceFlag = 0;
        }
        else
        {
          game.turnTo( game.ballOwner, game.angleToBall( game.ballOwner, 0 ) );
          game.setAction( game.ballOwner, 1 );
        }
      }
      return;
    }
    if( (game.setPieceFlag > 0) && (game.difficulty == 0) )
    {
      if( game.setPieceFlag > 100 )
      {
        game.ballOwner = 0;
        game.selectedPlayer = 9;
        if( game.passTarget == game.selectedPlayer )
        {
          // Player 9 takes the kick once passTarget reaches it, sending the ball along that
          // player's own heading.
          game.heading[ 10 ] = game.heading[ game.selectedPlayer ];
          game.setAction( game.selectedPlayer, 3 );
          game.setPieceFlag = 0;
        }
      }
      return;
    }
    // passTarget 1 to 4 means that player holds the ball: a positive kickCharge is a delay that
    // uses up the frame, after which the holder dribbles, passes or shoots.
    if( (game.passTarget < 5) && (game.passTarget > 0) )
    {
      int i = 0;
      int k = 0;
      int m = 0;
      int n = 0;
      game.ballOwner = game.passTarget;
      if( game.kickCharge[ game.ballOwner ] != 0 )
      {
        game.kickCharge[ game.ballOwner ]--;
        return;
      }
      if( game.animPhase[ game.passTarget ] == 1 )
      {
        // With endFlag set, the ball is kicked at once toward the player from
        // nearestPlayer(passTarget, 3, 5), recorded in kickTarget, and the flag is cleared.
        if( game.endFlag == 1 )
        {
          game.passReceiver = game.nearestPlayer( game.passTarget, 3, 5 );
          game.heading[ game.passTarget ] = game.angleTo( game.posX[ game.passTarget ], game.posY[ game.passTarget ], game.posX[ game.passReceiver ], game.posY[ game.passReceiver ] );
          game.heading[ 10 ] = game.heading[ game.passTarget ];
          game.kickTarget = game.passReceiver;
          game.endFlag = 0;
          game.kickBall( 10 );
        }
        i = game.nearestPlayer( game.passTarget, 1, 5 );
        // While the holder's Y shifted right by 8 is below ballSpeed, it runs and looks for a
        // pass; ballSpeed is re-rolled after each kick to 601..800, so this threshold varies.
        if( game.posY[ game.passTarget ] >> 8 < game.ballSpeed )
        {
          game.setAction( game.passTarget, 1 );
          // A positive passReceiver means a pass is pending: the holder turns toward it and kicks
          // with charge 8 once turnTo returns true, then clears passReceiver.
          if( game.passReceiver > 0 )
          {
            if( game.turnTo( game.passTarget, game.angleTo( game.posX[ game.passTarget ], game.posY[ game.passTarget ], game.posX[ game.passReceiver ], game.posY[ game.passReceiver ] ) ) )
            {
              game.setAction( game.passTarget, 3 );
              game.chargeMeter[ game.passTarget ] = 8;
              game.passReceiver = 0;
            }
          }
          else
          {
            k = game.selectedPlayer;
            // When the selected player is within 70 of the ball and at a larger Y than the holder,
            // the holder passes if that player lies within 35 degrees of its heading, otherwise
            // turns to 225 or 135 by side; kickCharge is reset to maxKickCharge either way.
            if( (game.distanceToBall( k ) < 70) && (game.posY[ k ] > game.posY[ game.passTarget ]) )
            {
              if( game.angleDifference( game.heading[ game.passTarget ], game.angleTo( game.posX[ game.passTarget ], game.posY[ game.passTarget ], game.posX[ k ], game.posY[ k ] ) ) < 35 )
              {
                game.passReceiver = game.nearestPlayer( game.passTarget, 3, 5 );
              }
              else
              {
                if( game.posX[ game.passTarget ] < game.posX[ k ] )
                  m = 225;
                else
                  m = 135;
                game.turnTo( game.passTarget, m );
              }
              game.kickCharge[ game.ballOwner ] = game.maxKickCharge[ game.ballOwner ];
              // Outside X 250..420 the holder also kicks at once with charge 10, turning to 135 on
              // the high side and 225 on the low side.
              if( (game.posX[ game.passTarget ] > 420) || (game.posX[ game.passTarget ] < 250) )
              {
                if( game.posX[ game.passTarget ] > 420 )
                  game.turnTo( game.passTarget, 135 );
                else
                  game.turnTo( game.passTarget, 225 );
                game.setAction( game.passTarget, 3 );
                game.chargeMeter[ game.passTarget ] = 10;
              }
            }
            else
              game.turnTo( game.passTarget, game.angleTo( game.posX[ game.passTarget ], game.posY[ game.passTarget ], 43264 + game.targetCount, 128512 ) );
          }
        }
        else if( game.posY[ game.passTarget ] < 128512 - 5120 )
        {
          // Between the ballSpeed threshold and Y 123392 (128512 - 5120) the holder aims at X
          // 43264 plus targetCount at Y 128512 and kicks with charge 10 once facing it;
          // targetCount is re-rolled to -100..99, so each aim point differs.
          if( game.turnTo( game.passTarget, game.angleTo( game.posX[ game.passTarget ], game.posY[ game.passTarget ], 43264 + game.targetCount, 128512 ) ) )
          {
            game.setAction( game.passTarget, 3 );
            game.chargeMeter[ game.passTarget ] = 10;
            game.targetCount = Math.abs( game.random.nextInt() % 200 ) - 100;
            game.ballSpeed = 800 - Math.abs( game.random.nextInt() % 200 );
          }
        }
        else
        {
          // Past that Y it passes to player i found above, scaling the charge with distance: a
          // distance of 200 gives 1 + 200 / 40 = 6.
          if( game.turnTo( game.passTarget, game.angleTo( game.posX[ game.passTarget ], game.posY[ game.passTarget ], game.posX[ i ], game.posY[ i ] ) ) )
          {
            game.setAction( game.passTarget, 3 );
            game.chargeMeter[ game.passTarget ] = 1 + game.distance( game.posX[ game.passTarget ], game.posY[ game.passTarget ], game.posX[ i ], game.posY[ i ] ) / 40;
            game.targetCount = Math.abs( game.random.nextInt() % 200 ) - 100;
            game.ballSpeed = 800 - Math.abs( game.random.nextInt() % 200 );
          }
        }
      }
      else
      {
        // When animPhase is not 1, k is the player from nearestToBall(6, 10); if k is more than 50
        // from the ball, tiltAngle is zero and k has the larger Y, the holder runs toward k.
        k = game.nearestToBall( 6, 10 );
        if( (game.distanceToBall( k ) > 50) && (game.tiltAngle == 0) && (game.posY[ k ] > game.posY[ game.passTarget ]) )
        {
          game.setAction( game.passTarget, 1 );
          game.turnTo( game.passTarget, game.angleTo( game.posX[ game.passTarget ], game.posY[ game.passTarget ], game.posX[ k ], game.posY[ k ] ) );
        }
        else
        {
          // Otherwise, when the cooldown allows, the holder takes action 0 about one time in three
          // (abs of nextInt() % 3 equals 1) and action 1 otherwise, and the cooldown restarts at
          // 8.
          if( game.tiltAngle == 0 )
            if( Math.abs( game.random.nextInt() % 3 ) == 1 )
              game.setAction( game.passTarget, 0 );
            else
              game.setAction( game.passTarget, 1 );
          game.tiltAngle = 8;
          m = game.nearestPlayer( game.passTarget, 3, 5 );
          n = game.angleDifference( game.angleTo( game.posX[ game.passTarget ], game.posY[ game.passTarget ], game.posX[ k ], game.posY[ k ] ), game.angleTo( game.posX[ game.passTarget ], game.posY[ game.passTarget ], game.posX[ m ], game.posY[ m ] ) );
          // If the directions to k and to teammate m differ by less than 20 degrees either way,
          // the holder keeps running; otherwise it turns to m and kicks with charge 8 once facing
          // it.
          if( (n < 20) && (n > -20) )
            game.setAction( game.passTarget, 1 );
          else
          {
            if( game.turnTo( game.passTarget, game.angleTo( game.posX[ game.passTarget ], game.posY[ game.passTarget ], game.posX[ m ], game.posY[ m ] ) ) )
            {
              game.chargeMeter[ game.passTarget ] = 8;
              game.setAction( game.passTarget, 3 );
            }
          }
        }
      }
    }
    else
    {
      // With no computer holder, b is the ball's distance from (43264, 6400); beyond 183, or
      // beyond 83 when any listed condition holds, the candidate is the player from
      // nearestToBall(1, 5), else player 0.
      int j = 10000;
      int a = 0;
      int b = game.distance( game.posX[ 10 ], game.posY[ 10 ], 43264, 6400 );
      if( (b > 83) && ((b > 83 + 100) || (game.stateTimer[ 10 ] == 0) || (game.passTarget != -1) || (game.lastPlayerPicked < 5)) )
      {
        a = game.nearestToBall( 1, 5 );
      }
      else
      {
        a = 0;
        // Setting tackleLimit to 100 makes the switch below happen on this frame whenever ballWait
        // is 100 or less.
        game.tackleLimit = 100;
      }
      // tackleLimit counts frames before ownership moves to the candidate: with ballWait 5 and the
      // candidate unchanged, the switch happens on the sixth frame after a reset, and the counter
      // returns to 0.
      if( (a != game.ballOwner) && (game.passTarget != 0) )
      {
        if( game.tackleLimit >= game.ballWait )
        {
          game.ballOwner = a;
          game.setAction( game.ballOwner, 0 );
          game.tackleLimit = 0;
        }
        else
        {
          game.tackleLimit++;
        }
      }
    }
    // passTarget 0 always makes player 0 the owner for the steps below.
    if( game.passTarget == 0 )
      game.ballOwner = 0;
	int m;
	int a;
    if( game.ballOwner == 0 )
    {
      if( game.passTarget == 0 )
      {
        // When player 0 holds the ball inside X 36864..49664 and Y up to 6440, it turns to 180 and
        // runs; otherwise it takes action 6 until playerState reaches 7, then passes.
        if( (game.posX[ game.ballOwner ] >= 36864) && (game.posX[ game.ballOwner ] <= 49664) && (game.posY[ game.ballOwner ] <= 6400 + 40) )
		{
          game.turnTo( game.ballOwner, 180 );
          game.setAction( game.ballOwner, 1 );
		}
        else if( game.playerState[ game.ballOwner ] != 7 )
        {
          game.setAction( game.ballOwner, 6 );
        }
        else
        {
          a = game.nearestToBall( 1, 5 );
          m = game.nearestPlayer( a, 1, 5 );
          // If angleDifference between the directions from player 0 to the selected player and to
          // receiver a is below 45, the pass goes instead to m, the player from nearestPlayer(a,
          // 1, 5).
          if( game.angleDifference( game.angleTo( game.posX[ 0 ], game.posY[ 0 ], game.posX[ game.selectedPlayer ], game.posY[ game.selectedPlayer ] ), game.angleTo( game.posX[ 0 ], game.posY[ 0 ], game.posX[ a ], game.posY[ a ] ) ) < 45 )
            a = m;
          if( game.turnTo( game.ballOwner, game.angleTo( game.posX[ game.ballOwner ], game.posY[ game.ballOwner ], game.posX[ a ], game.posY[ a ] ) ) )
          {
            game.setAction( game.ballOwner, 3 );
            game.chargeMeter[ game.ballOwner ] = 8;
          }
        }
      }
      else if( (game.playerState[ game.ballOwner ] != 3) && (game.playerState[ game.ballOwner ] != 5) )
      {
        // Player 0 without the ball heads for a point off the ball: m is the ball heading minus 90
        // wrapped to 0..359 (heading 30 gives 300), and the point is the ball offset by
        // cosTable[m] * a and sinTable[m] * a, where a is the ball's distance from (43264, 6430);
        // its Y is raised to at least 14080.
        m = game.heading[ 10 ] - 90;
        if( m < 0 )
          m += 360;
        a = game.distance( game.posX[ 10 ], game.posY[ 10 ], 43264, 6400 + 30 );
        int h = game.posX[ 10 ] + game.cosTable[ m ] * a;
        int l = game.posY[ 10 ] + game.sinTable[ m ] * a;
        if( l < 6400 + 7680 )
          l = 6400 + 7680;
        int d = game.angleTo( game.posX[ game.ballOwner ], game.posY[ game.ballOwner ], h, l );
        // When the ball heading is 90..270 or the ball's stateTimer is below 4, the target becomes
        // the ball itself and d comes from angleToBall.
        if( (game.heading[ 10 ] >= 90) && (game.heading[ 10 ] <= 270) || (game.stateTimer[ 10 ] < 4) )
        {
          d = game.angleToBall( game.ballOwner, 2 );
          h = game.posX[ 10 ];
          l = game.posY[ 10 ];
        }
        // Action 5 with stateTimer 12 is taken only when every listed condition holds, including
        // the ball within 120 of (43264, 6400) and the target more than 30 away; the heading is
        // then set straight to d.
        if( (game.stateTimer[ 10 ] > 16) && (game.passTarget == -1) && (game.distance( game.posX[ 10 ], game.posY[ 10 ], 43264, 6400 ) < 120) && (game.lastPlayerPicked > 5) && (game.distance( game.posX[ game.ballOwner ], game.posY[ game.ballOwner ], h, l ) > 30) )
        {
          game.stateTimer[ game.ballOwner ] = 12;
          game.setAction( game.ballOwner, 5 );
          game.heading[ game.ballOwner ] = d;
        }
        else if( !game.ballInTopBox() && (game.stateTimer[ 10 ] < 14) )
        {
          game.setAction( game.ballOwner, 0 );
        }
        else if( (game.posX[ game.ballOwner ] > h - 8) && (game.posX[ game.ballOwner ] < h + 8) && (game.posY[ game.ballOwner ] > l - 8) && (game.posY[ game.ballOwner ] < l + 8) )
        {
          game.setAction( game.ballOwner, 0 );
        }
        else
        {
          game.setAction( game.ballOwner, 1 );
        }
        // These X bands, compared against values shifted left by 8, override the heading with
        // fixed angles when player and ball sit on opposite sides of a band edge; only when none
        // applies and playerState is not 5 is the heading set to d.
        if( (game.posX[ game.ballOwner ] > (135 << 8) ) && (game.posX[ 10 ] < (135 << 8) ) )
          game.turnTo( game.ballOwner, 260 );
        else if( (game.posX[ game.ballOwner ] < (204 << 8) ) && (game.posX[ 10 ] > (204 << 8) ) )
          game.turnTo( game.ballOwner, 100 );
        else if( (game.posX[ game.ballOwner ] >= (204 << 8) ) && (game.posX[ 10 ] <= (194 << 8) ) )
          game.turnTo( game.ballOwner, 230 );
        else if( (game.posX[ game.ballOwner ] <= (135 << 8) ) && (game.posX[ 10 ] >= (144 << 8) ) )
          game.turnTo( game.ballOwner, 130 );
        else if( game.playerState[ game.ballOwner ] != 5 )
          game.heading[ game.ballOwner ] = d;
      }
    }
    else if( (game.ballOwner < 5) && (game.passTarget != game.ballOwner) )
    {
      // Players 1 to 4 not holding the ball: while kickCharge is positive it only counts down; at
      // zero the player picks a point 15 steps along the ball heading minus 90, then 15 more to
      // one side.
      if( game.kickCharge[ game.ballOwner ] == 0 )
      {
        m = game.heading[ 10 ] - 90;
        if( m < 0 )
          m += 360;
        int j = game.posX[ 10 ] + game.cosTable[ m ] * 15;
        int k = game.posY[ 10 ] + game.sinTable[ m ] * 15;
        // The side flips every 64 frames: frameTick 70 gives 70 & 127 = 70, not below 64, so m
        // turns back by 90 degrees.
        if( (MatchCanvas.frameTick & 127) < 64 )
        {
          m += 90;
          if( m >= 360 )
            m -= 360;
        }
        else
        {
          m -= 90;
          if( m < 0 )
            m += 360;
        }
        int i = j + game.cosTable[ m ] * 15;
        int n = k + game.sinTable[ m ] * 15;
        // The player chases the ball while more than 8 from it, the ball is outside the bottom box
        // and passTarget is -1; with passTarget above 5 it goes to the side point and, within 15
        // of it, faces the ball, takes action 2 and restarts kickCharge.
        if( (game.distanceToBall( game.ballOwner ) > 8) && !game.ballInBottomBox() && (game.passTarget == -1) )
        {
          game.turnTo( game.ballOwner, game.angleToBall( game.ballOwner, 0 ) );
          game.setAction( game.ballOwner, 1 );
        }
        else if( !game.ballInBottomBox() && (game.passTarget > 5) )
        {
          if( game.distance( game.posX[ game.ballOwner ], game.posY[ game.ballOwner ], i, n ) > 15 )
          {
            game.turnTo( game.ballOwner, game.angleTo( game.posX[ game.ballOwner ], game.posY[ game.ballOwner ], i, n ) );
            game.setAction( game.ballOwner, 1 );
          }
          else
          {
            game.turnTo( game.ballOwner, game.angleToBall( game.ballOwner, 0 ) );
            game.setAction( game.ballOwner, 2 );
            game.kickCharge[ game.ballOwner ] = game.maxKickCharge[ game.ballOwner ];
            game.stateTimer[ game.ballOwner ] = 3;
          }
        }
        else
        {
          game.setAction( game.ballOwner, 0 );
        }
      }
      else
      {
        game.kickCharge[ game.ballOwner ]--;
      }
    }
  }	
	
	/**
	 * operation 0 loads the menu background, 1 the title images and player sheet, 2 nothing, and
	 * any other value the match images; the first failed load ends the method, leaving later
	 * images in that group as they were.
	 */
	public void loadImages( MatchCanvas game , int operation )
	{
		try
		{
			if( operation == 0 )
			{
				game.menuBackground = Image.createImage( "/menubg.png" );
			}
			else if( operation == 1 )
			{
				game.titleImages[0] = Image.createImage( "/title1.png" );
				game.titleImages[1] = Image.createImage( "/title2.png" );
				game.playerSheet = Image.createImage( "/fstrip.png" );
			}	
			else if( operation == 2 )
			{
			}	
			else
			{
				game.pitchImage = Image.createImage( "/pitch.png" );
				game.ringImage = Image.createImage( "/ring.png" );
				game.layerImages[0] = Image.createImage( "/goal.png" );

				// crowd0..crowd3 fill fieldImages 0..3 and strip0..strip8 fill kitImages 0..8, so
				// those arrays need at least 4 and 9 slots.
				for( int i = 0; i < 4; i++ )
				{
					game.fieldImages[i] = Image.createImage( "/crowd" + i + ".png" );
				}
				game.shadowImage = Image.createImage( "/shad.png" );
				game.logoImage = Image.createImage( "/thq.png" );
				
				for( int i = 0; i < 9; i ++ )
				{
					game.kitImages[i] = Image.createImage( "/strip"+i+".png" );
				}
			}
		}
		catch( Exception e )
		{
		}
	}
}
