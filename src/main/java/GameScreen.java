import javax.microedition.lcdui.Graphics;

/**
 * The game: the player and the phone take turns adding one letter to the grid and tracing a word
 * through it. SoundManager keeps the dictionary, the words played and the phone's move.
 */
public final class GameScreen extends BaseCanvas implements Runnable {
	// the player's steps, then the phone's turn and the end of the game
	static final int PICK_CELL = 0;
	static final int PICK_LETTER = 1;
	static final int TRACE = 2;
	static final int ASK_ADD = 3;
	static final int PHONE_TURN = 4;
	static final int GAME_OVER = 5;

	// menu items: "continue", and the game-over text that leads to the records
	private static final int CONTINUE_ITEM = 5;
	static final int RESULTS_ITEM = 33;

	public boolean needsRedraw = false;

	private Midlet midlet;
	private byte level;
	private byte gridSize;
	char[][] grid;
	int state = PICK_CELL;
	int cursorRow;
	int cursorCol;
	private int newRow;
	private int newCol;
	private int letterIndex;
	private int[] pathRows;
	private int[] pathCols;
	private int pathLength;
	private char[] pendingWord;
	char[] phoneWord;
	private int message = 1;	//номер строки подсказки в strings
	int playerScore = 0;
	int phoneScore = 0;

	private Thread thread;
	private SoundPlayer player = new SoundPlayer();
	private boolean musicPlaying = false;

	public GameScreen(Midlet midlet, byte level, byte gridSize) {
		this.midlet = midlet;
		this.level = level;
		this.gridSize = gridSize;
	}

	/**
	 * Runs behind the loading screen: loads the dictionary for the level and lays the start word
	 * along the middle row.
	 */
	public final void prepare() {
		// The grid stays square: gridSize rows of gridSize cells, with '\0' for an empty cell.
		grid = new char[gridSize][gridSize];
		// level 5 (MAX) plays with the whole dictionary, level 1 with the smallest share
		SoundManager.setup(grid, 5 - level, this);
		SoundManager.resetFoundWords();
		SoundManager.addFoundWord(SoundManager.randomWordOfLength(grid[gridSize / 2], gridSize));

		// A traced path visits each cell at most once, so gridSize * gridSize entries always hold
		// it.
		pathRows = new int[gridSize * gridSize];
		pathCols = new int[gridSize * gridSize];
		// The cursor starts just above the middle of the start word. On a 5 grid that is row 1,
		// column 2, so one DOWN lands on the word.
		cursorRow = gridSize / 2 - 1;
		cursorCol = gridSize / 2;
	}

	public final void updateProgress() {
		repaint();
		serviceRepaints();
	}

	public final void onShow() {
		setFullScreen(true);
		needsRedraw = true;
	}

	public final void start() {
		// Only one game thread runs at a time. A start after stop() makes a new one, because
		// stop() clears the field and the old loop ends.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		if (Midlet.musicOn && !musicPlaying) {
			// If play throws, musicPlaying stays false, so stop() never calls player.stop.
			try {
				player.play();
				musicPlaying = true;
			} catch (Exception e) {}
		}
	}

	public final void stop() {
		thread = null;
		// SoundPlayer.stop is valid only after play
		if (musicPlaying) {
			musicPlaying = false;
			player.stop();
		}
	}

	public final void suspend() {
		stop();
	}

	public final void pause() {
		suspend();
		midlet.display.setCurrent(midlet.menuScreen);
		midlet.menuScreen.showMenuItem(CONTINUE_ITEM);
		midlet.menuScreen.refresh();
	}

	public final void release() {
		SoundManager.releaseGrids();
		grid = null;
		pathRows = null;
		pathCols = null;
		player = null;
	}

	// the game's own thread: plays the phone's turn off the key thread and repaints on demand
	public final void run() {
		// The loop ends as soon as stop() clears or replaces the thread field.
		while (thread == Thread.currentThread()) {
			if (state == PHONE_TURN) phoneMove();
			if (needsRedraw) {
				needsRedraw = false;
				repaint();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {}
		}
	}

	public final void keyPressed(int keyCode) {
		if (midlet.loading) return;
		int action = KeyMapper.mapKey(keyCode, this);

		// Once the game is over, any key finishes it, the soft menu key included.
		if (state == GAME_OVER) {
			finish();
			return;
		}
		if (action == KeyMapper.SOFT_LEFT) {	//меню
			pause();
			return;
		}

		if (state == ASK_ADD) {
			if (action == KeyMapper.FIRE) {
				SoundManager.storeExtraWord(pendingWord);
				acceptWord(pendingWord);
			} else if (action == KeyMapper.SOFT_RIGHT) {
				takeBack();
			}
		} else if (state == PICK_LETTER) {
			int count = Midlet.strings[0].length();
			// The letter wraps around both ways. With 32 letters, 31 + 1 gives 0, and 0 - 1 gives
			// (0 + 32 - 1) % 32 = 31.
			if (action == KeyMapper.UP || action == KeyMapper.RIGHT) letterIndex = (letterIndex + 1) % count;
			if (action == KeyMapper.DOWN || action == KeyMapper.LEFT) letterIndex = (letterIndex + count - 1) % count;
			// Every key rewrites the new cell, so it always shows the letter at letterIndex.
			grid[newRow][newCol] = Midlet.strings[0].charAt(letterIndex);

			if (action == KeyMapper.FIRE) {
				clearPath();
				state = TRACE;
				message = 3;
			} else if (action == KeyMapper.SOFT_RIGHT) {
				takeBack();
			}
		} else if (state == PICK_CELL || state == TRACE) {
			if (action == KeyMapper.UP && cursorRow > 0) cursorRow--;
			if (action == KeyMapper.DOWN && cursorRow < gridSize - 1) cursorRow++;
			if (action == KeyMapper.LEFT && cursorCol > 0) cursorCol--;
			if (action == KeyMapper.RIGHT && cursorCol < gridSize - 1) cursorCol++;

			if (action == KeyMapper.FIRE) {
				if (state == PICK_CELL) pickCell();
				else traceCell();
			} else if (action == KeyMapper.SOFT_RIGHT && state == TRACE) {
				takeBack();
			}
		}
		needsRedraw = true;
	}

	// an empty cell next to a letter (up, down, left or right) takes the new letter
	private void pickCell() {
		int r = cursorRow;
		int c = cursorCol;
		// Each neighbour is read only after its bound is checked, so edge cells never index
		// outside the grid.
		if (grid[r][c] == '\0'
				&& ((r > 0 && grid[r - 1][c] != '\0') || (r < gridSize - 1 && grid[r + 1][c] != '\0')
				|| (c > 0 && grid[r][c - 1] != '\0') || (c < gridSize - 1 && grid[r][c + 1] != '\0'))) {
			newRow = r;
			newCol = c;
			letterIndex = 0;
			grid[r][c] = Midlet.strings[0].charAt(0);
			state = PICK_LETTER;
			message = 2;
		}
	}

	// picks the next cell of the word; picking the last one again confirms the word
	private void traceCell() {
		int r = cursorRow;
		int c = cursorCol;
		// This is checked before the visited test, since the last cell of the path is always
		// visited.
		if (pathLength > 0 && r == pathRows[pathLength - 1] && c == pathCols[pathLength - 1]) {
			confirmWord();
			return;
		}
		if (grid[r][c] == '\0' || SoundManager.visited[r][c]) return;
		// Only the first cell may be anywhere. Each later one must be an orthogonal neighbour, at
		// a distance of exactly 1.
		if (pathLength > 0 && Math.abs(r - pathRows[pathLength - 1]) + Math.abs(c - pathCols[pathLength - 1]) != 1) return;

		SoundManager.visited[r][c] = true;
		pathRows[pathLength] = r;
		pathCols[pathLength] = c;
		pathLength++;
	}

	private void confirmWord() {
		// a word has two letters at least and passes through the new one
		if (pathLength < 2 || !SoundManager.visited[newRow][newCol]) {
			message = 14;
			return;
		}
		char[] word = new char[pathLength];
		for (int i = 0; i < pathLength; i++) word[i] = grid[pathRows[i]][pathCols[i]];

		// A word already played is refused even if the dictionary knows it. The path is cleared,
		// but the letter and the TRACE state stay.
		if (SoundManager.isFound(word)) {
			message = 4;
			clearPath();
		} else if (SoundManager.isKnownWord(word)) {
			acceptWord(word);
		} else {
			// An unknown word waits here for the player: FIRE stores and accepts it, and the right
			// soft key takes the letter back.
			pendingWord = word;
			state = ASK_ADD;
			message = 5;
		}
	}

	private void acceptWord(char[] word) {
		SoundManager.addFoundWord(word);
		// A word scores one point per letter, so "ДОМ" gives 3.
		playerScore += word.length;
		clearPath();
		state = PHONE_TURN;
		message = 6;
		// If the player's letter filled the last cell, the game ends without a phone turn.
		if (!hasEmptyCell()) endOfGame();
	}

	// the letter is taken back and the player picks a cell again
	private void takeBack() {
		grid[newRow][newCol] = '\0';
		clearPath();
		state = PICK_CELL;
		message = 1;
	}

	private void clearPath() {
		SoundManager.clearVisited();
		pathLength = 0;
	}

	final void phoneMove() {
		char[] word = SoundManager.fillBlankWord();
		// When the phone finds no word, the game ends even if cells are still empty.
		if (word == null) {
			endOfGame();
		} else {
			phoneScore += word.length;
			phoneWord = word;
			message = 7;
			state = PICK_CELL;
			if (!hasEmptyCell()) endOfGame();
		}
		needsRedraw = true;
	}

	private boolean hasEmptyCell() {
		for (int r = 0; r < gridSize; r++)
			for (int c = 0; c < gridSize; c++)
				if (grid[r][c] == '\0') return true;
		return false;
	}

	private void endOfGame() {
		state = GAME_OVER;
		// Message 8 means the player leads, 9 the phone leads and 10 a tie.
		message = playerScore > phoneScore ? 8 : (playerScore < phoneScore ? 9 : 10);
	}

	// the next key after the end: the records, the next slide for a won game, and the menu
	private void finish() {
		midlet.addHighScore(playerScore);
		// The bound is checked first so that slideLevels is never indexed past its end. Only a won
		// game at a level of at least that slide's level moves savedState on.
		if (playerScore > phoneScore && midlet.savedState < midlet.slideLevels.length && level >= midlet.slideLevels[midlet.savedState]) {
			midlet.savedState++;
			midlet.saveSettings();
		}
		midlet.endGame();
		midlet.showResults(RESULTS_ITEM);
	}

	public final void paint(Graphics g) {
		// a paint may still come after release, before the menu is shown
		if (midlet.loading || grid == null) {
			midlet.drawLoadingScreen(g);
			return;
		}
		int w = getWidth();
		int h = getHeight();
		BitmapFont font = Midlet.mediumFont;

		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		font.drawText(g, Midlet.strings[12] + " " + playerScore, 4, 3, BitmapFont.LEFT, false);
		font.drawText(g, Midlet.strings[13] + " " + phoneScore, w - 4, 3, BitmapFont.RIGHT, false);

		// The cell size fits both width and height. On a 240x320 screen with grid 5, min(232 / 5,
		// 250 / 5) = 46 and x0 = (240 - 230) / 2 = 5.
		int cell = Math.min((w - 8) / gridSize, (h - 70) / gridSize);
		int x0 = (w - cell * gridSize) / 2;
		int y0 = 16;
		for (int r = 0; r < gridSize; r++) {
			for (int c = 0; c < gridSize; c++) {
				int x = x0 + c * cell;
				int y = y0 + r * cell;
				int colour = (grid[r][c] == '\0') ? 0x202040 : 0x404080;
				// The traced colour is set last, so it wins over the new cell's colour.
				if (state != PICK_CELL && r == newRow && c == newCol) colour = 0x40A040;
				if (state == TRACE && SoundManager.visited[r][c]) colour = 0x8080FF;
				g.setColor(colour);
				g.fillRect(x + 1, y + 1, cell - 2, cell - 2);
				if (grid[r][c] != '\0')
					Midlet.largeFont.drawText(g, String.valueOf(grid[r][c]), x + cell / 2, y + (cell - Midlet.largeFont.lineHeight) / 2, BitmapFont.CENTER, false);
			}
		}
		if (state == PICK_CELL || state == TRACE) {
			g.setColor(0xFFFF00);
			g.drawRect(x0 + cursorCol * cell, y0 + cursorRow * cell, cell - 1, cell - 1);
		}

		String text = Midlet.strings[message];
		// phoneWord is set in phoneMove just before message 7, so it is never null here.
		if (message == 7) text = text + " " + new String(phoneWord);
		font.drawWrapped(g, text, w / 2, y0 + cell * gridSize + 4, w - 10, BitmapFont.CENTER, false);

		int iconY = h - 5 - midlet.softKeyImage.getHeight();
		midlet.drawIcon(g, 1, 5, iconY);
		// The right soft key icon shows only in the states where that key takes the letter back.
		if (state == PICK_LETTER || state == TRACE || state == ASK_ADD)
			midlet.drawIcon(g, 2, w - 5 - midlet.softKeyImage.getWidth(), iconY);
	}
}
