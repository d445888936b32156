/*
 * Translates raw key codes into internal direction, fire and soft-key codes, with 0 for any other
 * key.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper {

	public static int UP = 1;
	public static int DOWN = 2;
	public static int LEFT = 3;
	public static int RIGHT = 4;
	public static int FIRE = -5;
	public static int SOFT_LEFT = -6;
	public static int SOFT_RIGHT = -7;

	/* mapKey: преобразование кодов нажатых клавиш во внутренние. */
	public static int mapKey(int code, Canvas canvas) {
		// Directions match the canvas game action or Midlet's numeric keys. RIGHT is tested first,
		// so a code that fits several tests takes the earliest.
		if(canvas.getGameAction(code) == Canvas.RIGHT || code == Midlet.keyRight) return RIGHT;
		if(canvas.getGameAction(code) == Canvas.LEFT || code == Midlet.keyLeft) return LEFT;
		if(canvas.getGameAction(code) == Canvas.UP || code == Midlet.keyUp) return UP;
		if(canvas.getGameAction(code) == Canvas.DOWN || code == Midlet.keyDown) return DOWN;
		
	    // The 5 key also counts as the centre key.
	    if(code == FIRE || code == Canvas.KEY_NUM5) return FIRE;
	    if(code == SOFT_LEFT) return SOFT_LEFT;
	    if(code == SOFT_RIGHT) return SOFT_RIGHT;
	    return 0;

	}
}
