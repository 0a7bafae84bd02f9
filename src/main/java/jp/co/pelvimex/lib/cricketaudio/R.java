package jp.co.pelvimex.lib.cricketaudio;

public final class R {

    private R() {}

}
