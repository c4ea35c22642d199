package com.valmefen.mcgraphics;

/**
 * A task held back until the renderer clock reaches runAt.
 */
final class DelayedTask {
	final Runnable task;
	final long runAt;

	DelayedTask(Runnable task, long runAt) {
		this.task = task;
		this.runAt = runAt;
	}
}
