package com.miremex.rl.data;

/**
 * The learning side of a reinforcement-learning experiment: it configures each episode, chooses an
 * action for each observation, and gets the last observation of each episode.
 */
public interface LearningAgentInterface<O extends Observation, A extends Action, C extends Configuration> {

	/**
	 * Fills the configuration of the next episode.
	 *
	 * @return {@code false} when no further episode is wanted
	 */
	boolean configure(C configuration);

	/**
	 * Fills the action to take in the state the observation describes.
	 */
	void act(O observation, A action);

	/**
	 * Takes the observation at the end of an episode.
	 */
	void finishEpisode(O observation);
}
