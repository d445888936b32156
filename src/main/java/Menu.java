/*
 * Drives a menu system defined by resources: load fills parallel 1-based arrays of labels, item
 * types and group indices, where each item's group is the index of the item that heads it. moveTo
 * selects an item and lays out its group. paint draws that group in a style chosen by the header
 * item's type. handleKey and activate move the selection or run an item's action. Visibility
 * depends on the game-running and sound flags held statically in Midlet, plus the subclass's
 * isSpecial. Subclasses also supply onAction, paintOverlay and layoutCustom for types the base
 * class does not handle, and load must run before moveTo, which must run before paint, since paint
 * relies on the origin moveTo computes.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Menu {
    /**
     * Item type codes as read from the binary resource; a type fixes how an item acts when
     * activated and, for an item heading a group, how that group is laid out and drawn.
     */
    public static byte TYPE_TITLE = 0;
    public static byte TYPE_NEW_GAME = 1;
    public static byte TYPE_EXIT = 2;
    public static byte TYPE_END_GAME = 3;
    public static byte TYPE_LIST = 6;
    public static byte TYPE_SCORES = 7;
    public static byte TYPE_SPACER = 9;
    public static byte TYPE_TOGGLE = 11;
    public static byte TYPE_NOOP = 13;
    public static byte TYPE_LINK = 10;
    public static byte TYPE_COUNTER = 16;
    public static byte TYPE_GRID_SIZE = 17;
    public static byte TYPE_ENABLE_SOUND = 20;
    public static byte TYPE_DISABLE_SOUND = 21;
    public static byte TYPE_TEXT = 23;
    public static byte TYPE_CONTINUE = 25;
    public static byte TYPE_TEXT_IN_GAME = 26;
    public static byte TYPE_OPEN_MENU = 27;
    public static byte TYPE_TEXT_OUT_OF_GAME = 28;

    /**
     * Index of the selected item; 0 means no selection, and paint then draws nothing.
     */
    public int currentIndex;
    /**
     * Horizontal gap between the edges of the 95-pixel column and the list text or setting values
     * drawn inside it.
     */
    public static byte ITEM_INSET = 5;
    public int itemCount;
    public int originX;
    public int originY;
    /**
     * Pixel height of the drawn group, set by moveTo or layoutCustom and used by moveTo to centre
     * the group vertically.
     */
    public int blockHeight;

    private Midlet owner;

    /**
     * Parallel arrays indexed by item number from 1 to itemCount; slot 0 keeps its default values,
     * and groups[i] holds the index of the item heading item i's group.
     */
    public byte[] types;
    public byte[] groups;
    public String[] labels;

    /**
     * Each line of the text resource becomes one label, and the binary resource must hold a type
     * byte then a group byte per line in the same order; any read failure is swallowed, which can
     * leave the arrays null or partly filled.
     */
    public final void load(Midlet parent, String strPath, String binPath) {
        // used for accessing related fields and methods
        owner = parent;
        originX = 0;
        originY = 0;

        // read the menu items
        ResourceReader strStream = new ResourceReader(strPath);
        ResourceReader binStream = new ResourceReader(binPath);
        try {
            String resourceString = strStream.readUtf8();
            itemCount = TextLines.countLines(resourceString);
            // One extra slot lets items be numbered from 1; a three-line resource gives itemCount
            // 3 and uses indices 1 to 3.
            labels = new String[itemCount + 1];
            types = new byte[itemCount + 1];
            groups = new byte[itemCount + 1];

            // iterate over each menu item, sub menu items are stored as menu items
            for (int i = 1; i <= itemCount; i++) {
                labels[i] = TextLines.getLine(resourceString, i);
                types[i] = binStream.readByte();
                groups[i] = binStream.readByte();
            }

            // release the text and binary resource files
            strStream.close();
            binStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Scrolling and activation are chosen by the type of the item heading the current group, while
     * LEFT and RIGHT look at the current item's own type.
     */
    public final void handleKey(int action) {
        int next = currentIndex;

        // items that scroll through text ignore certain keys
        if (types[groups[currentIndex]] == TYPE_TEXT || types[groups[currentIndex]] == TYPE_TEXT_IN_GAME || types[groups[currentIndex]] == TYPE_TEXT_OUT_OF_GAME) {
            // On a text page the soft keys activate the item one place (left) or two places
            // (right) after the text item, so those items must follow it in the resource; every
            // other key is ignored.
            if (action == KeyMapper.SOFT_LEFT) {
                currentIndex++;
                activate();
            } else if (action == KeyMapper.SOFT_RIGHT) {
                currentIndex += 2;
                activate();
            }
            return;
        } else if (action == KeyMapper.DOWN) {
            // move to the next selectable menu item
            do {
                // Wraps from itemCount back to 1 and skips other groups and hidden items; with
                // group items 2, 3 and 5, item 5 hidden and itemCount 5, DOWN from 3 visits 4, 5,
                // 1 and stops at 2, and a group's only visible item finds itself again.
                next++;
                if (next > itemCount) {
                    next = 1;
                }
            } while (groups[next] != groups[currentIndex] || isHidden(next));
            currentIndex = next;
        } else if (action == KeyMapper.UP) {
            // move to the previous selectable menu item
            do {
                next--;
                if (next < 1) {
                    next = itemCount;
                }
            } while (groups[next] != groups[currentIndex] || isHidden(next));
            currentIndex = next;
        } else if (action == KeyMapper.FIRE) {
            // the centre key triggers the current action
            activate();
        } else if (action == KeyMapper.LEFT) {
            // LEFT and RIGHT adjust settings in place: the toggle flips either way, the level is
            // clamped to 1..5, and the grid size moves by 2 and is clamped to 3..7.
            if (types[currentIndex] == TYPE_TOGGLE) {
                Midlet.musicOn = !Midlet.musicOn;
            } else if (types[currentIndex] == TYPE_COUNTER) {
                // slider settings
                Midlet.level--;
                if (Midlet.level < 1) {
                    Midlet.level = 1;
                }
            } else if (types[currentIndex] == TYPE_GRID_SIZE) {
                Midlet.gridSize -= 2;
                if (Midlet.gridSize < 3) {
                    Midlet.gridSize = 3;
                }
            }
        } else if (action == KeyMapper.RIGHT) {
            if (types[currentIndex] == TYPE_TOGGLE) {
                Midlet.musicOn = !Midlet.musicOn;
            } else if (types[currentIndex] == TYPE_COUNTER) {
                // slider settings
                Midlet.level++;
                if (Midlet.level > 5) {
                    Midlet.level = 5;
                }
            } else if (types[currentIndex] == TYPE_GRID_SIZE) {
                Midlet.gridSize += 2;
                if (Midlet.gridSize > 7) {
                    Midlet.gridSize = 7;
                }
            }
        } else if (action == KeyMapper.SOFT_RIGHT) {
            // the right soft key resumes a running game
            if (Midlet.gameRunning) {
                owner.resumeGame();
            }
        }
    }

    /**
     * Counts the items of a group that isHidden lets through; moveTo uses the count to size the
     * block.
     */
    private int countGroup(int group) {
        int visibleGroupCount = 0;
        for (int j = 1; j <= itemCount; j++) {
            if (groups[j] == group) {
                if (!isHidden(j)) {
                    visibleGroupCount++;
                }
            }
        }
        return visibleGroupCount;
    }

    /**
     * A spacer header draws nothing, and header types not listed here go to the subclass's
     * paintOverlay.
     */
    public final void paint(Graphics g) {
        if (currentIndex == 0) return;

        if (types[groups[currentIndex]] == TYPE_TITLE) {
            paintGroup(g, BitmapFont.RIGHT);
        } else if (types[groups[currentIndex]] == TYPE_SCORES) {
            paintScores(g);
        } else if (types[groups[currentIndex]] == TYPE_SPACER) {
        } else if (types[groups[currentIndex]] == TYPE_LIST) {
            paintList(g);
        } else if (types[groups[currentIndex]] == TYPE_TEXT || types[groups[currentIndex]] == TYPE_TEXT_IN_GAME || types[groups[currentIndex]] == TYPE_TEXT_OUT_OF_GAME) {
            paintText(g);
        } else {
            paintOverlay(g);
        }
    }

    public final void paintText(Graphics g) {
        // Text is wrapped to 10 pixels less than the screen width and centred on originX; both
        // icons sit 5 pixels in from the bottom corners, placed using the soft key image's size.
        Midlet.mediumFont.drawWrapped(g, labels[currentIndex], originX, originY, owner.screenWidth - 10, BitmapFont.CENTER, false);
        owner.drawIcon(g, 0, 5, owner.screenHeight - 5 - owner.softKeyImage.getHeight());
        owner.drawIcon(g, 2, owner.screenWidth - 5 - owner.softKeyImage.getWidth(), owner.screenHeight - 5 - owner.softKeyImage.getHeight());
    }

    public final void paintGroup(Graphics g, int alignment) {
        int y = originY;
        for (int j = 1; j <= itemCount; j++) {
            if (groups[j] == groups[currentIndex]) {
                if (!isHidden(j)) {
                    paintItem(g, originX, y, j, alignment);
                    // Rows are 20 pixels apart, a 15-pixel bar plus a 5-pixel gap, matching the
                    // block height moveTo computes.
                    y += 20;
                }
            }
        }
    }

    public final void paintItem(Graphics g, int x, int y, int index, int alignment) {
        paintHighlight(g, x, y, index, alignment);
        // Centres the text in the 15-pixel bar; with an 11-pixel line height the text starts 2
        // pixels below y.
        Midlet.mediumFont.drawText(g, labels[index], x, y + (15 - Midlet.mediumFont.lineHeight) / 2, alignment, false);
    }

    // the selected menu item is drawn on a light blue bar
    public final void paintHighlight(Graphics g, int x, int y, int index, int alignment) {
        // The 95-by-15 bar is placed from the anchor x: for RIGHT it ends 5 pixels past x, for
        // CENTER it starts 47 pixels left of x (95/2 truncates), otherwise it starts 5 pixels left
        // of x.
        if (currentIndex == index) {
            g.setColor(125, 125, 255);
            if (alignment == BitmapFont.RIGHT) {
                g.fillRect(x - 95 + 5, y, 95, 15);
            } else if (alignment == BitmapFont.CENTER) {
                g.fillRect(x - 95 / 2, y, 95, 15);
            } else {
                g.fillRect(x - 5, y, 95, 15);
            }
        }
    }

    public abstract void onAction();

    public abstract void paintOverlay(Graphics g);

    private void paintScores(Graphics g) {
        int scoreY;
        // Five rows 20 pixels apart, names left-aligned at originX and scores right-aligned the
        // same distance from the right edge; a row without a name still shows its score.
        for (int i = 0; i < 5; i++) {
            if (owner.highScoreNames[i] != null) {
                Midlet.mediumFont.drawText(g, owner.highScoreNames[i].toUpperCase(), originX, originY + 20 * i, BitmapFont.LEFT, false);
            }
            String numberAsString = Long.toString(owner.highScores[i]);
            if (numberAsString != null) {
                Midlet.mediumFont.drawText(g, numberAsString, owner.screenWidth - originX, originY + 20 * i, BitmapFont.RIGHT, false);
            }
        }
        // The selected item sits 100 pixels down, below the five rows, which is why moveTo gives
        // scores a 115-pixel block (100 plus one 15-pixel bar).
        scoreY = originY + 100;
        paintItem(g, owner.screenWidth / 2, scoreY, currentIndex, BitmapFont.CENTER);
    }

    private void paintList(Graphics g) {
        int y = originY;
        for (int j = 1; j <= itemCount; j++) {
            if (groups[j] == groups[currentIndex]) {
                if (!isHidden(j)) {
                    // Passing originX+5 with LEFT alignment makes the bar cover originX to
                    // originX+95, the column moveTo centres on screen.
                    paintHighlight(g, originX + 5, y, j, BitmapFont.LEFT);
                    // Links are centred in the column; other labels start ITEM_INSET in, and
                    // setting values are right-aligned at originX+90, ITEM_INSET before the
                    // column's right edge.
                    if (types[j] != TYPE_LINK) {
                        Midlet.mediumFont.drawText(g, labels[j], originX + ITEM_INSET, y + (15 - Midlet.mediumFont.lineHeight) / 2, BitmapFont.LEFT, false);
                    } else {
                        Midlet.mediumFont.drawText(g, labels[j], originX + 95 / 2, y + (15 - Midlet.mediumFont.lineHeight) / 2, BitmapFont.CENTER, false);
                    }

                    if (types[j] == TYPE_TOGGLE) {
                        if (Midlet.musicOn) {
                            Midlet.mediumFont.drawText(g, Midlet.strings[16], originX + 95 - ITEM_INSET, y + (15 - Midlet.mediumFont.lineHeight) / 2, BitmapFont.RIGHT, false);
                        } else {
                            Midlet.mediumFont.drawText(g, Midlet.strings[17], originX + 95 - ITEM_INSET, y + (15 - Midlet.mediumFont.lineHeight) / 2, BitmapFont.RIGHT, false);
                        }
                    }

                    // slider settings
                    if (types[j] == TYPE_COUNTER) {
                        String sliderAsString;
                        // The top level, 5, is shown as MAX.
                        if (Midlet.level == 5) {
                            sliderAsString = "MAX";
                        } else {
                            sliderAsString = String.valueOf(Midlet.level);
                        }
                        Midlet.mediumFont.drawText(g, sliderAsString, originX + 95 - ITEM_INSET, y + (15 - Midlet.mediumFont.lineHeight) / 2, BitmapFont.RIGHT, false);
                    }

                    if (types[j] == TYPE_GRID_SIZE) {
                        // Shows the grid size as a square, for example 5X5.
                        Midlet.mediumFont.drawText(g, Midlet.gridSize + "X" + Midlet.gridSize, originX + 95 - ITEM_INSET, y + (15 - Midlet.mediumFont.lineHeight) / 2, BitmapFont.RIGHT, false);
                    }
                    y += 20;
                }
            }
        }
    }

    /**
     * Index 0 clears the selection without changing the layout; otherwise hidden items are skipped
     * forward to the next visible one, and its group's layout comes from the visible item count.
     */
    public final void moveTo(int index) {
        currentIndex = index;
        if (currentIndex == 0) return;

        while (isHidden(currentIndex)) {
            currentIndex++;
        }

        int linkCount = countGroup(groups[currentIndex]);

        // compute the position of the menu item based on its type
        if (types[groups[currentIndex]] == TYPE_TITLE) {
            // n visible items take n bars of 15 pixels and n-1 gaps of 5, so 4 items give 60 + 15
            // = 75; the title column is right-aligned 10 pixels from the screen's right edge.
            blockHeight = 15 * linkCount + 5 * (linkCount - 1);
            originX = owner.screenWidth - 10;
        } else if (types[groups[currentIndex]] == TYPE_LIST) {
            blockHeight = 15 * linkCount + 5 * (linkCount - 1);
            // Centres the 95-pixel column; a 176-pixel-wide screen gives originX 40.
            originX = (owner.screenWidth - 95) / 2;
        } else if (types[groups[currentIndex]] == TYPE_SCORES) {
            blockHeight = 115;
            originX = (owner.screenWidth - 95) / 2;
        } else if (types[groups[currentIndex]] == TYPE_SPACER) {
            // A spacer header sets no blockHeight, so the previous value is reused for originY.
            originX = owner.screenWidth / 2;
        } else if (types[groups[currentIndex]] == TYPE_TEXT || types[groups[currentIndex]] == TYPE_TEXT_IN_GAME || types[groups[currentIndex]] == TYPE_TEXT_OUT_OF_GAME) {
            // Height is the wrapped line count times the line height.
            blockHeight = BitmapFont.countLines(Midlet.mediumFont.wrap(labels[currentIndex], owner.screenWidth - 8)) * Midlet.mediumFont.lineHeight;
            originX = owner.screenWidth / 2;
        } else {
            layoutCustom();
        }
        // Centres the block vertically; a 75-pixel block on a 208-pixel-high screen gives originY
        // 66.
        originY = (owner.screenHeight - blockHeight) / 2;
    }

    public abstract void layoutCustom();

    /**
     * Hides new-game items while a game runs; continue, end-game and in-game text items while none
     * runs; out-of-game text while one runs; spacers while sfx is off; anything else is left to
     * the subclass's isSpecial.
     */
    public final boolean isHidden(int index) {
        if (types[index] == TYPE_SPACER && !Midlet.sfxEnabled) {
            return true;
        }

        if (types[index] == TYPE_NEW_GAME && Midlet.gameRunning) {
            return true;
        }

        if (types[index] == TYPE_CONTINUE && !Midlet.gameRunning) {
            return true;
        }

        if (types[index] == TYPE_TEXT_IN_GAME && !Midlet.gameRunning) {
            return true;
        }

        if (types[index] == TYPE_TEXT_OUT_OF_GAME && Midlet.gameRunning) {
            return true;
        }

        if (types[index] == TYPE_END_GAME && !Midlet.gameRunning) {
            return true;
        }

        return isSpecial(index);
    }

    public abstract boolean isSpecial(int index);

    /**
     * Header-like types, including codes 60 to 65, are entered rather than run; other types
     * perform their action, and types not listed fall through to onAction.
     */
    private void activate() {
        if (types[currentIndex] == TYPE_TITLE ||
                types[currentIndex] == TYPE_SPACER ||
                types[currentIndex] == TYPE_SCORES ||
                types[currentIndex] == TYPE_LIST ||
                types[currentIndex] == TYPE_TEXT ||
                types[currentIndex] == TYPE_TEXT_IN_GAME ||
                types[currentIndex] >= 60 && types[currentIndex] <= 65 ||
                types[currentIndex] == TYPE_TEXT_OUT_OF_GAME) {
            // selecting the group moves to the first item in the group
            for (int i = 0; i <= itemCount; i++) {
                if (groups[i] == currentIndex) {
                    moveTo(i);
                    break;
                }
            }
        } else {
            if (types[currentIndex] == TYPE_NEW_GAME) {
                owner.startGame();
            } else if (types[currentIndex] == TYPE_EXIT) {
                // this item quits the game
                owner.quit();
            } else if (types[currentIndex] == TYPE_NOOP) {
            } else if (types[currentIndex] == TYPE_LINK) {
                // Links leaving a settings list save settings first, so values changed by the
                // toggle, counter and grid size persist.
                if (types[groups[currentIndex]] == TYPE_LIST) {
                    owner.saveSettings();
                }
                // this item moves to the destination group
                moveTo(groups[currentIndex]);
            } else if (types[currentIndex] == TYPE_ENABLE_SOUND) {
                Midlet.musicOn = true;
                owner.saveSettings();
                // Returns to item 1, the first item in the resource, after changing sound.
                moveTo(1);
            } else if (types[currentIndex] == TYPE_DISABLE_SOUND) {
                Midlet.musicOn = false;
                owner.saveSettings();
                moveTo(1);
            } else if (types[currentIndex] == TYPE_CONTINUE) {
                owner.resumeGame();
            } else if (types[currentIndex] == TYPE_END_GAME) {
                owner.endGame();
                owner.showResults(7);
            } else if (types[currentIndex] == TYPE_OPEN_MENU) {
                owner.pauseGame();
            } else if (types[currentIndex] == TYPE_TOGGLE) {
                Midlet.musicOn = !Midlet.musicOn;
            } else if (types[currentIndex] == TYPE_GRID_SIZE) {
                // FIRE cycles values instead of clamping them: the grid goes 3, 5, 7 and back to
                // 3, and the level goes 1 to 5 and back to 1.
                Midlet.gridSize += 2;
                if (Midlet.gridSize > 7) {
                    Midlet.gridSize = 3;
                }
            } else if (types[currentIndex] == TYPE_COUNTER) {
                Midlet.level++;
                if (Midlet.level > 5) {
                    Midlet.level = 1;
                }
            } else {
                onAction();
            }
        }
    }
}
