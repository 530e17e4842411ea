/*
 * Holds the game's shared static state: localized label tables, resource file names, loaded
 * images, user settings, the three high scores and an on-screen message log. load and save pack
 * the settings and records into a byte buffer in a fixed layout, using the big-endian writeInt and
 * readInt helpers. addMessage appends lines to the log, and resetRecord logs through it too. enter
 * switches the game to the message screen scrolled to the newest line, updateScroll moves the view
 * from key bits, paintMessages redraws only while dirty is set, and exit hands the display back.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The localized arrays below each hold seven entries in the order of languageCodes and
 * languageNames, so one language index picks the matching text from any of them.
 */
public final class GameData {

	// sprite indices
	public static final int spriteOrder[] = {
		13,47,51,49,50,75,71,74,73,20,21,22,23,10,8,53,39,5,38,6,70,46,
		13,14,57,58,59,60,26,27,28,29,30,40,12,25,41,48,42,72,9,7,56,2,4,1,3,0,
		61,62,63,64,65,66,67,68,36,31,37,
		15,16,17,18,
		11,45,34,35,54};

	public static int maxTicks = 10000;

	// ------------------------------------------------------------------------
	// DECLARATIONS
	// ------------------------------------------------------------------------

	// preload the system fonts
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
	static {
		// The returned medium and large fonts are discarded; only the small font is kept in a
		// field.
		Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_LARGE);
	}

	/**
	 * font is final and takes the reference held by smallFont at class initialization, so later
	 * assignments to smallFont do not change the font used for the message log.
	 */
	public static final Font font = smallFont;


	public static final int[] delays = { 700, 3000, 3000, 3000 };

	// ------------------------------------------------------------------------
	// TEXT DEFINITIONS
	// ------------------------------------------------------------------------

	public static final String[] languageCodes = {
	"en",			// English
	"fr",			// French
	"it",			// Italian
	"es",			// Spanish
	"de",			// German
	"pt",			// Portuguese
	"nl",			// Dutch
	};

	// languages
	public static final String[] languageNames = {
	"English",
	"Fran"+((char)231)+"ais",
	"Italiano",
	"Espa"+((char)241)+"ol",
	"Deutsch",
	"Portugu"+((char)234)+"s",
	"Nederlands"
	};

	// main menu
	public static final String[] PLAY = {
		"Play",
		"Jouer",
		"Gioca",
		"Jugar",
		"Spielen",
		"Jogar",
		"Spelen" };

	public static final String[] SCORES = {
		"Scores",
		"Scores",
		"Punteggi",
		"Resultados",
		"Punktestand",
		"Resultados",
		"Scores" };

	public static final String[] HELP = {
		"Help",
		"Aide",
		"Aiuto",
		"Ayuda",
		"Hilfe",
		"Ajuda",
		"Help" };

	// options
	public static final String[] LANGUAGE = {
		"Language",
		"Langue",
		"Lingua",
		"Idioma",
		"Sprache",
		"Idioma",
		"Taal" };

	public static final String[] SOUND = {
		"Sound",
		"Son",
		"Audio",
		"Sonido",
		"Sound",
		"Som",
		"Geluid" };

	public static final String[] VIBRATOR = {
		"Vibrator",
		"Vibreur",
		"Vibratore",
		"Vibrador",
		"Vibration",
		"Vibra"+((char)231)+"\u00E3o",
		"Trillen" };

	// credits
	public static final String[] CREDITS = {
		"CreditZ",
		"CreditZ",
		"CreditZ",
		"CreditZ",
		"CreditZ",
		"CreditZ",
		"CreditZ"  };

	// commands
	public static final String[] QUIT = {
		"Quit",
		"Quitter",
		"Esci",
		"Abandonar",
		"Beenden",
		"Sair",
		"Afsluiten" };

	public static final String[] OK = {
		"OK",
		"OK",
		"OK",
		"Aceptar",
		"OK",
		"OK",
		"OK" };

	private static final String[] CANCEL = {
		"Cancel",
		"Annuler",
		"Annulla",
		"Cancelar",
		"Abbrechen",
		"Cancelar",
		"Annuleren" };

	public static final String[] BACK = {
		"Back",
		"Retour",
		"Indietro",
		"Atr"+((char)225)+"s",
		"Zur"+((char)252)+"ck",
		"Retroceder",
		"Terug" };

	public static final String[] YES = {
		"Yes",
		"Oui",
		"S"+((char)236),
		"S"+((char)237),
		"Ja",
		"Sim",
		"Ja",
		};

	public static final String[] NO = {
		"No",
		"Non",
		"No",
		"No",
		"Nein",
		"N"+((char)227)+"o",
		"Nee", };

	public static final String[] waitLabels = {
		"Please wait...",
		"",
		"Attendi...",
		"Espera, por favor ...",
		"Bitte warten...",
		"Por favor, aguarda...",
		"Even wachten...",
		};

	// sounds
	public static final String[] LOW = {
		"Low",
		"Bas",
		"Basso",
		"Bajo",
		"Leise",
		"Baixo",
		"Zacht" };

	public static final String[] NORMAL = {
		"Normal",
		"Normal",
		"Normale",
		"Normal",
		"Normal",
		"Normal",
		"Normaal"
		};

	public static final String[] ON = {
		"On",
		"Activ"+((char)233),
		"Attivato",
		"Activado",
		"Ein",
		"Ligado",
		"Aan"
		};

	public static final String[] OFF = {
		"Off",
		"D"+((char)233)+"sactiv"+((char)233),
		"Disattivato",
		"Desactivado",
		"Aus",
		"Desligado",
		"Uit" };

	// misc
	public static final String[] resetLabels = {
		"Reset game",
		"R"+((char)233)+"initialiser la partie",
		"Ripristina il gioco",
		"Restablecer juego",
		"Spiel neu starten",
		"Reiniciar jogo",
		"Game resetten" };

	public static final String[] deleteSaves = {
		"Do you really want to delete all your saves"+((char)160)+"?",
		"Faut-il r"+((char)233)+"ellement effacer toutes les sauvegardes ?",
		"Eliminare tutti i dati salvati?",
		((char)191)+"Est"+((char)225)+"s seguro que quieres borrar todos los datos?",
		"M"+((char)246)+"chtest du wirklich alle gespeicherten Spiele l"+((char)246)+"schen?",
		"Queres mesmo apagar todos os jogos guardados"+((char)160)+"?",
		"Wil je alle opgeslagen games echt verwijderen?" };

	public static final String[] firstLabels = {
		"1st",
		"1er",
		"1"+((char)176),
		"1"+((char)186),
		"1.",
		"1"+((char)186),
		"1e" };

	public static final String[] secondLabels = {
		"2nd",
		"2"+((char)232)+"me",
		"2"+((char)176),
		"2"+((char)186),
		"2.",
		"2"+((char)186),
		"2e" };

	public static final String[] thirdLabels = {
		"3rd",
		"3"+((char)232)+"me",
		"3"+((char)176),
		"3"+((char)186),
		"3.",
		"3"+((char)186),
		"3e" };

	public static final String[] memoryHints = {
		"Free some memory !",
		"Libère de la mémoire!",
		"Libera un pò di memoria!",
		((char)161)+"Libera algo de memoria!",
		"Sorge für mehr Speicherplatz!",
		"Liberta alguma memória!",
		"Maak geheugen vrij!" };

	public static final String[] helpText = {
		"Press any key to move. You must hit all the balloons of each level in a limited time.",
		"Appuie sur n'importe quelle touche pour te déplacer. "+
		"Il faut faire éclater les ballons de chaque niveau en temps limité.",
		"Premi un tasto qualsiasi per spostarti. "+
		"Devi colpire tutti i palloni di ogni livello in un tempo limitato.",
		"Pulsa cualquier tecla para moverte. Tienes que darles "+
		"a todos los globos de cada nivel en un tiempo determinado.",
		"Drück zum Fortbewegen eine beliebige Taste. "+
		"Du mußt alle Ballons auf jedem Level in einem bestimmten Zeitraum treffen.",
		"Pressiona em qualquer tecla para mover. "+
		"Deves atingir todos os balões em cada nível dentro de um tempo limitado.",
		"Druk op een willekeurige toets om te bewegen. "+
		"Je moet in elk level binnen een bepaalde tijd alle ballonnen raken.",
	};

	public static final String[] newGameLabels = {
		"New game",
		"Nouvelle partie",
		"Nuovo gioco",
		"Juego nuevo",
		"Neues Spiel",
		"Novo jogo",
		"Nieuw spel" };

	public static final String[] savedGameLabels = {
		"Saved game",
		"Partie en cours",
		"Gioco salvato",
		"Juego almacenado",
		"Gespeichertes Spiel",
		"Jogo guardado",
		"Opgeslagen spel" };

	public static final String[] levelLabels = {
		"Level",
		"Niveau",
		"Livello",
		"Nivel",
		"Level",
		"Nível",
		"Level" };

	public static final String[] optionsLabels = {
		"Options",
		"Options",
		"Opzioni",
		"Opciones",
		"Optionen",
		"Opções",
		"Opties" };

	public static final String[] loseLabels = {
		"You lose!",
		"Perdu",
		"Hai perso!",
		((char)161)+"Has perdido!",
		"Verloren!",
		"Perdeste!",
		"Verloren!" };

	public static final String[] winLabels = {
		"You win!",
		"Gagné",
		"Hai vinto!",
		((char)161)+"Has ganado!",
		"Gewonnen!",
		"Ganhaste!",
		"Gewonnen!" };

	public static final String[] quitConfirmLabels = {
		"Do you want to quit ?",
		"Veux-tu quitter ?",
		"Uscire?",
		((char)191)+"Quieres abandonar?",
		"M"+((char)246)+"chtest du das Spiel beenden?",
		"Queres desistir ?",
		"Wil je afsluiten?" };

	public static final String[] PAUSE = {
		"Pause",
		"Pause",
		"Pausa",
		"Pausa",
		"Pause",
		"Pausa",
		"Pauze" };

	public static final String[] menuConfirmLabels = {
		"Do you want to go back to the menu ?",
		"Veux-tu revenir au menu ?",
		"Desideri tornare al menu?",
		((char)191)+"Quieres volver al men"+((char)250)+"?",
		"M"+((char)246)+"chtest Du zur"+((char)252)+"ck ins Men"+((char)252)+"?",
		"Queres voltar ao menu?",
		"Wil je terug naar het menu?" };

	public static final String[] unfinishedLegend = {
		"You haven't finished this level, quiting will cost you 100 points.",
		"Tu n'as pas fini ce niveau, quitter te coûtera 100 points.",
		"Non hai terminato questo livello, se esci perderai 100 punti.",
		"No has terminado este nivel, si lo dejas ahora perderás 100 puntos.",
		"Du hast diesen Level noch nicht beendet. Wenn Du jetzt beendest, verlierst Du 100 Punkte.",
		"Não terminaste este nível, se abandonares irás perder 100 pontos.",
		"Je hebt dit level niet afgemaakt, stoppen kost 100 punten." };

	public static final String[] saveNoticeLabels = {
		"Your current game  and score will be saved.",
		"Ta partie en cours et ton score seront sauvegardés.",
		"Il gioco e il punteggio correnti verranno salvati.",
		"Tu partida y tu puntuación actual serán almacenadas.",
		"Dein aktuelles Spiel und Dein Punktestand werden gespeichert.",
		"O teu jogo e resultados actuais serão guardados.",
		"Dit spel en de score worden opgeslagen.", };

	public static final String[] scoreLabels = {
		"Score",
		"Score",
		"Punteggio",
		"Puntuación",
		"Punktestand",
		"Resultado",
		"Score" };

	// ------------------------------------------------------------------------
	// RESOURCE DECLARATIONS
	// ------------------------------------------------------------------------

	public static final String[] resourceNames = {
		"arrow_down_left.png",
		"arrow_down_right.png",
		"arrow_right.png",
		"arrow_up_left.png",
		"arrow_up_right.png",
		"bad_gray_ball.png",
		"big_bad_gray_ball.png",
		"big_black_circle.png",
		"big_blue.png",
		"black_circle.png",
		"black_explosion.png",
		"black_tile.png",
		"blue_circle.png",
		"bumper.png",
		"bumper_big.png",
		"diagonal_tile_1.png",
		"diagonal_tile_2.png",
		"diagonal_tile_3.png",
		"diagonal_tile_4.png",
		"explosion.png",
		"explosion1.png",
		"explosion2.png",
		"explosion3.png",
		"explosion4.png",
		"globz_logo.png",
		"gray_circle.png",
		"green_ball_1.png",
		"green_ball_2.png",
		"green_ball_3.png",
		"green_ball_4.png",
		"green_ball_5.png",
		"green_tile.png",
		"infra.png",
		"infra_logo.png",
		"left_balls_icon.png",
		"left_life_icon.png",
		"life.png",
		"light_green_tile.png",
		"little2_bad_gray_ball.png",
		"little_bad_gray_ball.png",
		"little_blue_circle.png",
		"little_red_circle.png",
		"little_yellow_circle.png",
		"logo_alcatel.png",
		"pasta.png",
		"pyramid.png",
		"red_ball.png",
		"red_big.png",
		"red_circle.png",
		"red_happy.png",
		"red_hit.png",
		"red_small.png",
		"skeys.png",
		"small_blue.png",
		"timer.png",
		"twinspin.png",
		"very_big_black_circle.png",
		"white_ball_1.png",
		"white_ball_2.png",
		"white_ball_3.png",
		"white_ball_4.png",
		"white_star_1.png",
		"white_star_2.png",
		"white_star_3.png",
		"white_star_4.png",
		"white_star_5.png",
		"white_star_6.png",
		"white_star_7.png",
		"white_star_8.png",
		"worlds.png",
		"yellow_ball.png",
		"yellow_big.png",
		"yellow_circle.png",
		"yellow_happy.png",
		"yellow_hit.png",
		"yellow_small.png",
		"fin.snd",
		"gagne.snd",
		"perdu.snd",
		"theme.snd",
		"game.dat"
	};

	// ------------------------------------------------------------------------
	// VARIABLES-------------------------------------------
	// ------------------------------------------------------------------------

	// resources
	public static Image[] images = new Image[76];

	// settings
	public static byte language;

	/**
	 * Stored as byte 0 of the save buffer; language is byte 1 and the vibrator flag byte 2.
	 */
	public static byte soundSetting;
	public static boolean vibrator;

	// scores
	public static int[] records = new int[3];

	// ui
	public static boolean running;
	/**
	 * Only the first messageCount slots are read, and addMessage replaces this reference with the
	 * array returned by ArrayUtil.put.
	 */
	public static String[] messages = new String[8];
	public static int messageCount;
	/**
	 * scrollX and scrollY are pixel offsets added to each log line's position; right and down make
	 * them more negative, bringing text further right or further down into view.
	 */
	public static int scrollX;
	public static int scrollY;
	/**
	 * Set whenever the log or its view changes; paintMessages draws only while it is set and then
	 * clears it, so a change made without setting dirty is not shown until the next change that
	 * does.
	 */
	public static boolean dirty;

	// ------------------------------------------------------------------------
	// UTILITY-------------------------------------------------
	// ------------------------------------------------------------------------

	public static final void writeInt(int value, byte[] buffer, int index) {
		// Big-endian: the most significant byte goes first, e.g. 0x01020304 becomes 01 02 03 04 at
		// index to index+3; each cast keeps only the low eight bits, so sign extension from the
		// shift does not matter.
		buffer[index] = (byte) ((value & 0xff000000) >> 24);
		buffer[index + 1] = (byte) ((value & 0x00ff0000) >> 16);
		buffer[index + 2] = (byte) ((value & 0x0000ff00) >> 8);
		buffer[index + 3] = (byte) (value & 0x000000ff);
	}

	public static final int readInt(byte[] buffer, int index) {
		// Reverses writeInt; masking each byte with 0xff stops Java's signed byte from
		// sign-extending, e.g. bytes FF 00 00 01 give 0xFF000001, a negative int.
		return (buffer[index + 3] & 0xff)
		| ((buffer[index + 2] & 0xff) << 8)
		| ((buffer[index + 1] & 0xff) << 16)
		| ((buffer[index] & 0xff) << 24);
	}

	public static final void load(byte[] data) {
		// Layout matches save: byte 0 sound, byte 1 language, byte 2 vibrator flag, then three
		// four-byte records at offsets 3, 7 and 11, so data needs at least 15 bytes.
		soundSetting = data[0];
		language = data[1];
		// Any non-zero byte reads as true, while save writes only 1 or 0.
		vibrator = (data[2] != 0);

		for (int i = 0; i < 3; i++) records[i] = readInt(data, 3 + i * 4);
	}

	public static final void save(byte[] data) {
		data[0] = soundSetting;
		data[1] = language;
		data[2] = (byte) (vibrator ? 1 : 0);

		// A buffer shorter than 15 bytes throws ArrayIndexOutOfBoundsException partway, after the
		// earlier bytes are already written.
		for (int i = 0; i < 3; i++) writeInt(records[i], data, 3 + i * 4);
	}

	public static final void resetRecord() {

		// The log line is added before the records are cleared, which also sets dirty as a side
		// effect.
		addMessage("* GameData - resetRecord() called");

		for (int i = 0; i < 3; i++) records[i] = 0;
	}

	public static final void clearScreen(Graphics g, int red, int green, int blue) {
		g.setColor(red, green, blue);
		// Covers the whole screen using Game's dimensions, and leaves the chosen colour set on g
		// for later drawing.
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
	}

	// ------------------------------------------------------------------------
	// CONTROL-------------------------------------------------
	// ------------------------------------------------------------------------

	public static final void enter() {
		// Setting dirty makes the first paintMessages after the screen switch redraw the whole
		// log.
		running = true;
		Game.setScreen(Game.MESSAGES);
		dirty = true;
		int lineHeight = GameSystem.fontHeight(font);
		// Worked example for the scroll below: lineHeight 10, 30 messages and a screen 200 high
		// give textHeight 300; since 310 is not under 200, scrollY = -300 - 10 + 200 = -110, which
		// puts the last line at y 180 with one empty line below it. When all lines plus one more
		// fit, scrollY is 0.
		int textHeight = lineHeight * messageCount;
		// scroll so that the last message is visible
		scrollY = (textHeight + lineHeight < Game.screenHeight) ? 0 : -textHeight - lineHeight + Game.screenHeight;
	}

	/**
	 * Drops each stored line so its string can be collected; System.gc() runs once per line, and
	 * slots beyond messageCount are left untouched.
	 */
	public static final void clearMessages() {
		for (int i = 0; i < messageCount; i++) {
			messages[i] = null;
			System.gc();
		}

		// Also resets the view to the top-left and sets dirty, so the next paint shows an empty
		// black screen.
		scrollY = 0;
		scrollX = 0;
		messageCount = 0;
		dirty = true;
	}

	public static final void paintMessages(Graphics g) {
		// Returns without drawing when dirty is false, leaving whatever g already shows.
		if (dirty) {
			g.setFont(font);
			dirty = false;
			int i = 0;
			int y = scrollY;
			int lineHeight = GameSystem.fontHeight(font);
			// Lines above the top edge are skipped first: with scrollY -110 and lineHeight 10, the
			// seek loop stops at i 11 and y 0, then lines are drawn until y reaches screenHeight
			// or the messages run out.
			int cnt = messageCount;

			clearScreen(g, 0, 0, 0);

			// seek to first line to render
			while ((y <= -lineHeight) && (i < cnt)) {
				y += lineHeight;
				++i;
			}

			// display lines
			while ((i < cnt) && (y < Game.screenHeight)) {
				// Drawn in white at scrollX, so a negative scrollX shifts long lines left and
				// brings their ends into view.
				GameSystem.drawText(g, messages[i], scrollX, y, 255, 255, 255, 0);
				++i;
				y += lineHeight;
			}
		}
	}

	// scrolls the message log according to the pressed key bits
	public static final void updateScroll() {
		// Any key marks the view dirty, even when the offsets below end up unchanged.
		if (Game.keyState != 0) dirty = true;
		if ((Game.keyState & Game.LEFT) != 0) {
			// Left and up step back a quarter screen only while the offset is negative, so they
			// stop once it is no longer negative; right and down have no such bound.
			if (scrollX < 0) scrollX += Game.screenWidth >> 2;
		}
		if ( (Game.keyState & Game.RIGHT) != 0) scrollX -= Game.screenWidth >> 2;
		if ( (Game.keyState & Game.UP) != 0) {
			if (scrollY < 0) scrollY += Game.screenHeight >> 2;
		}
		if ( (Game.keyState & Game.DOWN) != 0) scrollY -= Game.screenHeight >> 2;
		if ( (Game.keyState & Game.FIRE) != 0) {
			// FIRE is applied after the direction keys, so it wins when pressed together with one
			// and puts both offsets back to zero.
			scrollX = scrollY = 0;
		}
	}

	public static final void exit() {
		// Hands the display back through Game.restoreScreen and clears running, the flag that
		// enter sets.
		Game.restoreScreen();
		running = false;
	}

	public static final void addMessage(String m) {
		// messageCount is used as the target index and then incremented; the array returned by
		// ArrayUtil.put becomes messages.
		messages = ArrayUtil.put(messages, m, messageCount++);

		System.gc();
		dirty = true;

		System.out.println(m);
	}
}
