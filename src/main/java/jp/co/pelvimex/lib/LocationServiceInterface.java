/*
 * One callback gives the implementer a Runnable, which the method name ties to a GL thread.
 */
package jp.co.pelvimex.lib;

public interface LocationServiceInterface
{
	void runGLThreadFromLocationService(Runnable runnable);
}
