package jp.co.pelvimex.lib.purchase_googleplay;

public final class R {

    private R() {}
}
