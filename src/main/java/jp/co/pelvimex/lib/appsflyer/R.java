package jp.co.pelvimex.lib.appsflyer;

public final class R {

    private R() {}
}
