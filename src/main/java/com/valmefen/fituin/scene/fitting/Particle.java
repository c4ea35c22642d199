/*
 * Plain data for one effect particle: timing, start point, velocity, acceleration and sprite.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.sprite.Sprite;

final class Particle {
	long startTime, duration;
	float posX, posY;
	float velX, velY;
	float accelX, accelY;
	Sprite sprite;
}
