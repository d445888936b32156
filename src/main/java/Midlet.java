/*
 * Drives the application lifecycle. startApp builds the menu screen, fonts, strings, images and
 * settings once, and a timer ends the intro after five seconds. Static flags such as loading,
 * introRunning and gameRunning, along with the fonts and strings, are shared with the screens.
 * startGame shows a game at once, then prepares and starts it after half a second; endGame tears
 * it down. loadSettings and saveSettings keep the settings and the five-entry score table, and
 * must read and write fields in the same order.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	public static String appVersion = "1.0";
	
	//коды цифровых клавиш, которые обрабатываются наравне с игровыми действиями
	public static int keyUp = Canvas.KEY_NUM2;
	public static int keyLeft = Canvas.KEY_NUM4;
	public static int keyRight = Canvas.KEY_NUM6;
	public static int keyDown = Canvas.KEY_NUM8;
	
	public static boolean sfxEnabled = false;
	public static boolean gameRunning = false;
	
	public static boolean introRunning = false;
	
	public static boolean menuFlag = false;
	
	public static boolean musicOn = false;
	
	/**
	 * Defaults for level and gridSize; loadSettings clamps stored values to allowed ones.
	 */
	public static byte level = 1;
	
	public static byte gridSize = 5;


	public String[] highScoreNames = { "1.",
										"2.",
										"3.",
										"4.",
										"5." };

	public long[] highScores =	{	50,
								40,
								30,
								20,
								10 };
	
	
	public final byte[] slideLevels = {
									1,
									1,
									1,
									2,
									2,
									3,
									3,
									4,
	};
	
	public byte savedState = 0;

	
	public Display display;
	public int screenWidth;
	public int screenHeight;
	public static String[] strings;	//хранилище строк
	public static BitmapFont largeFont;
	public static BitmapFont smallFont;
	public static BitmapFont mediumFont;
	public boolean loading = true;

	public static byte loadProgress = 0;

	
	//далее - все активные экраны приложения
	public GameScreen gameScreen;
	public MenuScreen menuScreen;

	
	//иконки для кнопок
	private int frameWidth;
	private int frameHeight;
	public Image iconsImage;
	public Image softKeyImage;

	/**
	 * Set true only once startApp finishes, both for the start guard and for the intro timer.
	 */
	public static boolean running = false;

	public void startApp() {
		if(running == false) { //if midlet runnning already, return
			display = Display.getDisplay(this);
	        
			appVersion = getAppProperty("MIDlet-Version");
			if(appVersion == null) {
				appVersion = "1.0"; //in case of failure
			}
			
			//прежде чем загрузить интро - надо включить экран меню и шрифты
			menuScreen = new MenuScreen(this);
			
			menuScreen.setFullScreen(true);
			display.setCurrent(menuScreen);
			
			loadFonts();
			menuScreen.refresh();
			loadStrings();

			//через 5 секунд заканчиваем заставку и обновляем экран меню
			Timer timer = new Timer();
			try { 
				TimerTask task = new TimerTask() {
					public final void run() {
						introRunning = false;
						// loading is cleared here only if startup has already finished.
						if (running) loading = false;
						menuScreen.refresh();
					}
				};
				
				timer.schedule(task, 5000);
			} catch (Exception ex) {
			}		
			introRunning = true;
			menuScreen.refresh();
			loadImages();
			loadSettings();
	
			menuScreen.loadIntro();
			// If the timer fired during startup, it saw running false and left loading set, so it
			// is cleared here.
			if (!introRunning) loading = false;
			menuScreen.refresh();
			running = true;
		}
	}

	public void pauseApp() {
		if (gameScreen != null) {
			gameScreen.pause();
		} 
	}

	public void destroyApp(boolean unconditional) {
		SoundManager.releaseGrids();
		SoundManager.releaseDictionary();
		running = false;
		display.setCurrent(null);
	}
	

	//загрузка картинок кнопок
	private void loadImages() {
		try {
			//кнопки
			iconsImage = Image.createImage("/images/icons.png");
			// The icon strip holds four frames side by side.
			frameWidth = iconsImage.getWidth() / 4;
			frameHeight = iconsImage.getHeight();
			softKeyImage = Image.createImage("/images/soft.png");
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads '\r'-separated lines, so strings[k] holds line k + 1 of the file. On any failure
	 * strings stays null or partly filled.
	 */
	private static void loadStrings() {
		ResourceReader reader = new ResourceReader("/strings.txt");
		
		int length = 0;

		try {
			String s = reader.readUtf8();
			reader.close();
			length= TextLines.countLines(s);	//если файл не загружен, оно упадет на этом месте
			strings = new String[length];
			
			for (int i = 1; i <= length; i++) {
				
				String line=TextLines.getLine(s, i);
				if(line == null) break;
				strings[i-1]= line;
			}
		} catch (Exception ex) {
			return;
		}
	}

	private static void loadFonts() {
		String letters = null;
		ResourceReader map = new ResourceReader("/font.txt");
		
		try {
			letters = map.readUtf8();
			map.close();
		} catch (Exception e) {

		}
		
		// All three fonts share one letter map but use their own atlas, width table, space width
		// and line height.
		largeFont = new BitmapFont("/images/font.png", letters, 4, 10, FontTables.largeWidths, 1);
		smallFont = new BitmapFont("/images/sfont.png", letters, 2, 5, FontTables.smallWidths, 1);
		mediumFont = new BitmapFont("/images/mfont.png", letters, 4, 9, FontTables.mediumWidths, 1);
	}

	
	//загрузка настроек приложения
	public final void loadSettings() {
		try {
			SettingsStore settings = new SettingsStore("settings", "SETTINGS");
			settings.loadFromStore();

			// Fields are read in the order saveSettings writes them; reordering either side breaks
			// every later value.
			if (!settings.isHeaderMissing()) {
				savedState = settings.readByte();
				
				gridSize = settings.readByte();
				
				level = settings.readByte();
				
				musicOn = settings.readBoolean();
				
				
				for (int i = 0; i < 5; i++) {					
					highScoreNames[i] = settings.readString();
					highScores[i] = settings.readLong();
				}
				
			} else {
				musicOn = true;	
			}
		} catch (Exception ex) {
		}
		
		// Clamping runs even after a read failure, so bad or partial values fall back to defaults.
		if(gridSize != 3 && gridSize != 5 && gridSize != 7) gridSize = 5;
		
		if(level < 1 || level > 5) level = 1;
	}
	

	//сохранение настроек
	public final void saveSettings() {
		try {
			SettingsStore settings = new SettingsStore("settings", "SETTINGS");
			// The header goes first, before the fields in loadSettings' read order.
			settings.appendText("SETTINGS");
	
			settings.writeByte(savedState);
			settings.writeByte(gridSize);
			settings.writeByte(level);
			settings.writeBoolean(musicOn);
			
			for (int i = 0; i < 5; i++) {
				settings.writeString(highScoreNames[i]);
				settings.writeLong(highScores[i]);
			}

			settings.saveToStore();
		} catch (Exception ex) {
		}
	}
	

	//добавление счета в таблицу рекордов
	public final void addHighScore(int score) {
		// Inserts at the first slot with a strictly lower score, shifting later scores down and
		// dropping the fifth; a tie keeps the older score above. Example: 50,40,30,20,10 plus 35
		// gives 50,40,35,30,20. Settings are saved only on insertion.
		for (int i=0; i < 5; i++) {
			if (score > highScores[i]) {
				//проталкиваем более старые результаты
				for (int j = 4; j > i; j--) {
					highScores[j] = highScores[j-1];
				}
				//сохраняем новый результат
				highScores[i] = score;
				
				saveSettings();
				break;
			}
		}
	}
	


	/**
	 * Shows the game screen with loading set; the timer task then prepares and starts it on the
	 * timer thread.
	 */
	public final void startGame() {
		loading = true;
		loadProgress = 0;
		
		gameScreen = new GameScreen(this, level, gridSize);
		gameScreen.needsRedraw = true;
		
		display.setCurrent(gameScreen);
		gameScreen.onShow();
		
		//через полсекунды готовим и запускаем игру
		TimerTask task = new TimerTask() {
			public final void run() {
				gameScreen.prepare();
			
				gameRunning = true;
				loading = false;
				display.setCurrent(gameScreen);
				gameScreen.onShow();
				gameScreen.start(); 
			}
		};
		
		Timer timer = new Timer();
		try {
			timer.schedule(task, 500);
		} catch (Exception ex) {};
	}

	

	/**
	 * Suspends the game, then resumes it straight away.
	 */
	public final void pauseGame() {
		gameScreen.suspend();
		resumeGame();
	}
	
	
	//команда выхода из приложения
	public final void quit() {
		destroyApp(false); 
		notifyDestroyed();
	}
	
	public final void showResults(int menuItem) {
		if (gameScreen != null) {
			gameScreen.needsRedraw = true;
			gameScreen.stop(); 
		}

		
		display.setCurrent(menuScreen);
		menuScreen.showMenuItem(menuItem);
		menuScreen.refresh();
	}
	
	
	//команда продолжения игры
	public final void resumeGame() {
		display.setCurrent(gameScreen);
		gameScreen.start();
		gameScreen.onShow();
	}
	
	/**
	 * Stops and releases the game, then drops the reference so the collector can free it.
	 */
	public final void endGame() {
		loading = true;
		gameScreen.stop();
		gameScreen.release();
		gameScreen = null;
		gameRunning = false;
		System.gc();
		loading = false;
	}
	
	/**
	 * Draws the soft-key background, then centres on it the column of frameWidth pixels that frame
	 * selects.
	 */
	public final void drawIcon(Graphics g, int frame, int x, int y) {
		g.drawImage(softKeyImage, x, y, 0);
		g.drawRegion(iconsImage, frame * frameWidth, 0, frameWidth, frameHeight, 0, x + (softKeyImage.getWidth() - frameWidth) / 2, y + (softKeyImage.getHeight() - frameHeight) / 2, 0);
	}
	
	public final void drawLoadingScreen(Graphics g) {
		//очищаем экран
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		
		g.setColor(0xFFFFFF);
		
		try {
			if (introRunning) {
				// The top is centred using the wrapped line count plus one; with lineHeight 9 and
				// three lines it is (screenHeight - 36) / 2.
				mediumFont.drawWrapped(g, strings[128], screenWidth / 2, (screenHeight - (mediumFont.lineHeight * (BitmapFont.countLines(mediumFont.wrap(strings[128], screenWidth)) + 1))) / 2, screenWidth - 10, BitmapFont.CENTER , false);
			} else {		//достаем из массива строк сообщение
				largeFont.drawText(g, (strings != null ? strings[15] : "ЗАГРУЖАЕТСЯ..."), screenWidth / 2, (screenHeight - largeFont.lineHeight) / 2, BitmapFont.CENTER, false);
				
				// The frame is 100 pixels wide, and loadProgress pixels of it are filled.
				if (loadProgress != 0) {
				//дополнительно рисуем рамку прогресса
					g.drawRect(screenWidth / 2 - 50, screenHeight - 25, 100, 3);
					g.fillRect(screenWidth / 2 - 50,screenHeight - 25, loadProgress , 3);
				}
			}
		} catch (Exception ex) {};
		
	}

}
