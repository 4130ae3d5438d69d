/*
 * Holds one game entity's mutable state as package-visible fields with no behaviour, which other
 * classes read and update directly.
 */
package Valrinex;

class Sprite {

	protected byte baseSize;
	protected byte size;
	protected int health;
	protected int maxHealth;
	protected byte damage;
	protected byte offsetB;
	protected byte countN;
	protected byte frameA;
	protected byte unitU;
	protected byte delta;
	protected byte kind;
	protected int velocityX;
	protected int velocityY;
	protected int index;
	protected byte flagF;
	protected byte heading;
	protected byte mass;
	protected byte heightH;
	protected byte posX;
	protected byte phase;
	protected byte jumping;
	protected byte energy;
	protected byte lives = 0;
	protected int lift;
	protected int x;
	protected int y;
	protected int rowR;
	protected int score;
	protected int fieldState;
	protected byte baseline;
	protected byte yOffset;
	protected byte colour;
	protected byte pose = 0;
	protected byte originO;
	protected byte held;
	protected int killCount;

	/**
	 * size starts as a copy of baseSize; other fields keep their initializers or zero defaults.
	 */
	Sprite(byte baseSize) {
		this.baseSize = baseSize;
		size = baseSize;
		health = 0;
		damage = 1;
		frameA = 1;
		yOffset = 0;
	}
}
