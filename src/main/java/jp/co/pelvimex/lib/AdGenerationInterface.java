/*
 * Lets ad code hand work to the host's GL thread.
 */
package jp.co.pelvimex.lib;

public interface AdGenerationInterface
{
	void runGLThreadFromAdGeneration(Runnable runnable);
}
