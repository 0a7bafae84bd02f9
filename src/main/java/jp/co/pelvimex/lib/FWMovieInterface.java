/*
 * One callback through which a caller passes a Runnable to its implementer.
 */
package jp.co.pelvimex.lib;

public interface FWMovieInterface
{
	void runGLThreadFromMovie(Runnable runnable);
}
