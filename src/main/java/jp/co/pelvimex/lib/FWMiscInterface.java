/*
 * One method lets a caller hand its implementer a Runnable to run.
 */
package jp.co.pelvimex.lib;

public interface FWMiscInterface
{
	void runGLThreadFromMisc(Runnable runnable);
}
