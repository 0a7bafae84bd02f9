/*
 * A lone method passes a Runnable to the implementer, which decides how it runs.
 */
package jp.co.pelvimex.lib;

public interface PermanentStorageInterface
{
	void runGLThreadFromPermanentStorage(Runnable runnable);
}
