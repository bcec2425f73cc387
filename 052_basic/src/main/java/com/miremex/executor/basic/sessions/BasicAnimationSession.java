package com.miremex.executor.basic.sessions;

import java.io.IOException;

/**
 * Interface that represents animation session of miremex model that executes basic (static) animation.
 *
 */
public interface BasicAnimationSession
{

	/**
	 * Obtain frames from the session.
	 * If no frame is available, one of the following happens:<pre>
	 * - waitForFrames is true: method is not returning anything until
	 *   new frame with actual animation information is available.
	 * - waitForFrames is false: can return null or an empty list.</pre>
	 *
	 * @param waitForFrames - whether to wait for frames if there are no frames or not
	 * @return generated frames
	 */
	public Object getFrames(boolean waitForFrames);

	/**
	 * The method used for getting information about model configuration.
	 *
	 * @return information about model configuration.
	 */
	public Object getConfiguration();

	/**
	 * The method used for getting internal resources such as model.json i.e. implicit 3D shapes and other internal resources required for
	 * model initialization.
	 *
	 * @param resource Resource relative URI
	 * @return resource bytes
	 */
	public byte[] getInternalResource(String resource) throws IOException;

	/**
	 * The method used for getting resources like 3D shapes, textures or images that are essential for the model.
	 *
	 * @param resource Resource relative URI
	 * @return resource bytes
	 */
	public byte[] getResource(String resource) throws IOException;

	/**
	 * Get basic model home directory.
	 * @return basic model home directory.
	 */
	public String getModelHomeDir();

	/**
	 * The method used for getting next frame number which will be new in the animation. Each frame will updated model state
	 * so the Frame number can be adopted as model state version.
	 *
	 * @return next frame number
	 */
	public long getNextFrameNumber();

	/**
	 * This method is used for stopping animation execution.
	 */
	public void onStop();

	/**
	 * This method is used for model actions execution.
	 *
	 * @param frameNum Frame number
	 * @param url      Action URL
	 */
	public void onAction(long frameNum, String url);

	/**
	 * This method is used for executing control environment actions on model.
	 *
	 * @param action Action name
	 * @param data     Action data
	 */
	public void onCommand(String action, String data);

	/**
	 * The method is used for setting value to specific model variable.
	 *
	 * @param id      Model element id
	 * @param value   New value
	 */
	public void onSetValue(String id, String value) throws SessionException;

	/**
	 * The method is used for getting value from specific model variable.
	 *
	 * @param id      Model element name
	 * @return Value of the element with specified identifier
	 */
	public String onGetValue(String id) throws SessionException;

	/**
	 * This method is used for getting model state.
	 *
	 * @return Stringified model state JSON
	 */
	public String onGetState();

	/**
	 * The method is used for executing specific model function and getting its result.
	 *
	 * @param id Function name
	 * @param parameters Function parameters
	 * @return Result of the function
	 */
	public String onCallFunction(String id, String parameters) throws SessionException;

	/**
	 * Update maximum fps.
	 *
	 * @param value fps value
	 */
	public void onMaxFPSChanged(double value);
}
