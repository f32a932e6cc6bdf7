/**
 * Key code constants that the screens' key handlers compare against. Direction, fire and soft keys
 * use negative values. The numeric, star and pound keys use their character codes, so KEY_0 and
 * KEY_NUM0 are equal. KEY_NONE is the zero character, which matches no other code here.
 */
public interface KeyCodes {

	public static final int KEY_0 = '0';

	public static final int KEY_HELP = 129;

	public static final int KEY_UP = -1;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_DOWN = -2;
	public static final int KEY_FIRE = -5;
	public static final int KEY_CUSTOM_A = 194;
	public static final int KEY_CUSTOM_B = 195;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_NUM0 = '0';
	public static final int KEY_NUM1 = '1';
	public static final int KEY_NUM2 = '2';
	public static final int KEY_NUM3 = '3';
	public static final int KEY_NUM4 = '4';
	public static final int KEY_NUM5 = '5';
	public static final int KEY_NUM6 = '6';
	public static final int KEY_NUM7 = '7';
	public static final int KEY_NUM8 = '8';
	public static final int KEY_NUM9 = '9';
	public static final int KEY_STAR = '*';
	public static final int KEY_POUND = '#';
	public static final int KEY_NONE = '\0';

}
