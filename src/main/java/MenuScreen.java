/*
 * Runs the title screen: it draws the intro picture with the main menu over it, and also hosts a
 * slide viewer whose pages unlock according to midlet.savedState. loadIntro builds the menu and
 * must run before the first key press or paint, since both use the menu field. keyPressed sends
 * each key to one of three places, in order: the notice shown when no slides are unlocked (state
 * 2), the slide viewer (while currentSlide is 0 or more), or the menu; paint reads the same
 * fields. A shared Timer drives a hint balloon that appears and disappears over the slides while
 * they are open.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseCanvas {
    public Midlet midlet;
    /**
     * Menu item moved to at the end of loadIntro, so it must be set before loadIntro is called.
     */
    public int startIndex = 0;
    private Menu menu;
    /**
     * 0 is the normal view; 1 draws strings[11] with an entry of slideLevels over the view; 2
     * shows strings[113] until any key is pressed.
     */
    private int state = 0;

    private Image introImage;
    /**
     * Set on the first paint, after full screen is switched on, so the stored screen size is the
     * full-screen one.
     */
    private boolean sizeRead;

    /**
     * -1 while the menu is shown; 0 to 7 picks the file /images/slideN.png shown in the viewer.
     */
    private int currentSlide = -1;
    private Image slideImage;
    private Image messageImage;
    private Image portraitsImage;

    /**
     * Text in the hint balloon; null hides the balloon and its portrait.
     */
    private String message;
    private Timer timer;
    private TimerTask hintTask;

    /**
     * Makes sure SoundManager has a Random, because the menu action and the hint timer call
     * SoundManager.randomInt, which uses it.
     */
    public MenuScreen(Midlet m) {
        midlet = m;
        SoundManager.initRandom();
    }

    public final void loadIntro() {
        try {
            introImage = Image.createImage("/images/intro.png");
        } catch (Exception e) {}

        // Items typed slidesType open the slide viewer and type 80 jumps to item 9; the menu text
        // comes from the two resource files.
        menu = new Menu() {
            public byte slidesType = 50;
            public byte secondCode = 51;

            {
                load(midlet, "/mainmenu.txt", "/mainmenu.str");
            }

            // With savedState 0 or less the cursor goes back to index 0 and state 2 shows the
            // notice; otherwise the viewer opens on slide 0, and with chance 1 in 3 (randomInt(0,
            // 2) gives 0, 1 or 2) the hint cycle starts 5 s later.
            public final void onAction() {
                if (types[currentIndex] == slidesType) {
                    if (midlet.savedState <= 0) {
                        currentIndex = 0;
                        state = 2;
                    } else {
                        currentSlide = 0;
                        loadSlide();
                        message = null;

                        if (SoundManager.randomInt(0, 2) == 0)
                            startHintTimer(5000);
                    }
                } else if (types[currentIndex] == secondCode) {
                    // Items of this type do nothing when chosen.
                    return;
                } else if (types[currentIndex] == 80) {
                    moveTo(9);
                }
            }

            // The text above the item depends on the type of the item's group: types 60 to 63 show
            // strings[type + 54], so 114 to 117; 64 shows strings[118], the app version and
            // strings[119]; 65 shows strings[120]; otherwise the results item shows strings[127].
            // The item itself is drawn centred, 15 px above the bottom of the block.
            public final void paintOverlay(Graphics g) {
                if (types[groups[currentIndex]] >= 60 && types[groups[currentIndex]] <= 63)
                    Midlet.mediumFont.drawWrapped(g, Midlet.strings[types[groups[currentIndex]] + 54], midlet.screenWidth / 2, originY, midlet.screenWidth - 8, BitmapFont.CENTER, false);
                else if (types[groups[currentIndex]] == 64)
                    Midlet.mediumFont.drawWrapped(g, Midlet.strings[types[groups[currentIndex]] + 54] + Midlet.appVersion + Midlet.strings[types[groups[currentIndex]] + 55], midlet.screenWidth / 2, originY, midlet.screenWidth - 8, BitmapFont.CENTER, false);
                else if (types[groups[currentIndex]] == 65)
                    Midlet.mediumFont.drawWrapped(g, Midlet.strings[types[groups[currentIndex]] + 55], midlet.screenWidth / 2, originY, midlet.screenWidth - 8, BitmapFont.CENTER, false);
                else if (currentIndex == GameScreen.RESULTS_ITEM)
                    Midlet.mediumFont.drawWrapped(g, Midlet.strings[127], midlet.screenWidth / 2, originY, midlet.screenWidth - 8, BitmapFont.CENTER, false);

                paintItem(g, midlet.screenWidth / 2, originY + blockHeight - 15, currentIndex, BitmapFont.CENTER);
            }

            // For group types 60 to 63 the block is 115 px tall and originX centres a 95 px wide
            // area, e.g. (176 - 95) / 2 = 40 on a 176 px wide screen.
            public final void layoutCustom() {
                if (types[groups[currentIndex]] >= 60 && types[groups[currentIndex]] <= 63) {
                    blockHeight = 115;
                    originX = (midlet.screenWidth - 95) / 2;
                }
            }

            // Returns true for slidesType items and for items 15 and 16 when Midlet.menuFlag is
            // set, and for item 22 when it is clear; every other item gives false.
            public final boolean isSpecial(int index) {
                if (types[index] == slidesType && Midlet.menuFlag)
                    return true;
                if (index == 22 && !Midlet.menuFlag)
                    return true;
                if ((index == 15 || index == 16) && Midlet.menuFlag)
                    return true;
                return false;
            }
        };

        menu.moveTo(startIndex);
    }

    public final void keyPressed(int keyCode) {
        // Keys are ignored while loading, in step with paint, which then draws only the loading
        // screen.
        if (midlet.loading) return;

        int action = KeyMapper.mapKey(keyCode, this);

        // In state 2 any key dismisses the notice and moves the menu to item 10 without passing
        // the key on.
        if (state == 2) {
            state = 0;
            menu.moveTo(10);
            refresh();
            return;
        }

        if (currentSlide >= 0) {
            if (action == KeyMapper.DOWN) {
                // DOWN stops at the last unlocked slide, savedState - 1; past it, unless that is
                // slide 7, the last of the 8, state 1 shows the level needed. Example: with
                // savedState 3, DOWN on slide 2 sets state 1.
                if (currentSlide < midlet.savedState - 1) {
                    currentSlide++;
                    loadSlide();
                } else if (currentSlide != 7) {
                    state = 1;
                }
            } else if (action == KeyMapper.UP) {
                // UP always clears state 1 before stepping back, and on slide 0 it only clears it.
                state = 0;
                if (currentSlide > 0) {
                    currentSlide--;
                    loadSlide();
                }
            } else if (action == KeyMapper.FIRE) {
                // FIRE leaves the viewer: the three images are dropped so gc can reclaim them, the
                // pending hint is cancelled, and the menu moves to item 10.
                slideImage = null;
                messageImage = null;
                portraitsImage = null;
                if (hintTask != null)
                    hintTask.cancel();
                currentSlide = -1;
                state = 0;
                System.gc();
                menu.moveTo(10);
            }
        } else if (menu.currentIndex > 0) {
            menu.handleKey(action);
        } else {
            menu.moveTo(7);
        }

        refresh();
    }

    public final void refresh() { repaint(); }

    public final void paint(Graphics g) {
        if (!sizeRead) {
            setFullScreen(true);

            midlet.screenWidth = getWidth();
            midlet.screenHeight = getHeight();
            sizeRead = true;
        }

        if (midlet.loading) {
            midlet.drawLoadingScreen(g);
            return;
        }

        // The viewer replaces the intro and the menu; the bottom line holds the key labels and the
        // counter, e.g. "3/8" on slide 2.
        if (currentSlide >= 0) {
            g.drawImage(slideImage, 0, 0, 0);
            Midlet.mediumFont.drawText(g, "^_", 5, midlet.screenHeight - 5 - Midlet.mediumFont.lineHeight, BitmapFont.LEFT, false);
            Midlet.mediumFont.drawText(g, "OK", midlet.screenWidth / 2, midlet.screenHeight - 5 - Midlet.mediumFont.lineHeight, BitmapFont.CENTER, false);
            Midlet.mediumFont.drawText(g, "" + (currentSlide + 1) + "/" + 8, midlet.screenWidth - 5, midlet.screenHeight - 5 - Midlet.mediumFont.lineHeight, BitmapFont.RIGHT, false);

            if (message != null) {
                // A 20x20 piece starting at x 40 of the portraits sheet sits in the bottom-right
                // corner; the balloon is anchored by its bottom centre, 2 px above the bottom and
                // 3 px right of centre.
                g.drawRegion(portraitsImage, 40, 0, 20, 20, 0, midlet.screenWidth - 20, midlet.screenHeight - 20, 0);
                g.drawImage(messageImage, midlet.screenWidth / 2 + 3, midlet.screenHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
                Midlet.smallFont.drawWrapped(g, message, midlet.screenWidth / 2, midlet.screenHeight - messageImage.getHeight(), messageImage.getWidth() - 20, BitmapFont.CENTER, false);
            }
        } else {
            g.drawImage(introImage, 0, 0, 0);
            if (menu.currentIndex > 0)
                menu.paint(g);
        }

        // The top of this text is centred using the height of strings[18] wrapped to screenWidth -
        // 10, e.g. 3 lines of 12 px on a 208 px screen give y = (208 - 36) / 2 = 86.
        if (state == 1) {
            // The slideLevels entry is indexed by savedState, so savedState must stay below its
            // length.
            Midlet.mediumFont.drawWrapped(g, Midlet.strings[11] + " " + midlet.slideLevels[midlet.savedState],
                    midlet.screenWidth / 2,
                    (midlet.screenHeight - BitmapFont.countLines(Midlet.mediumFont.wrap(Midlet.strings[18], midlet.screenWidth - 10)) * Midlet.mediumFont.lineHeight) / 2,
                    midlet.screenWidth - 10, BitmapFont.CENTER, false);
        } else if (state == 2) {
            // The notice is centred the same way, measured on its own text.
            Midlet.mediumFont.drawWrapped(g, Midlet.strings[113],
                    midlet.screenWidth / 2,
                    (midlet.screenHeight - BitmapFont.countLines(Midlet.mediumFont.wrap(Midlet.strings[113], midlet.screenWidth - 10)) * Midlet.mediumFont.lineHeight) / 2,
                    midlet.screenWidth - 10, BitmapFont.CENTER, false);
        }
    }

    /**
     * menu is null until loadIntro has run, so this must come after it.
     */
    public final void showMenuItem(int index) { menu.moveTo(index); }

    /**
     * Reloads the slide for currentSlide along with the balloon and portrait sheets; a load that
     * throws is ignored, leaving that image and the ones after it as they were, which is null
     * before any successful load.
     */
    private void loadSlide() {
        try {
            slideImage = Image.createImage("/images/slide" + currentSlide + ".png");
            messageImage = Image.createImage("/images/msg_balda.png");
            portraitsImage = Image.createImage("/images/portraits.png");
        } catch (Exception e) {}
    }

    // Alternates between showing a random hint on the slide and hiding it.
    private void startHintTimer(int delayMs) {
        // Only one hint task is pending at a time: the previous one is cancelled before a new one
        // is made.
        if (hintTask != null)
            hintTask.cancel();

        hintTask = new TimerTask() {
            public final void run() {
                // Hiding waits 5000 plus 0, 1024, 2048 or 3072 ms before the next hint; showing
                // picks one of strings[105] to strings[112] and hides it after 5000 ms. Once the
                // viewer is closed (currentSlide -1) and the hint is hidden, no task is scheduled
                // again, so the cycle ends.
                if (message != null) {
                    message = null;
                    startHintTimer(5000 + (SoundManager.randomInt(0, 3) << 10));
                } else if (currentSlide != -1) {
                    message = Midlet.strings[105 + SoundManager.randomInt(0, 7)];
                    startHintTimer(5000);
                }
                repaint();
            }
        };

        // One Timer thread is made on first use and reused for every task; a failing schedule is
        // ignored, which ends the cycle.
        if (timer == null)
            timer = new Timer();
        try { timer.schedule(hintTask, delayMs); } catch (Exception e) {}
    }
}
