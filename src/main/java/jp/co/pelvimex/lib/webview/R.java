package jp.co.pelvimex.lib.webview;

public final class R {

    private R() {}

}
