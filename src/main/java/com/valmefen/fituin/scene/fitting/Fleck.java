package com.valmefen.fituin.scene.fitting;

/**
 * Endpoints, speed and start time of one moving fleck.
 */
final class Fleck {
	float startX, startY, endX, endY;
	float speed;
	long startTime;
}
