/**
 * Holds the MIDlet's user-facing text as static fields: menu and command labels, dialog titles and
 * messages, help menu entries and two about texts. These fields start null and are filled by the
 * constructor, so one UiStrings must be created before any screen reads them. The final version,
 * build and name constants can be used at once, without an instance.
 */
public class UiStrings{

	/**
	 * The constructor assigns every String field from here to aboutText, so a second instance only
	 * writes the same values again.
	 */
	public static String okLabel;
	public static String newGameLabel;
	public static String exitGameLabel;
	public static String resumeGameLabel;
	public static String doneLabel;
	public static String giveUpLabel;
	public static String highScoresLabel;
	public static String helpLabel;
	public static String settingsLabel;
	public static String backLabel;
	public static String selectLabel;
	public static String mainMenuLabel;
	public static String yesLabel;
	public static String noLabel;
	public static String fastAnimationLabel;
	public static String professionalLabel;
	public static String soundsOnLabel;
	public static String vibratorOnLabel;
	public static String warningTitle;
	public static String exitWarning;
	public static String loadLabel;
	public static String saveLabel;
	public static String screenSaverLabel;
	public static String errorTitle;
	public static String saveErrorMessage;
	public static String gameSavedMessage;
	public static String gameSavedNotice;
	public static String saveFailedMessage;
	public static String noSavedGameMessage;
	public static String loadErrorMessage;
	public static String objectiveLabel;
	public static String aboutLabel;
	public static String keyguideLabel;
	public static String guideLabel;
	public static String aboutTextFull;
	public static String scoringLabel;
	public static String nameEntryPrompt;
	public static String newScoreLabel;
	public static String newHighScorePrefix;
	public static String demoDescription;
	public static String feedbackMessage;
	public static String notes;
	public static String aboutText;
	
	/**
	 * appName and buildNumber are spliced into both about texts.
	 */
	public static final String versionString= "1.3.1";
	public static final String buildNumber = "0";
	public static final String appName = "zmpMIDP";
	/**
	 * The array exists from class load, but its three slots hold null until the constructor runs.
	 */
	public static String[] helpMenuItems = new String[3];
	public static String[] menuLabels;

	
	public static final int MODE_NONE = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	
	/**
	 * The text is fixed English only, and nothing is read from resources or the device, so
	 * changing a label means editing the literal here.
	 */
	public UiStrings() {
			
		// Line breaks are \n characters inside the literal, not separate strings.
		demoDescription = "zmpMIDP (zMoviePlayer general MIDP version) Color DEMO Version 1.0.\n This version is MIDP compatible and should run on any MIDP colour device. The bundled movie is a compressed movie, so the MIDP device should support transparency.\nThis midlet will allow users to play .mcv (mobile compressed video) files on their mobile devices. The movie can be either stored locally or on the web.\nThe full version will allow users to play movies stored on the net in real time (4 frames per second 96x64) if the network connection is GPRS at 40kbit/s.\nAlso the full version will be ported to every handset and will use the full capabilites of the handset to deliver music, sounds and faster display.\n\nThis version is limited to view only the movie bundeled with the .jar file.\nChoose Open 1X to view the movie at its original size, the number at the top center is the number of Frames per second multiplied by 10 (x10).\n";
		feedbackMessage ="Would like to contribute to this product? Users around the world are encouraged to send us their feedback.\n Run the midlet and read us the number displayed at the top center, send it along with info about your phone (Phone type, Software version . .. etc) to zmp@vantor-labs.example. Also run also the 'Benchmark Engine' command and send it along to the same email address.\n Thank you.\n Vantor Team.\n www.vantor-labs.example";
		// notes is set to an empty string rather than left null.
		notes="";

		// Built with += so the constants can be inserted: with appName zmpMIDP and buildNumber 0,
		// it starts "Name: zmpMIDP MIDlet(DEMO)." and later holds "Build: 0.".
		aboutText = "Name: "+appName+" MIDlet";
		aboutText+="(DEMO).";
		aboutText+="\n Version: 1.0.\n Build: "+buildNumber+".\n zmpMIDP zmpMIDP is a MIDP movie player for mobile devices.\n This MIDlet is copyrighted to Vantor Labs 2002.\n";
		aboutText+="Warning: This computer program is protected by copyright law and international treaties.";
		aboutText+=" Unauthorized reproduction or distribution of this program or any portion of it may result";
		aboutText+=" in severe civil and criminal penalties and will be prosecuted to the maximum extend";
		aboutText+=" possible under the law.";

			
		// Built the same way as aboutText, with a longer middle block that adds web and email
		// lines before the warning.
		aboutTextFull = "Name: "+appName+" MIDlet";
		aboutTextFull+="(DEMO)";
		aboutTextFull+="\n Version: 1.0.\n Build: "+buildNumber+".\n "+
						appName+" is a MIDP compatible Movie Player for mobile devices."+
						" This MIDlet is copyrighted to Vantor Labs 2002.\n"+
						"Web: www.vantor-labs.example.\n Email: support@vantor-labs.example";
		// No \n comes before this sentence, so the warning follows the email line directly.
		aboutTextFull+="Warning: This computer program is protected by copyright law and international treaties.";
		aboutTextFull+=" Unauthorized reproduction or distribution of this program or any portion of it may result";
		aboutTextFull+=" in severe civil and criminal penalties and will be prosecuted to the maximum extend";
		aboutTextFull+=" possible under the law.";

		
		// Fills slots 0 to 2 of the array allocated at class load; a fourth entry would need a
		// larger array.
		helpMenuItems[0] = "HELP";
		helpMenuItems[1] = "About";
		helpMenuItems[2] = "Feedback";

		// The 3-character limit is prompt text only; nothing in this class checks it.
		nameEntryPrompt = "Your name (max. 3 char):";
		newScoreLabel = "New Score";
		newHighScorePrefix = "New High Score(";

		okLabel = "Ok";
		selectLabel= "Select";
		keyguideLabel ="Keyguide";
		guideLabel = "Guide";
		objectiveLabel = "Objective";
		aboutLabel = "About";
		scoringLabel = "Scoring";
		
		newGameLabel = "New Game";
		exitGameLabel = "Exit Game";
		resumeGameLabel = "Resume Game";
		doneLabel = "Done";
		giveUpLabel = "Give up";
		highScoresLabel = "High Scores";
		helpLabel = "Help. .";
		settingsLabel = "Settings. .";
		backLabel = "Back";
		mainMenuLabel = "Main Menu";
		yesLabel = "Yes";
		noLabel = "No";
		fastAnimationLabel = "Fast Animation";
		professionalLabel = "Professional";
		soundsOnLabel = "Sounds On"; 
		vibratorOnLabel = "Vibrator On"; 
		warningTitle = "Warning!";
		exitWarning = "You are about to exit the program! Are you sure?";
		loadLabel = "Load";
		saveLabel = "Save";
		screenSaverLabel = "Screen Saver";
		errorTitle = "Error";
		// Five of the six messages from here on end with \n; gameSavedMessage does not, and
		// saveErrorMessage and saveFailedMessage hold the same text.
		saveErrorMessage = "There was an error while trying to save the game!\n";
		gameSavedMessage = "Game Saved!";
		gameSavedNotice = "Your game was saved!\n";
		saveFailedMessage = "There was an error while trying to save the game!\n";
		noSavedGameMessage = "Currently there's no saved game\n";
		loadErrorMessage = "There was an error while trying to load the previous game!\n";
		}

}
