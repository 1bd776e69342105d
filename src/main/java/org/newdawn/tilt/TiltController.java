package org.newdawn.tilt;

import org.lwjgl.input.Controller;
import org.lwjgl.input.Controllers;
import org.lwjgl.input.Keyboard;
import org.newdawn.util.Log;

/**
 * A singleton representation of the game controller for the game
 * 
 */
public class TiltController {
	/** Set to true to skip the nag check */
	public static boolean ALL = false;
	/** Indicate if the controller is in use or not (extra) */
	private static boolean enabled;
	/** True if the controller works */
	private static boolean works;
	/** The raw controller itself */
	private static Controller controller;
	/** True if a pad button is currently pressed */ 
	private static boolean buttonPressed = false;
	/** The index of the x axis */
	private static int xIndex = 1;
	/** The index of the y axis */
	private static int yIndex = 0;
	/** An unused array of axis values */
	private float[] values = new float[100];
	/** Indicates if we have an analogue axis */
	private static boolean analogue;
	/** Indicate that up has been pressed */
	private static boolean up;
	/** Indicate that down has been pressed */
	private static boolean down;
	/** Indicate that left has been pressed */
	private static boolean left;
	/** Indicate that right has been pressed */
	private static boolean right;
	/** The positve x axis max value */
	private static float posX;
	/** The negative x axis max value */
	private static float negX;
	/** The positive y axis max value */
	private static float posY;
	/** The negative y axis max value */
	private static float negY;
	/** Indicate if we're forcing keyboard mode */
	private static boolean keyboard;
	
	/**
	 * Initialise the controllers
	 */
	public static void init() {
		try {
			// Keyboard mode is forced at startup regardless of the "gamepad" setting. Only
			// setEnabled(true) clears it.
			keyboard = true;
			analogue = false;
			enabled = false;
			// Any Throwable from here on, including failure to create controllers, leaves works
			// false.
			Controllers.create();
			
			if (Controllers.getControllerCount() == 0) {
				works = false;
				Log.log("No controllers connected/detected");
				return;
			}
			
			works = true; 
			
			// The first controller with at least one axis is used. Button-only devices are
			// skipped.
			for (int i=0; i<Controllers.getControllerCount();i++) {
				if (Controllers.getController(i).getAxisCount() > 0) {
					controller = Controllers.getController(i);
					break;
				}
			}
			
			if (controller != null) {
				Log.log("Controller: "+controller.getName()+" : "+controller.getButtonCount()+" : "+controller.getAxisCount());
				// enabled follows the setting, but keyboard stays true, so isEnabled returns true
				// until setEnabled is called.
				enabled = Configuration.getGlobalValue("gamepad",0) != 0;
				xIndex = (int) Configuration.getGlobalValue("xaxis", 1);
				yIndex = (int) Configuration.getGlobalValue("yaxis", 0);
			} else {
				enabled = false;
				works = false;
				Log.log("No valid controllers found");
			}
		} catch (Throwable e) {
			works = false;
			Log.log(e);
		}
	}
	
	/**
	 * True if we've detected a controller
	 * 
	 * @return True if we think it works
	 */
	public static boolean isWorking() {
		return works;
	}
	
	/**
	 * Change whether or not the controller is enabled
	 * 
	 * @param e True if the controller is enabled
	 */
	public static void setEnabled(boolean e) {
		enabled = e;
		keyboard = !enabled;
	}
	
	/**
	 * True if the controller is enabled in the game
	 * 
	 * @return True if the controller is enabled in the game
	 */
	public static boolean isEnabled() {
		// Keyboard mode always reports as enabled.
		if (keyboard) {
			return true;
		}
		return works && enabled;
	}
	
	/**
	 * Set the index of the controller's x axis
	 * 
	 * @param index The index of the axis that provides x info
	 */
	public static void setXAxisIndex(int index) {
		xIndex = index;
	}
	
	/**
	 * Set the index of the controller's y axis
	 * 
	 * @param index The index of the axis that provides y info
	 */
	public static void setYAxisIndex(int index) {
		yIndex = index;
	}

	/**
	 * Get the index of the controller's x axis
	 * 
	 * @return The index of the axis that provides x info
	 */
	public static int getXAxisIndex() {
		return xIndex;
	}
	
	/**
	 * Get the index of the controller's y axis
	 * 
	 * @return The index of the axis that provides y info
	 */
	public static int getYAxisIndex() {
		return yIndex;
	}
	
	/**
	 * True if we're in keyboard mode
	 * 
	 * @return True if we're in keyboard mode
	 */
	public static boolean isKeyboard() {
		return keyboard;
	}
	
	/**
	 * Check for controller axis activity, used to determine correct axis to use
	 * 
	 * @param not Index not to return
	 * @return The index of an axis with activity
	 */
	public static int checkForAxisActivity(int not) {
		// This needs a controller to have been found. It returns the first axis, other than "not",
		// pushed past 0.7 in either direction, or -1 if none is.
		analogue = false;
		
		for (int i=0;i<controller.getAxisCount();i++) {
			if (i != not) {
				if (Math.abs(controller.getAxisValue(i)) > 0.7f) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Get the value of the left/right axis
	 * 
	 * @return The value of the left right axis
	 */
	public static float getXAxis() {
		if (keyboard) {
			if (Keyboard.isKeyDown(Keyboard.KEY_LEFT)) {
				return -1;
			}
			if (Keyboard.isKeyDown(Keyboard.KEY_RIGHT)) {
				return 1;
			}
			return 0; 
		}
		
		if (!works) {
			return 0;
		}
		
		// negX and posX start at 0 and widen to the extremes seen so far, which calibrates the
		// axis. For example, -0.5 with negX at -0.8 gives -0.625, and 0.4 with posX at 0.8 gives
		// 0.5.
		float value = controller.getAxisValue(xIndex);
		if (value < negX) {
			negX = value;
		}
		if (value > posX) {
			posX = value;
		}
		if (value < 0) {
			value = Math.abs(value) / negX;
		}
		if (value > 0) {
			value = Math.abs(value) / posX;
		}
		
		// Only a positive reading strictly between 0.1 and 0.9 marks the axis as analogue.
		if (value < 0.9f) {
			if (value > 0.1f) {
				analogue = true; 
			}
		}
		
		return value; 
	}
	
	/**
	 * Get the value of the up/down axis 
	 * 
	 * @return The value of the up/down axis
	 */
	public static float getYAxis() {
		if (keyboard) {
			if (Keyboard.isKeyDown(Keyboard.KEY_UP)) {
				return -1;
			}
			if (Keyboard.isKeyDown(Keyboard.KEY_DOWN)) {
				return 1;
			}
			return 0;
		}
		
		if (!works) {
			return 0;
		}
		
		// Same calibration as getXAxis, using negY and posY.
		float value = controller.getAxisValue(yIndex);
		if (value < negY) {
			negY = value;
		}
		if (value > posY) {
			posY = value;
		}
		if (value < 0) {
			value = Math.abs(value) / negY;
		}
		if (value > 0) {
			value = Math.abs(value) / posY;
		}
		if (value < 0.9f) {
			if (value > 0.1f) {
				analogue = true; 
			}
		}
		
		return value; 
	}
	
	/**
	 * Check if left has just been pressed 
	 * 
	 * @return True if left has just been pressed 
	 */
	public static boolean leftPressed() {  
		// In keyboard mode this always returns inside this block. It reports true once per key
		// press and false until the key has been seen released.
		if (keyboard) {
			if (!left) {
				left = Keyboard.isKeyDown(Keyboard.KEY_LEFT);
				return left;
			} else {
				if (left) {
					left = Keyboard.isKeyDown(Keyboard.KEY_LEFT);
					return false;
				}
			}
		}
		
		// The pad counts as left below -0.6. The flag keeps one push from reporting twice until
		// the stick returns.
		boolean ret = getXAxis() < -0.6f;
		if ((!left) && (ret)) {
			left = true;
			return true;
		}
		if (!ret) {
			left = false; 
			return false;
		}
		return false;
	}
	
	/**
	 * Check if right has just been pressed 
	 * 
	 * @return True if rightpress has just been pressed 
	 */
	public static boolean rightPressed() {  
		if (keyboard) {
			if (!right) {
				right = Keyboard.isKeyDown(Keyboard.KEY_RIGHT);
				return right;
			} else {
				if (right) {
					right = Keyboard.isKeyDown(Keyboard.KEY_RIGHT);
					return false;
				}				
			}
		}
		
		// Mirror of leftPressed, with a threshold of 0.6.
		boolean ret = getXAxis() > 0.6f;
		if ((!right) && (ret)) {
			right = true;
			return true;
		}
		if (!ret) {
			right = false; 
			return false;
		}
		return false;
	}

	/**
	 * Check if up has just been pressed 
	 * 
	 * @return True if up has just been pressed 
	 */
	public static boolean upPressed() {  
		if (keyboard) {
			if (!up) {
				up = Keyboard.isKeyDown(Keyboard.KEY_UP);
				return up;
			} else {
				if (up) {
					up = Keyboard.isKeyDown(Keyboard.KEY_UP);
					return false;
				}
			}
		}
		
		// Up is reported below -0.6 on the y axis, with the same one-shot flag.
		boolean ret = getYAxis() < -0.6f;
		if ((!up) && (ret)) {
			up = true;
			return true;
		}
		if (!ret) {
			up = false; 
			return false;
		}
		return false;
		}

	/**
	 * Check if down has just been pressed 
	 * 
	 * @return True if down has just been pressed 
	 */
	public static boolean downPressed() {
		if (keyboard) {
			if (!down) {
				down = Keyboard.isKeyDown(Keyboard.KEY_DOWN);
				return down;
			} else {
				if (down) {
					down = Keyboard.isKeyDown(Keyboard.KEY_DOWN);
					return false;
				}
			}
		}
		
		// Down is reported above 0.6 on the y axis, with the same one-shot flag.
		boolean ret = getYAxis() > 0.6f;
		if ((!down) && (ret)) {
			down = true;
			return true;
		}
		if (!ret) {
			down = false; 
			return false;
		}
		// Builds the decimal strings for 0 to 19999 once, so the FPS and memory text drawn each
		// frame reuses existing strings. getNumString serves only this range.
		return false;
	}
	
	/**
	 * Check if the controller axis is analgoue or not
	 * 
	 * @return True if it is
	 */
	public static boolean isAnalogue() {
		if (keyboard) {
			return false;
		}
		return analogue;
	}
	
	/**
	 * True if any button has just been pressed 
	 * 
	 * @return True if any button has just been pressed 
	 */
	public static boolean buttonPressed() {
		if (keyboard) {
			if (!buttonPressed) {
				if (Keyboard.isKeyDown(Keyboard.KEY_RETURN)) {
					buttonPressed = true;
					return true;
				}
				if (Keyboard.isKeyDown(Keyboard.KEY_SPACE)) {
					buttonPressed = true;
					return true;
				}
			}
			
			// Both Return and Space must be released before another press is reported.
			buttonPressed = Keyboard.isKeyDown(Keyboard.KEY_RETURN) || Keyboard.isKeyDown(Keyboard.KEY_SPACE);
			return false;
		} else {
			if (!works) {
				return false;
			}
			// After a press, every pad button must be released before the next press can be
			// reported.
			if (buttonPressed) {
				for (int i=0;i<controller.getButtonCount();i++) {
					if (controller.isButtonPressed(i)) {
						return false;
					}
				}
				buttonPressed = false;
				return false;
			}
			
			for (int i=0;i<controller.getButtonCount();i++) {
				if (controller.isButtonPressed(i)) {
					buttonPressed = true;
					return true;
				}
			}

			buttonPressed = false;
			return false;
		}
	}
}
