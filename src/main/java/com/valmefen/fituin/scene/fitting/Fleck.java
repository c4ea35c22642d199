package com.valmefen.fituin.scene.fitting;

/**
 * Start point, gravity, speeds and start time of one moving fleck.
 */
final class Fleck {
	float startX, startY, gravity, speedX;
	float speedY;
	long startTime;
}
