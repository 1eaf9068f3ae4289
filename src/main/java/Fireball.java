/**
 * Every new fireball starts at 0,0 with type 5.
 */
public class Fireball {
	int x = 0, y = 0, type = 5;
}
