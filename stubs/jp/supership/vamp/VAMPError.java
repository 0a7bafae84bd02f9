/*
 * Stand-in for the VAMP ad SDK. There is no ad network here: in test mode an ad is always in
 * stock, otherwise none is.
 */
package jp.supership.vamp;

public enum VAMPError {
    NO_ADSTOCK,
    NOT_LOADED_AD
}
