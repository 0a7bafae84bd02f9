package jp.co.pelvimex.lib.movie2;

public final class R {

    private R() {}

}
