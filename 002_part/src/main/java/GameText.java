/**
 * Holds the game's on-screen text as public static strings and string arrays, which other code
 * reads either by field name or by array index. None of the fields is final, so any string or
 * whole array can be replaced at runtime, and code reading it afterwards sees the new value.
 */
public class GameText
{
	public static String gamePausedText					= "GAME PAUSED";
	public static String invalidKeysText				= "INVALID KEYS !";
	public static String redefineKeysText				= "REDEFINE KEYS";
	public static String designedAndText				= "Designed and";
	public static String developedByText				= "developed by";
	public static String demoText						= "DEMO";
	public static String backText						= "BACK";
	public static String moreText						= "MORE";
	public static String loadingText					= "Loading";
	public static String selectTeamText					= "SELECT YOUR TEAM";
	public static String winTheText						= "WIN THE";
	public static String championshipText				= "CHAMPIONSHIP";
	public static String savedText						= "SAVED";
	public static String noPreviousText					= "NO PREVIOUS";
	public static String savedGamesText					= "SAVED GAMES";
	public static String nextMatchText					= "NEXT MATCH";
	public static String finalScoreText					= "FINAL SCORE";
	public static String versusText						= "V";
	public static String pointsText						= "P PTS";
						
	public static String[] controlLabels				= { "LEFT =", "RIGHT =", "UP =", "DOWN =", "UP/LEFT =", "UP/RIGHT =", "DN/LEFT =", "DN/RIGHT =", "PASS/TACKLE =", "SHOOT =" };
	/**
	 * Parallel to shortTeamNames: the same index names the same team in both arrays, for example 0
	 * gives "MANCHESTER" and "MANCHES.", so both must keep eight entries in the same order. Each
	 * short form is at most eight characters.
	 */
	public static String[] teamNames					= { "MANCHESTER", "MUNICH", "MADRID", "BARCELONA", "NEWCASTLE", "MILAN", "MARSEILLE", "EINDHOVEN" };
	public static String[] shortTeamNames				= { "MANCHES.", "MUNICH", "MADRID", "BARCEL.", "NEWCAS.", "MILAN", "MARSEI.", "EINDHOV." };
	/**
	 * Indexed by a 0/1 state, so index 0 reads "OFF" and index 1 reads "ON".
	 */
	public static String[] onOffLabels					= { "OFF", "ON" };
	public static String[] pauseMenuItems				= { "Continue", "Controls", "Abort Game" };
	public static String   controlFormatText			= "CONTROL FORMAT";
	public static String[] joypadModes					= { "Joypad L/R Rotation", "Joypad Directional" };
	/**
	 * Lines up by index with rotateControlLabels and moveControlLabels, all seven entries long.
	 * For example, index 2 pairs "UP ARROW / 2=" with "MOVE" or "MOVE UP", and index 4 pairs
	 * "RIGHT SOFT KEY=" with "PAUSE" in both sets.
	 */
	public static String[] keyLabels					= { "LEFT ARROW / 4=", "RIGHT ARROW / 6=", "UP ARROW / 2=", "DOWN ARROW / 8=", "RIGHT SOFT KEY=", "FIRE / 5=", "7 / 9=" };
	public static String[] rotateControlLabels			= { "ROTATE LEFT", "ROTATE RIGHT", "MOVE", "STOP", "PAUSE", "PASS, TACKLE", "SHOOT" };
	public static String[] moveControlLabels			= { "MOVE LEFT", "MOVE RIGHT", "MOVE UP", "MOVE DOWN", "PAUSE", "PASS, TACKLE", "SHOOT" };
	public static String[] matchEventTexts				= { "", "GOAL !", "PENALTY !" };
	public static String[] mainMenuItems				= { "QUICK GAME", "CHAMPIONSHIP BATTLE", "CHAMPIONSHIP TABLE", "INSTRUCTIONS", "CREDITS", "LOAD GAME", "OPTIONS", "EXIT" };
	/**
	 * Each name ends in a space, so appending onOffLabels[1] to "SOUND " gives "SOUND ON".
	 */
	public static String[] settingNames					= { "SOUND ", "FUNLIGHTS ", "VIBRATION " };
    /**
     * Empty strings in this array act as blank lines between credit blocks.
     */
    public static String[] creditsLines =
	{
		"Vantor 5 A", "Side Football", "", "", "", "Producer:", "Alex Carter", "", "Associate", "Producer:",
		"Sam Jordan", "", "Assistant", "Producer:", "Chris Morgan", "", "Special Thanks", "to:", "Pat Reed", "",
		"Support:", "Support@", "kestrel-mobile.example", "", "www.kestrel-mobile.example", "", "Visit:", "www.mediapartner.example", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "GREYFIELD LTD.", "", "Designed and", "Developed.", "",
		"Programming:", "Jamie Lee", "", "Conversion:", "Robin Hale", "", "CTO:", "Drew Ellis", "", "CEO:",
		"Kim Foster", "", "www.greyfield.example", "", "info@", "greyfield.example", "", "Many thanks to:", "", "KESTREL"
	};
	
	public static String quitGameText					= "QUIT GAME ?";
	/**
	 * Index 0 is "YES" and index 1 is "NO", the reverse of the order in onOffLabels.
	 */
	public static String[] yesNoLabels					= { "YES", "NO" };
	public static String[] championshipMenuItems		= { "PLAY NEXT MATCH", "SAVE CHAMPIONSHIP", "ABORT CHAMPIONSHIP" };
}
